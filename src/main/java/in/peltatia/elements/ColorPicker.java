/*
 * Shows a square hue and saturation wheel with an inner ring of brightness wedges and two round
 * markers. onSizeChanged derives all radii from the width and builds a cached bitmap:
 * createWheelBitmap paints the hue ring, then drawSegments paints 22 wedges onto the same bitmap
 * through bitmapCanvas. onDraw only copies that bitmap and places the markers from hsv and
 * brightnessAngle. A touch picks a mode on ACTION_DOWN by its distance from the centre; dragging
 * then updates hue and saturation or the brightness angle, repaints the wedges and reports to
 * listener at most once per 100 ms, with a final report on ACTION_UP. The mode setters change
 * flags and rebuild the bitmap.
 */
package in.peltatia.elements;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import in.peltatia.b.ThemeColors;

/**
 * Draws a color picker widget.
 */

public class ColorPicker extends View {
	/**
	 * Built in onSizeChanged; onDraw draws it without a check, so a size must have been set first.
	 */
	private Bitmap wheelBitmap;
	private Paint wheelPaint;
	private Paint hueMarkerPaint;
	private Paint brightnessMarkerPaint;
	/**
	 * Reused for both markers on every draw so onDraw allocates no rectangles.
	 */
	private RectF markerBounds; // used while drawing the markers.
	private boolean dimmed;       // if --> use a dim palette
	private boolean wideRing;     // if --> color segment mode is in wide ring mode
	/**
	 * Chosen only on ACTION_DOWN and kept for the whole drag, so a drag that wanders across
	 * regions stays in its mode.
	 */
	private int touchMode;        // 0 == no touch, 1 == color wheel, 2 == brightness slider

	/**
	 * Uses the touch convention atan2 + 180: 90 is straight up, 180 right, 270 straight down and
	 * 360 left.
	 */
	private float brightnessAngle;            // angle of the brightness marker, in degrees
	/**
	 * Hue in degrees, saturation 0 to 1, value; touches change only the first two, so value stays
	 * 1 unless setColor sets it.
	 */
	private float[] hsv = {0, 0, 1};
	/**
	 * Written only by setBrightness; getBrightness derives its result from brightnessAngle
	 * instead.
	 */
	private int brightness;


	// Sizes and positions used for drawing the bitmap and markers:
	private int ringWidth;                    // width of the hue ring
	private int radius;                       // outer radius of the color wheel
	private int innerRadius;                  // inner radius
	private int segmentWidth;                 // width of a brightness segment
	/**
	 * Radius of the middle of the brightness wedge ring.
	 */
	private int segmentCenter;
	/**
	 * Radius of the middle of the hue ring; also the saturation scale, since touches at this
	 * distance give full saturation.
	 */
	private int markerOrbit;                // distance from the center for the markers to orbit
	private int markerRadius;       // radius of the markers themselves

	private Canvas bitmapCanvas;

	/**
	 * Static, so every picker shares them and each constructor overwrites them with the current
	 * theme colours.
	 */
	private static Paint highlightPaint;
	private static Paint markerPaint;

	public ColorPicker(Context context) {
		super(context);
		initPaints();
	}

	public ColorPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}

	public ColorPicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaints();
	}

	private void initPaints() {
		dimmed = false;
		wideRing = false;

		highlightPaint = new Paint();
		highlightPaint.setStrokeWidth(2);
		highlightPaint.setAntiAlias(true);
		highlightPaint.setDither(true);
		highlightPaint.setColor(ThemeColors.lampActiveSegmentColor);
		highlightPaint.setStrokeCap(Paint.Cap.ROUND);
		highlightPaint.setStyle(Paint.Style.STROKE);

		markerPaint = new Paint();
		markerPaint.setStrokeWidth(2);
		markerPaint.setAntiAlias(true);
		markerPaint.setDither(true);
		markerPaint.setColor(ThemeColors.lampInactiveSegmentColor);
		markerPaint.setStrokeCap(Paint.Cap.ROUND);
		markerPaint.setStyle(Paint.Style.FILL);

		hueMarkerPaint = new Paint();
		hueMarkerPaint.setStyle(Paint.Style.FILL);
		hueMarkerPaint.setColor(Color.rgb(255, 255, 255));



		brightnessMarkerPaint = new Paint();
		brightnessMarkerPaint.setStyle(Paint.Style.FILL);
		brightnessMarkerPaint.setColor(Color.rgb(0, 0, 0));

		wheelPaint = new Paint();
		wheelPaint.setAntiAlias(true);
		wheelPaint.setDither(true);
		wheelPaint.setStrokeWidth(0);
		wheelPaint.setStrokeCap(Paint.Cap.BUTT);
		wheelPaint.setStyle(Paint.Style.STROKE);

		markerBounds = new RectF();

		brightness = 0;

		touchMode = 0;

		// The view has no size yet, so this is 0; onSizeChanged sets the real value.
		ringWidth = getWidth() / 8;

		// Start point for the 100 ms throttle in onTouchEvent.
		lastUpdateTime = System.currentTimeMillis();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Takes the smaller spec size for both sides whatever the mode; e.g. 400 by 300 measures
		// 300 by 300.
		int size = Math.min(View.MeasureSpec.getSize(widthMeasureSpec), View.MeasureSpec.getSize(heightMeasureSpec));
		setMeasuredDimension(size, size);
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		int x = getWidth() / 2;
		int y = getHeight() / 2;

		// radius is half the width, so in the square view the bitmap starts at the top-left
		// corner.
		canvas.drawBitmap(wheelBitmap, x - radius, y - radius, null);  // draw color wheel

		float hueRadians = (float) Math.toRadians(hsv[0]);

		// Inverse of the touch mapping: hue 0 puts the marker left of centre, hue 90 above it, hue
		// 180 to the right.
		float hueMarkerX = (float) (markerOrbit * -Math.cos(hueRadians) + x);
		float hueMarkerY = (float) (markerOrbit * -Math.sin(hueRadians) + y);

		markerBounds.set(hueMarkerX - markerRadius, hueMarkerY - markerRadius, hueMarkerX + markerRadius, hueMarkerY + markerRadius);
		canvas.drawOval(markerBounds, hueMarkerPaint);


		float brightnessRadians = (float) Math.toRadians(brightnessAngle);

		// The brightness marker orbits at half the hue orbit, using integer division.
		float brightnessMarkerX = (float) (markerOrbit / 2 * -Math.cos(brightnessRadians) + x);
		float brightnessMarkerY = (float) (markerOrbit / 2 * -Math.sin(brightnessRadians) + y);

		markerBounds.set(brightnessMarkerX - markerRadius, brightnessMarkerY - markerRadius, brightnessMarkerX + markerRadius, brightnessMarkerY + markerRadius);
		canvas.drawOval(markerBounds, brightnessMarkerPaint);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Example for width 700: ringWidth 100, markerRadius 25, radius 350, innerRadius 250,
		// markerOrbit 300; wide mode gives segmentWidth 125 and segmentCenter 288, normal mode 50
		// and 207.
		ringWidth = w / 7;
		markerRadius = ringWidth / 4;         // 1/4 of ring width
		radius = w / 2;
		innerRadius = radius - ringWidth;
		markerOrbit = radius - ringWidth / 2;

		if (this.wideRing) {
			this.segmentWidth = ringWidth * 5 / 4;
			this.segmentCenter = radius - this.segmentWidth / 2;
		} else {
			this.segmentWidth = ringWidth / 2;
			this.segmentCenter = innerRadius - this.segmentWidth / 2 - (this.segmentWidth * 3 / 8);
		}

		// Both sides use w, which relies on the view being square.
		wheelBitmap = createWheelBitmap(w, w);
	}


	/**
	 * Builds a 10-degree annular wedge from angleFrom, with radiusTo as the inner and radiusFrom
	 * as the outer edge: out along the start ray, clockwise along the outer arc, in along the end
	 * ray, back along the inner arc. With a null canvas the path is built but nothing is drawn.
	 */
	private static void drawSegment(Canvas c, float centerX, float centerY, float radiusTo, float radiusFrom, float angleFrom, boolean selected) {

		RectF outerCircle = new RectF(centerX - radiusFrom, centerY - radiusFrom, centerX + radiusFrom, centerY + radiusFrom);
		RectF innerCircle = new RectF(centerX - radiusTo, centerY - radiusTo, centerX + radiusTo, centerY + radiusTo);

		Path segment = new Path();
		double angle = Math.toRadians((angleFrom));

		segment.moveTo((float) (centerX + radiusTo * Math.cos(angle)), (float) (centerY + radiusTo * Math.sin(angle)));
		segment.lineTo((float) (centerX + radiusFrom * Math.cos(angle)), (float) (centerY + radiusFrom * Math.sin(angle)));

		segment.arcTo(outerCircle, angleFrom, 10);

		angle = Math.toRadians(angleFrom + 10);
		segment.lineTo((float) (centerX + radiusTo * Math.cos(angle)), (float) (centerY + radiusTo * Math.sin(angle)));
		segment.arcTo(innerCircle, angleFrom + 10, -10);

		if (c != null) {
			if (selected) {
				highlightPaint.setStyle(Paint.Style.FILL);
				c.drawPath(segment, highlightPaint);
			} else {
				markerPaint.setStyle(Paint.Style.FILL);
				c.drawPath(segment, markerPaint);
			}
		}
	}

	/**
	 * Creates the color wheel bitmap: a hue sweep with a radial saturation gradient, plus the brightness segments.
	 */
	private Bitmap createWheelBitmap(int bitWidth, int bitHeight) {

		Bitmap bitmap = Bitmap.createBitmap(bitWidth, bitHeight, Bitmap.Config.ARGB_8888);

		// Hue steps of 15 degrees starting at 180, so canvas angle 0 (right) gets hue 180; this
		// matches the touch mapping, where a touch to the right also yields hue 180.
		int[] segmentColorLookupTable = new int[25];

		// calc colors for shader
		float[] hsv = new float[3];
		hsv[1] = 1f;
		hsv[2] = 1f;

		for (int i = 0; i < 25; i++) {
			hsv[0] = (i * 15 + 180) % 360;
			int color = Color.HSVToColor(hsv);
			float alpha = 1f;
			if (this.dimmed) {
				alpha = 0.2f;
			}

			// Replaces the colour's alpha byte: dimmed gives (int) 51 in the top byte, normal
			// gives 255.
			segmentColorLookupTable[i] = ((int) (alpha * 255) << 24) | (color & 0x00FFFFFF);
		}

		segmentColorLookupTable[24] = segmentColorLookupTable[0];  // make sure that sweep gradient wraps

		SweepGradient wheel = new SweepGradient(bitWidth / 2, bitHeight / 2, segmentColorLookupTable, null);
		// Opaque white at the centre fading to clear at markerOrbit, drawn over the hues, so
		// saturation rises with distance, as in the touch mapping.
		RadialGradient overlay = new RadialGradient(bitWidth / 2, bitHeight / 2, markerOrbit, 0xFFFFFFFF, 0x00FFFFFF, Shader.TileMode.CLAMP);

		ComposeShader shader = new ComposeShader(wheel, overlay, PorterDuff.Mode.SRC_OVER);
		wheelPaint.setShader(shader);
		// A stroke this wide around the markerOrbit circle covers the band from innerRadius to
		// radius.
		wheelPaint.setStrokeWidth(ringWidth);

		// Kept in a field so drawSegments can repaint the wedges into this bitmap later; it must
		// be assigned before the drawSegments call below.
		bitmapCanvas = new Canvas(bitmap);
		RectF fillRect = new RectF(bitWidth / 2 - markerOrbit, bitHeight / 2 - markerOrbit, bitWidth / 2 + markerOrbit, bitHeight / 2 + markerOrbit);

		bitmapCanvas.drawArc(fillRect, 0, 360, true, wheelPaint);

		this.drawSegments();
		return bitmap;
	}


	/**
	 * Listener callbacks are throttled to at most one per 100 ms while dragging; ACTION_UP reports
	 * the final value.
	 */
	long lastUpdateTime;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int x;
		int y;

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:  // find out what the user touched
			case MotionEvent.ACTION_MOVE:

				// Timestamp for the listener throttle below.
				long frameTime = System.currentTimeMillis();

				x = (int) event.getX();
				y = (int) event.getY();
				// Coordinates relative to the view centre.
				x -= getWidth() / 2;
				y -= getHeight() / 2;

				double distance = Math.sqrt(x * x + y * y);

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// The inner two thirds of markerOrbit select the brightness wedges (200 px for
					// markerOrbit 300). Outside that, dimmed mode leaves touchMode unchanged,
					// which is 0 after an ACTION_UP, so the drag is ignored.
					if (distance < markerOrbit * 2 / 3) {
						touchMode = 2;
					} else if (!dimmed) {
						touchMode = 1;
					}
				}

				if (touchMode == 1) {
					// Saturation is distance over markerOrbit clamped to 0–1; e.g. 150 px at orbit
					// 300 gives 0.5.
					hsv[0] = (float) (Math.toDegrees(Math.atan2(y, x)) + 180); // angle
					hsv[1] = Math.max(0.0f, Math.min(1.0f, (float) (distance / markerOrbit)));  // distance, clamped

					if ((frameTime - lastUpdateTime) > 100) {
						lastUpdateTime = frameTime;
						// listener is called without a null check, so it must be set before the
						// view gets touches.
						listener.onTemperatureChanged();
					}

					invalidate();
				} else if (this.touchMode == 2) {
					// Same convention as the hue angle; 255 to 295 is the 40-degree gap at the
					// bottom, so a touch straight below the centre (270) is consumed without
					// moving the marker.
					float angle = (float) (Math.toDegrees(Math.atan2(y, x)) + 180);

					// +++ filter out invalid touch positions
					if (angle > 255 && angle < 295) {
						return true;
					}
					// ---

					this.brightnessAngle = angle;
					// Repaints the wedges into the cached bitmap first so the invalidate below
					// shows the new highlight.
					drawSegments();

					if ((frameTime - lastUpdateTime) > 100) {
						lastUpdateTime = frameTime;
						listener.onTemperatureReleased();
					}

					invalidate();  // update the GUI
				}
				return true;

			// Reports the final value whatever the throttle skipped, then ends the drag mode.
			case MotionEvent.ACTION_UP:
				if (touchMode == 1) {
					listener.onTemperatureChanged();
				} else if (touchMode == 2) {
					listener.onTemperatureReleased();
				}
				touchMode = 0;
				break;
		}

		return super.onTouchEvent(event);
	}

	private void drawSegments() {

		// 22 wedges of 10 degrees, one every 15 degrees, starting at 110, so the last starts at
		// 425 (65). The angle is shifted by 180 before comparing. For example, angle 300 gives 120 and
		// lights only wedge 0.
		for (int i = 0; i < 22; i++) {

			// segments up to the brightness marker are drawn highlighted
			float normedAngle = this.brightnessAngle;
			normedAngle = ((this.brightnessAngle - 180) > 0) ? this.brightnessAngle - 180 : this.brightnessAngle + 180;
			// Angles between 180 and 270 get +180 instead, so the slider's far end maps past 360
			// and stays monotone; e.g. 250 gives 430 and lights all 22 wedges, since the last
			// starts at 425.
			if (this.brightnessAngle > 180 && this.brightnessAngle < 270) normedAngle = this.brightnessAngle + 180;
			if ((normedAngle) >= (i * 15 + 110)) {
				// Both centre coordinates use the width, matching the square bitmap; inner and
				// outer radii straddle segmentCenter by half a segment width.
				drawSegment(this.bitmapCanvas, this.getWidth() / 2, this.getWidth() / 2, this.segmentCenter - (this.segmentWidth / 2), this.segmentCenter + (this.segmentWidth / 2), i * 15 + 110, true);
			} else {
				drawSegment(this.bitmapCanvas, this.getWidth() / 2, this.getWidth() / 2, this.segmentCenter - (this.segmentWidth / 2), this.segmentCenter + (this.segmentWidth / 2), i * 15 + 110, false);
			}
		}
	}

	public final void setColor(int color) {
		Color.colorToHSV(color, this.hsv);
	}

	public final int getColor() {
		return Color.HSVToColor(hsv);
	}


	/**
	 * The slider covers 295–360 and then 0–255, 319 degrees in total. For example, angle 320 gives
	 * 25/319*255, which is 19.
	 */
	public final int getBrightness() {
		if (brightnessAngle >= 295 && brightnessAngle <= 360) {
			return ((int) ((((brightnessAngle - 295) / (359 - 295 + 255)) * 255)));
		} else {
			// Angles 0–255 continue after the 65-degree span 295–360; e.g. angle 0 gives
			// 64.99991/319*255, which is 51, as angle 360 does.
			return ((int) ((((brightnessAngle + 64.99991f) / (359 - 295 + 255)) * 255)));
		}

	}

	public final void setBrightness(int brightness) {

		// Inverse of getBrightness; e.g. 128 gives 455.1, then 96.1, which getBrightness maps back
		// to 128. Inputs 0–255 never reach the gap, while e.g. -10 gives 282.5 and returns.
		float x = (brightness / 255f) * (359 - 295 + 255) + 295;

		if (x > 359) {
			x -= 359;
		}

		// positions between 255 and 295 degrees are not part of the slider
		if (x > 255 && x < 295) {
			// Values landing in the bottom gap leave brightnessAngle and brightness unchanged.
			return;
		}

		this.brightnessAngle = x;
		this.brightness = brightness;

		// Before the first layout bitmapCanvas is null and drawSegment draws nothing; the stored
		// angle is painted when the bitmap is first built.
		drawSegments();

		invalidate();
	}

	/**
	 * Receives hue drags through onTemperatureChanged and brightness drags through
	 * onTemperatureReleased.
	 */
	public ColorPickerListener listener;

	@Override
	protected Parcelable onSaveInstanceState() {
		Bundle instanceState = new Bundle();
		// Only hsv is saved; the brightness angle and mode flags are not.
		instanceState.putFloatArray("color", hsv);
		instanceState.putParcelable("super", super.onSaveInstanceState());
		return instanceState;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		if (state instanceof Bundle) {
			Bundle bundle = (Bundle) state;
			hsv = bundle.getFloatArray("color");
			super.onRestoreInstanceState(bundle.getParcelable("super"));
		} else {
			super.onRestoreInstanceState(state);
		}
	}


	// SPECIFIC PUBLIC MODIFIER

	/**
	 * Uses a reduced alpha values to paint the wheel
	 */
	public final void setDimmed() {
		this.dimmed = true;
		this.wideRing = false;

		// The dimming comes from the alpha packed into the hue colours; the paint alpha stays
		// full.
		this.wheelPaint.setAlpha(255);
		this.hueMarkerPaint.setAlpha(100);
		this.wheelBitmap = createWheelBitmap(getWidth(), getWidth());
		// Recomputes the segment geometry for the new flags and builds the bitmap again, replacing
		// the one made on the line above.
		this.onSizeChanged(this.getWidth(), this.getHeight(), this.getWidth(), this.getHeight());
		this.drawSegments();
		invalidate();
	}

	public final void setWideRing() {
		this.dimmed = false;
		this.wideRing = true;

		// Zero alpha hides the hue ring and the hue marker; only the wider brightness wedges at
		// the outer edge remain visible.
		this.wheelPaint.setAlpha(0);
		this.hueMarkerPaint.setAlpha(0);

		this.wheelBitmap = createWheelBitmap(getWidth(), getWidth());
		this.onSizeChanged(this.getWidth(), this.getHeight(), this.getWidth(), this.getHeight());
		this.drawSegments();
		invalidate();
	}

	public final void setNormal() {
		this.dimmed = false;
		this.wideRing = false;

		this.wheelPaint.setAlpha(255);
		this.hueMarkerPaint.setAlpha(255);

		this.wheelBitmap = createWheelBitmap(this.getWidth(), this.getWidth());
		this.onSizeChanged(this.getWidth(), this.getHeight(), this.getWidth(), this.getHeight());
		this.drawSegments();
		invalidate();
	}
}
