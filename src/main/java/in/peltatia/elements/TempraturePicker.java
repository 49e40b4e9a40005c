/*
 * A circular temperature dial: a 270-degree track open at the bottom, with a round thumb the user
 * drags along it. The position lives in angles[0] as degrees, and angleToFraction maps it to 0 at
 * the bottom-left end, rising clockwise over the top to 1 at the bottom-right end. onSizeChanged
 * paints the shadow and colored track once into ringBitmap, and onDraw copies that bitmap before
 * adding the thumb, an icon in COLD or HOT mode, and the label. Touches move the thumb, call
 * changeListener at most every 100 ms plus once on release, and call touchListener on every down
 * or move.
 */
package in.peltatia.elements;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import in.peltatia.oort.R;

public class TempraturePicker extends View {

    /**
     * Only element 0 is read by the drawing and touch code. It is the thumb angle in degrees: 0 or
     * 360 is left of center, 90 is above, 180 is right and 270 is below, because onDraw negates
     * both sine and cosine. The default 0 gives a fraction of 45/270, about 0.17.
     */
    private float[] angles = {0, 0, 1};

    /**
     * Fed only by touches; setAngle and state restore change the value without calling it.
     */
    public ColorPickerListener changeListener;
    public TempPickerListener touchListener;
    private String label;

    private int trackColor;
    private int labelColor;
    private float fraction = 0f;

    private int ringWidth;
    private int ringRadius;
    private int outerRadius;

    private Paint ringPaint;
    private Paint fillPaint;
    private Paint labelPaint;
    private Typeface labelTypeface;

    private RectF bounds;
    private Bitmap ringBitmap;
    private Canvas bufferCanvas;
    /**
     * Decoded once per instance at construction; onDraw draws hotIcon only in HOT mode and
     * coldIcon only in COLD mode.
     */
    private final Bitmap hotIcon = BitmapFactory.decodeResource(getResources(), R.drawable.thermo_hot_ico);
    private final Bitmap coldIcon = BitmapFactory.decodeResource(getResources(), R.drawable.thermo_cold_ico);

    private int mode = PickerMode.GRADIENT;

    private int thumbRadius;
    /**
     * Set to 1 by ACTION_DOWN and back to 0 by ACTION_UP; move events change the angle only while
     * it is 1.
     */
    private int dragging = 0;
    /**
     * Time in milliseconds of the last throttled onTemperatureChanged call; it starts at
     * construction, so a touch within the first 100 ms is not reported by the throttle.
     */
    long lastUpdateTime;


    public TempraturePicker(Context context) {
        super(context);
        initPaints();
    }

    public TempraturePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public TempraturePicker(Context context, AttributeSet attrs,
                         int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    /**
     * Sets the display mode of the picker.
     */
    public final void setMode(int newMode) {
        // The ring colors and thumb radius come from onSizeChanged, so a picker already laid out
        // builds them again for the new mode.
        mode = newMode;
        if (ringBitmap != null) {
            onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
        }
        invalidate(); // Force a redraw
    }

    private void initPaints() {
        trackColor = Color.rgb(240,240,240);
        labelColor = Color.rgb(171, 171, 171);
        label = "";

        labelTypeface = Typeface.createFromAsset(this.getContext().getAssets(), "fonts/Geogrotesque-Regular.ttf");

        this.fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.rgb(255,255,255));

        ringPaint = new Paint();
        ringPaint.setAntiAlias(true);
        ringPaint.setDither(true);
        ringPaint.setColor(trackColor);
        ringPaint.setStrokeWidth(0);
        ringPaint.setStrokeCap(Paint.Cap.BUTT);
        ringPaint.setStyle(Paint.Style.STROKE);

        bounds = new RectF();
        dragging = 0;
        // getWidth() is still 0 during construction, so this stays 0 until onSizeChanged sets it
        // to w/12.
        ringWidth = getWidth() / 8;

        lastUpdateTime = System.currentTimeMillis();

        labelPaint = new Paint();
        labelPaint.setColor(labelColor);
        labelPaint.setTypeface(labelTypeface);
        labelPaint.setAntiAlias(true);
    }

    /**
     * Shifts the angle so that 315 becomes 0 and the range wraps past 360. 315 gives 0, 360 gives
     * 45/270 ≈ 0.17, 90 gives 135/270 = 0.5 and 225 gives 1. Angles above 360, as setAngle stores
     * them, take the first branch, so 450 also gives 0.5.
     */
    private static float angleToFraction(float angle) {
        if (angle >= 315) {
            angle = angle - 315;
        } else {
            angle = 45 + angle;
        }
        return angle / 270;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int chosenWidth = chooseDimension(widthMeasureSpec);
        int chosenHeight = chooseDimension(heightMeasureSpec);

        // Both spec sizes are used and the smaller one wins, so the view measures square;
        // onSizeChanged and onDraw build on width equal to height.
        int chosenDimension = Math.min(chosenWidth, chosenHeight);
        setMeasuredDimension(chosenDimension, chosenDimension);
        // Here getHeight() is the height from the previous layout, 0 on the first pass, which
        // stops the loop at size 10; onSizeChanged runs it again with the real height.
        fitTextSize();
    }

    // Grows the label text size until the text is taller than a seventh of the view height
    private void fitTextSize() {
        // Example: a view 480 px high gives max 68, so the result is the first whole size from 10
        // up whose sample bounds exceed 68 px. The loop has no upper limit and ends only because
        // the bounds grow with the size.
        int max = getHeight()/7;
        int min = 10;

        labelPaint.setTextSize(10);

        while (true) {
            int i = min++;
            Rect rect = new Rect();
            labelPaint.setTextSize(i);
            labelPaint.getTextBounds("23jA", 0, "23jA".length(),rect);

            if (rect.height() > max) {
                labelPaint.setTextSize(i);
                return;
            }
        }
    }

    private int chooseDimension(int measureSpec) {
        // The spec mode is ignored, so AT_MOST and UNSPECIFIED sizes are taken as if they were
        // exact.
        return MeasureSpec.getSize(measureSpec);
    }

    /*
     * Sets the selected temperature as a fraction, stored as the wheel angle in degrees.
     */
    public final void setAngle(float newTemp) {
        // Inverse of angleToFraction for values 0 to 1. setAngle(0.5) stores 450, which getAngle
        // maps back to 0.5, and onDraw places it at the top because sine and cosine repeat every
        // 360 degrees. setAngle(0) stores -45, which maps to 0.
        angles[0] = newTemp > 0 ? 315f + 270f * newTemp : -45f + 270f * newTemp;
        invalidate();  // Force a redraw
    }

    /**
     * Gets the currently selected temperature as a fraction between 0 and 1.
     */
    public final float getAngle() {
        return angleToFraction(angles[0]);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        int centerx = getWidth() / 2;
        int centery = getHeight() / 2;

        // ringBitmap is w by w and outerRadius is w/2, so this puts the bitmap's center on the
        // view's center.
        canvas.drawBitmap(ringBitmap, centerx - outerRadius,
                centery - outerRadius, null);

        float angle = (float) Math.toRadians(angles[0]);
        // The negated cosine and sine put angle 0 to the left and 90 above, the same frame that
        // onTouchEvent gets by adding 180 to atan2.
        float x0 = (float) (centerx + Math.cos(angle) * -ringRadius);
        float y0 = (float) (centery + Math.sin(angle) * -ringRadius);

        // The thumb diameter is about the colored stroke width set in onSizeChanged, so the thumb
        // covers the track.
        bounds.set(x0-thumbRadius, y0-thumbRadius, x0+thumbRadius, y0+thumbRadius);
        canvas.drawOval(bounds, fillPaint);
        int y = 0;

        if (mode == PickerMode.COLD) {
            canvas.drawBitmap(coldIcon,
                    getWidth()/2 - coldIcon.getWidth()/2,
                    getHeight()/3 - coldIcon.getHeight()/2, null);
            y = coldIcon.getHeight()/2;
        } else if (mode == PickerMode.HOT) {
            canvas.drawBitmap(hotIcon,
                            getWidth()/2 - hotIcon.getWidth()/2,
                    getHeight()/3 - hotIcon.getHeight()/2, null);
            y = hotIcon.getHeight()/2;
        }
        if (label != null) {
            Rect bounds = new Rect();
            labelPaint.getTextBounds(label, 0, label.length(), bounds);
            // Example: a 480 px view has centery 240 and ringWidth 40, so the baseline is at 260,
            // plus half the icon height in COLD or HOT mode.
            y += centery + (ringWidth/2);

            canvas.drawText(label, centerx-bounds.width()/2, y, labelPaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Example for w = 480: ringWidth is 40, thumbRadius is 16 in GRADIENT mode and 17
        // otherwise, outerRadius is 240 and ringRadius is 200.
        ringWidth = w/12;
        if (mode == PickerMode.GRADIENT) {
            thumbRadius = (ringWidth - 8) / 2;
        } else {
            thumbRadius = (ringWidth - 5) / 2;
        }

        outerRadius = w / 2;
        ringRadius = outerRadius - ringWidth;

        // Initialize the buffer bitmap/canvas
        Bitmap bitmap = Bitmap.createBitmap(w, w, Bitmap.Config.ARGB_8888);

        // Shadow
        int[] shadowColors = new int[] {
                0x00000000,
                0xD0D3D3D3,
                0x90D3D3D3,
                0x80D3D3D3,
        };

        // The stroke of width ringWidth is centered on ringRadius, so for w = 480 it spans 180 to
        // 220 px. The stops (200 - 20 + 1)/200 = 0.905 and 0.915 put the first shadow colors at
        // 181 and 183 px, just inside the inner edge, with transparency toward the center.
        float[] places = new float[]{
                0,
                ((float) ringRadius - (float) ringWidth / 2f + 1f) / (float) ringRadius,
                ((float) ringRadius - (float) ringWidth / 2f + 3f) / (float) ringRadius,
                1
        };
        // MIRROR reflects the stops beyond ringRadius, so the outer half of the stroke, 200 to 220
        // px, fades out the same way the inner half fades in.
        RadialGradient rg = new RadialGradient(w/2, w/2, ringRadius, shadowColors, places, Shader.TileMode.MIRROR);
        ringPaint.setShader(rg);
        ringPaint.setStrokeWidth(ringWidth);
        bufferCanvas = new Canvas(bitmap);
        RectF oval = new RectF(w / 2 - ringRadius,
                w / 2 - ringRadius,
                w / 2 + ringRadius,
                w / 2 + ringRadius);
        // This shadow circle uses the full ringWidth, while the colored arc drawn next is 8 or 5
        // px narrower, so the shadow shows along both edges and on its own across the bottom gap.
        bufferCanvas.drawArc(oval, 0, 360, true, ringPaint);

        // Color ring
        if (mode == PickerMode.GRADIENT) {
            // create the colors from -45 to 315
            int coldColor = getResources().getColor(R.color.thermo_cold_blue);
            int red = getResources().getColor(R.color.thermo_hot_red);

            // With null positions the nine colors are spaced 45 degrees apart, clockwise from 3
            // o'clock. The track's start at the bottom-left (135 degrees) is the cold color and
            // its end at the bottom-right (45 degrees) is red, with the two literal colors at the
            // top and top-right.
            int[] colors = new int[]{red, red, coldColor, coldColor, coldColor,coldColor , 0xff800080, 0xffE00010, red};
            SweepGradient sg = new SweepGradient(w/2, w/2, colors , null);
            ringPaint.setShader(sg);

            ringPaint.setStrokeWidth(ringWidth - 8);
            // ROUND caps extend each end of the track by half the stroke width, which rounds the
            // ends to match the thumb.
            ringPaint.setStrokeCap(Paint.Cap.ROUND);
        } else {
            // Use plain color
            int coldColor = getResources().getColor(R.color.thermo_cold_blue);
            int ringColor = coldColor;
            if (mode == PickerMode.COLD) {
                ringColor = coldColor;
            } else if (mode == PickerMode.HOT) {
                ringColor = getResources().getColor(R.color.thermo_hot_red);
            }
            ringPaint.setShader(null);
            ringPaint.setColor(ringColor);
            ringPaint.setStrokeWidth(ringWidth - 5);
            ringPaint.setStrokeCap(Paint.Cap.ROUND);
            ringPaint.setStrokeWidth(ringWidth - 5);
        }
        // Canvas angles start at 3 o'clock and run clockwise, so -225 is the bottom-left and a
        // 270-degree sweep ends at the bottom-right, the same span the thumb can reach.
        bufferCanvas.drawArc(oval, -225, 270, false, ringPaint);

        ringBitmap = bitmap;
        fitTextSize();
    }

    String hint = "";
    int count = 0;
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // The action code is not masked, so secondary-pointer events match no case and go to the
        // default branch.
        int action = event.getAction();
        boolean handled = false;

        switch(action)
        {
            case MotionEvent.ACTION_UP:
                // A drag's last moves may fall inside the 100 ms throttle, so the final value is
                // reported here.
                if (dragging == 1 && changeListener != null) {
                    changeListener.onTemperatureChanged();
                }
                dragging = 0;
                handled = super.onTouchEvent(event);
                break;
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                long newTime = System.currentTimeMillis();

                int centerX = getWidth() / 2;
                int centerY = getHeight() / 2;

                int x = (int) event.getX();
                int y = (int) event.getY();

                int deltax = x - centerX;
                int deltay = y - centerY;

                int distance = (int) Math.sqrt(deltax * deltax + deltay * deltay);

                if (action == MotionEvent.ACTION_DOWN) {
                    dragging = 1;
                }
                if (dragging == 1) {
                    // atan2 returns -180 to 180 with y growing downward, and adding 180 matches
                    // onDraw's frame. Example: a touch straight above the center gives -90 + 180 =
                    // 90, fraction 0.5; a touch straight below gives 270, which snaps to 315,
                    // fraction 0.
                    float degrees = (float)(Math.toDegrees(Math.atan2(deltay, deltax)) + 180);
                    // Touches in the bottom gap snap to the nearer end: below 270 to 225 (fraction
                    // 1), otherwise to 315 (fraction 0).
                    if (degrees > 225 && degrees < 315) {
                        if (degrees < 270) {
                            angles[0] = 225;
                            fraction = angleToFraction(angles[0]);

                            invalidate();
                        } else if (degrees < 360) {
                            angles[0] = 315;
                            fraction = angleToFraction(angles[0]);
                            invalidate();
                        }
                    } else {
                        angles[0] = (float) (Math.toDegrees(Math.atan2(deltay, deltax)) + 180);
                        fraction = angleToFraction(angles[0]);
                        invalidate();
                    }
                    // Throttles onTemperatureChanged to at most one call per 100 ms, snapped
                    // values included. The thumb still redraws on every move.
                    if ((newTime - lastUpdateTime) > 100) {
                        lastUpdateTime = newTime;
                        if (changeListener != null) {
                            changeListener.onTemperatureChanged();
                        }
                    }
                }

                // Called on every down and move, whether dragging or not, after the angle update.
                if (touchListener != null) {
                    touchListener.onPickerTouched(this);
                }

                // Consuming ACTION_DOWN is what lets the view receive the later move and up events
                // of the same gesture.
                handled = true;
                break;
            default:
                handled = super.onTouchEvent(event);
                break;
        }
        return handled;
    }

    public final void setText(String text) {
        label = text;
        invalidate();
    }


    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle state = new Bundle();
        // Only the angle array is saved; mode and label are not.
        state.putFloatArray("color", angles);
        state.putParcelable("super", super.onSaveInstanceState());

        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            angles = bundle.getFloatArray("color");
            Parcelable superState = bundle.getParcelable("super");
            super.onRestoreInstanceState(superState);
        } else {
            super.onRestoreInstanceState(state);
        }
    }

}
