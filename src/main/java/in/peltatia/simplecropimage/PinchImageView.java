/*
 * Image view that zooms and pans a bitmap through its image matrix and lets the user drag a crop
 * frame vertically over it, then cuts the framed region out. setFrame fits the image to the view
 * and sets minScale. Touches go first to a double-tap detector (zoomAt), then to frame dragging,
 * two-finger pinching or one-finger panning. scaleAround and clampMatrix are the shared steps for
 * matrix changes, clampFrame keeps the frame within the displayed image rows, onDraw draws the
 * frame, and cropBitmap maps the frame back into a scaled copy of the bitmap.
 */
package in.peltatia.simplecropimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class PinchImageView extends ImageView implements View.OnTouchListener {


    /**
     * Upper zoom limit in displayed pixels per bitmap pixel; scaleAround refuses growth past it.
     */
    private float maxScale = 4f;

    /**
     * Replaced on each initMatrix call, so earlier zoom and pan are dropped whenever a new image
     * is set.
     */
    private Matrix matrix;
    /**
     * Crop frame in view pixels, its height half the view width as set by resetFrame. pivotOffset
     * is read only in cropBitmap, where zero means the default of half the view width.
     */
    private int frameLeft, frameTop,frameBottom,frameRight,pivotOffset;


    /**
     * Scratch buffer refilled by getMatrixValue on every read.
     */
    private final float[] matrixValues = new float[9];
    private int imageWidth;
    private int imageHeight;
    private int lastTouchX;
    private int lastTouchY;
    private int viewWidth;
    private int viewHeight;
    private boolean clamped;
    private boolean pinching;
    /**
     * Finger distance at the previous pinch step; each move scales by the change from it.
     */
    private float pinchDistance;
    private float scale;
    /**
     * Fit scale from setFrame; zooming never goes below it.
     */
    private float minScale;

    private GestureDetector gestureDetector;

    private boolean draggingFrame;

    String TAG = "PinchImageView ";

    private Context context;

    private Bitmap bitmap;


    /**
     * Y of the previous frame-drag event; 0 means no earlier sample, so that move only records the
     * position.
     */
    private float lastDragY = 0;

    public PinchImageView(Context context, AttributeSet set) {
        super(context, set);
        this.context = context;
        paint = new Paint();
        initMatrix();
    }

    Paint paint;

    public PinchImageView(Context context) {
        super(context);
        this.context = context;
        paint = new Paint();
        initMatrix();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        this.bitmap = bm;
        super.setImageBitmap(bm);
        initMatrix();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        this.bitmap = ((BitmapDrawable) getDrawable()).getBitmap();
        initMatrix();
    }


    /**
     * Runs from both constructors and after each new image. Without a drawable the image size is
     * left as it was and the touch listener is not registered.
     */
    private void initMatrix() {
        setScaleType(ScaleType.MATRIX);
        matrix = new Matrix();
        Drawable drawable = getDrawable();
        if (drawable != null) {
            imageWidth = drawable.getIntrinsicWidth();
            imageHeight = drawable.getIntrinsicHeight();
            setOnTouchListener(this);
        }

        gestureDetector = new GestureDetector(context,new DoubleTapListener(this));
        resetFrame();
    }

    /**
     * Frame spans the width minus 20 px on each side, is half the width tall and is centred
     * vertically. Example: a 720×1000 view gives 20..700 across and 320..680 down. Before layout
     * the size is 0, giving a right edge of -20, which onDraw later resets.
     */
    private void resetFrame(){
        final int frameHeight = getWidth()/2;
        frameLeft = 20;
        frameTop = getHeight()/2-frameHeight/2;
        frameRight = getWidth()-20;
        frameBottom = frameHeight+frameTop;
    }

    /**
     * The parameters shadow the crop-frame fields; inside this method they are the view's layout
     * bounds. The scale fits the width unless the height would then overflow. Example: a 2000×1000
     * image in a 1000×1200 view gets 0.5, and 500 px of height fits.
     */
    @Override
    protected boolean setFrame(int frameLeft, int frameTop, int frameRight, int frameBottom) {
        viewWidth  = frameRight-frameLeft;
        viewHeight = frameBottom-frameTop;
        matrix.reset();

        int paddingTop  = 0;
        int paddingLeft = 0;

        scale = (frameRight - frameLeft) / (float) imageWidth;
        if (scale * imageHeight > viewHeight) {
            scale = (viewHeight) / (float) imageHeight;
            matrix.postScale(scale, scale);

            paddingLeft = (frameRight - viewWidth) / 2;
        } else {
            matrix.postScale(scale, scale);
            paddingTop = (frameBottom - viewHeight) / 2;
        }
        matrix.postTranslate(paddingLeft, paddingTop);

        setImageMatrix(matrix);

        minScale = scale;

        // Applies the fit factor once more only if the result stays within limits; a fit of 0.5
        // would give 0.25, below minScale, so nothing changes.
        scaleAround(scale, viewWidth / 2, viewHeight / 2);
        clampMatrix();

        return super.setFrame(frameLeft, frameTop, frameRight, frameBottom);
    }

    private float getMatrixValue(Matrix m, int i) {
        m.getValues(matrixValues);
        return matrixValues[i];
    }

    private float getScale() {
        return getMatrixValue(matrix, Matrix.MSCALE_X);
    }

    private float getTransX() {
        return getMatrixValue(matrix, Matrix.MTRANS_X);
    }

    private float getTransY() {
        return getMatrixValue(matrix, Matrix.MTRANS_Y);
    }

    /**
     * If zoomed more than 0.1 above fit, it returns to minScale, else it jumps to maxScale.
     * Example with minScale 0.5: at 0.5 the factor 8 reaches 4; at 2 the factor 0.25 returns to
     * 0.5.
     */
    protected final void zoomAt(int x, int y) {
        if(minScale!=getScale()&&(getScale() - minScale)>0.1f)
            scaleAround(minScale / getScale(), x, y);
        else
            scaleAround(maxScale / getScale(), x, y);
    }

    /**
     * Rejects a factor whose result is below minScale or that grows past maxScale; shrinking from
     * above maxScale is still allowed. The first translation keeps the view centre fixed, the next
     * two move by the pivot's offset from centre times the factor, bringing the pivot toward the
     * centre. Example: width 1000, factor 2, pivotX 700 shifts by -500, then by -400.
     */
    private void scaleAround(float scale, int pivotX, int pivotY) {
        if (!((getScale() * scale < minScale) || ((scale >= 1) && (getScale() * scale > maxScale)))) {
            matrix.postScale(scale, scale);

            matrix.postTranslate(-(scale * viewWidth - viewWidth) / 2, -(scale * viewHeight - viewHeight) / 2);
            matrix.postTranslate(-(pivotX - viewWidth / 2) * scale, 0);
            matrix.postTranslate(0, -(pivotY - viewHeight / 2) * scale);
            setImageMatrix(matrix);
        }

    }

    /**
     * Closes gaps between image and view edges when the image is larger, then centres any
     * dimension smaller than the view. Order matters: the far-edge check may push the offset
     * positive, the near-edge check resets it to 0, then centring adds half the gap. Example:
     * width 800 in 1000 ends at offset 100. The vertical far-edge check allows 10 px of slack.
     */
    public final void clampMatrix() {
        clamped = true;
        int width = (int) (imageWidth * getScale());
        int height = (int) (imageHeight * getScale());

        if (getTransX() < -(width - viewWidth)) {
            matrix.postTranslate(-(getTransX() + width - viewWidth), 0);
        }

        if (getTransX() > 0)
            matrix.postTranslate(-getTransX(), 0);

        if (getTransY() - 10 < -(height - viewHeight))
            matrix.postTranslate(0, -(getTransY() + height - viewHeight));

        if (getTransY() > 0)
            matrix.postTranslate(0, -getTransY());

        if (width < viewWidth)
            matrix.postTranslate((viewWidth - width) / 2, 0);

        if (height < viewHeight)
            matrix.postTranslate(0, (viewHeight - height) / 2);

        Log.e("@@@@@@@@", matrix + "");

        setImageMatrix(matrix);
    }


    /**
     * Takes both x values first, then both y values.
     */
    private static float pointDistance(float x1, float x2, float y1, float y2) {
        final float dx = x1 - x2;
        final float dy = y1 - y2;

        return FloatMath.sqrt(dx * dx + dy * dy);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Double taps are consumed here and never reach frame dragging, pinching or panning.
        if(gestureDetector.onTouchEvent(event))
            return true;

        final int pointerCount = event.getPointerCount();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_2_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:

                // Pulls the frame back inside the image first, since the image may have been
                // zoomed since the last touch.
                clampFrame();

                // A single finger inside the frame's rows drags the frame; the pan origin below is
                // still recorded.
                if(event.getY(0)<frameBottom&&event.getY(0)>frameTop){
                    if (pointerCount < 2 ) {
                        draggingFrame = true;
                        lastDragY = event.getY(0);
                    }
                }

                if (pointerCount >= 2) {
                    pinchDistance = pointDistance(event.getX(0), event.getX(1), event.getY(0), event.getY(1));
                    pinching = true;
                } else {
                    lastTouchX = (int) event.getX();
                    lastTouchY = (int) event.getY();
                }
                break;

            // Falls through into the pointer-up cases: frame dragging ends only at the last finger
            // up, and pinching ends once at most one pointer remains.
            case MotionEvent.ACTION_UP:
                draggingFrame = false;
            case MotionEvent.ACTION_POINTER_2_UP:
            case MotionEvent.ACTION_POINTER_UP:
                if (event.getPointerCount() <= 1)
                    pinching = false;
                return true;

            case MotionEvent.ACTION_MOVE:
                break;
            default:
                return true;
        }
        if(draggingFrame&&pointerCount < 2){
            if(lastDragY!=0){
                // Moves the frame by the finger's vertical travel. Example: frameTop 320,
                // lastDragY 400, finger at 450 gives a new top of 370.
                int new_top = (int) (frameTop - lastDragY + event.getY(0));
                int new_bottom = (int) (frameBottom - lastDragY + event.getY(0));
                int realImageHeight = getHeight();
                int padding = getTop();
                realImageHeight =  (int)((double) getMatrixValue(matrix, Matrix.MSCALE_Y)*bitmap.getHeight());
                int paddingTop  = (getHeight()-realImageHeight)/2;
                // Accepted only if the frame stays within the displayed image rows, taken as
                // vertically centred, and within the view; otherwise the frame stays put.
                if(new_top>paddingTop&&new_top>0&&new_bottom<paddingTop+realImageHeight&&new_bottom<getHeight()){
                    frameTop = new_top;
                    frameBottom = new_bottom;
                }
            }

            lastDragY = event.getY(0);
            invalidate();
        }else if (pointerCount >= 2 && pinching) {
            final float dist = pointDistance(event.getX(0), event.getX(1), event.getY(0), event.getY(1));
            // The distance change is divided by the view diagonal and applied squared. Example: a
            // 1000×1000 view (diagonal about 1414) with fingers spreading 141 px gives 0.1 and a
            // factor of 1.21 around the centre.
            float scale = (dist - pinchDistance) / FloatMath.sqrt(viewWidth*viewWidth + viewHeight*viewHeight);
            pinchDistance = dist;
            scaleAround((1 + scale) * (1 + scale), viewWidth / 2, viewHeight / 2);
            clampMatrix();
            clampFrame();
        }else if(!pinching) {
            // The matrix moves by the finger's displacement so the image follows it; clampMatrix
            // then undoes any move past the edges.
            final int dx = lastTouchX - (int) event.getX();
            final int dy = lastTouchY - (int) event.getY();

            lastTouchX = (int) event.getX();
            lastTouchY = (int) event.getY();

            matrix.postTranslate(-dx, -dy);

            clampMatrix();

        }


        return true;
    }

    /**
     * Uses the displayed bitmap height and takes the image as vertically centred; a frame pushed
     * back gets a height of half the view width. Without a bitmap the thrown exception makes it
     * return with the frame unchanged. Example: view height 1000 and displayed height 600 give
     * rows 200..800, so a top of 150 moves to 200.
     */
    private void clampFrame() {
        double matrixScale;
        int bitmapHeight;
        int paddingTop;
        matrixScale = getMatrixValue(matrix, Matrix.MSCALE_Y);
        try{
            bitmapHeight = bitmap.getHeight();
        }catch (Exception e){
            return;
        }

        //keep the crop frame inside the displayed image
        bitmapHeight = (int)(matrixScale*bitmapHeight);
        paddingTop  = (getHeight()-bitmapHeight)/2;
        if(frameTop<paddingTop){
            frameTop = paddingTop;
            frameBottom = paddingTop+getWidth()/2;
        }
        if(frameBottom>paddingTop+bitmapHeight){
            frameTop = paddingTop+bitmapHeight-getWidth()/2;
            frameBottom = paddingTop+bitmapHeight;
        }
    }

    @Override
    public boolean onTouch(View v,MotionEvent event){
        return super.onTouchEvent(event);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Negative coordinates come from resetFrame running before layout, when width and height
        // were 0.
        if(frameBottom<0||frameTop<0||frameLeft<0||frameRight<0)
            resetFrame();
        super.onDraw(canvas);

        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);

        // White 4 px outline, with a black one inset by 4 px inside it.
        canvas.drawRect(frameLeft,frameTop,frameRight,frameBottom,paint);

        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);

        canvas.drawRect(frameLeft+4,frameTop+4,frameRight-4,frameBottom-4,paint);
    }

    /**
     * Renders the whole bitmap through the current matrix, so the copy is at displayed size with
     * its corner at the origin; frame positions are then mapped into it by subtracting the matrix
     * translation. Example: translation -100 and frameTop 300 give cropTop 400.
     */
    public final Bitmap cropBitmap(){
        BitmapDrawable bitmapDrawable = (BitmapDrawable) getDrawable();
        int width = bitmapDrawable.getBitmap().getWidth();
        int height = bitmapDrawable.getBitmap().getHeight();
        Bitmap mutableBitmap = Bitmap.createBitmap(
                bitmapDrawable.getBitmap(),
                0,
                0,
                width,
                height,
                matrix,
                true);

        double matrixScale;
        int cropTop;
        int cropHeight,cropLeft;
        matrixScale = getMatrixValue(matrix, Matrix.MSCALE_Y);
        cropTop = mutableBitmap.getHeight();
        cropTop = (getHeight());
        cropTop = (int)getMatrixValue(matrix, Matrix.MTRANS_Y)*-1+frameTop;

        // Crop height matches the frame height from resetFrame, half the view width.
        cropHeight  = (int)(getWidth()/2.0);


        cropLeft  = (int)(getMatrixValue(matrix, Matrix.MTRANS_X)*-1f+frameLeft);
        int scaledHeight = (int) (matrixScale*this.bitmap.getHeight());
        // Caps cropTop so the crop ends at the bottom of the scaled image. Example: scaled height
        // 900, pivotOffset 360 and cropTop 600 give 540.
        if(pivotOffset==0)
            pivotOffset = getWidth()/2;
        if(pivotOffset+cropTop>scaledHeight)
            cropTop = scaledHeight-pivotOffset;
        Bitmap croppedBitmap;
        if(cropTop<0){
            //frame starts above the image: the leading rows stay empty
            croppedBitmap = Bitmap.createBitmap(getWidth(), cropHeight, mutableBitmap.getConfig());
            // Zero is a fully transparent ARGB pixel, which fills the rows above the image.
            int[] pixels = new int[getWidth()];
            for(int xx = 0;xx<getWidth();xx++)
                pixels[xx] = 0;
            for(int xx = 0; xx<cropHeight;xx++){
                if(xx<cropTop*-1)
                    croppedBitmap.setPixels(pixels,0, getWidth(), 0,xx,getWidth(),1);
                else{
                    mutableBitmap.getPixels(pixels, 0, mutableBitmap.getWidth(), 0,xx+cropTop, getWidth(),1);
                    croppedBitmap.setPixels(pixels,0, mutableBitmap.getWidth(), 0,xx,getWidth(),1);
                }
            }
        }
        else{
            if(cropLeft<0) {
                //image is narrower than the view: copy it into the middle of each row
                int sourceWidth = mutableBitmap.getWidth();
                croppedBitmap = Bitmap.createBitmap(getWidth(), cropHeight, mutableBitmap.getConfig());
                int[] pixels = new int[getWidth()];
                for(int xx = 0;xx<getWidth();xx++)
                    pixels[xx] = 0;
                for(int xx = 0; xx<cropHeight;xx++){
                    // Each source row lands at index -cropLeft in pixels, leaving the zeroed left
                    // margin in place.
                    mutableBitmap.getPixels(pixels, (cropLeft*-1), sourceWidth, 0,xx+cropTop, sourceWidth,1);
                    croppedBitmap.setPixels(pixels,0, getWidth(), 0,xx,getWidth(),1);
                }
            }else
                croppedBitmap = Bitmap.createBitmap(mutableBitmap, cropLeft, cropTop, Math.min(getWidth()-frameLeft, mutableBitmap.getWidth()-cropLeft), cropHeight);
        }


        return croppedBitmap;
    }
}
