package in.peltatia.ui.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import in.peltatia.oort.R;
import in.peltatia.oort.StyleableAttributeIds;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static in.peltatia.ui.custom.DisplayUtils.dpToPx;
import static in.peltatia.ui.custom.DisplayUtils.pxToDp;

/**
 * Widget that lets users select a minimum and maximum value on a given numerical range.
 * The range value types can be one of Long, Double, Integer, Float, Short, Byte or BigDecimal.
 */
public class MyRangeSeekBar extends ImageView {
    public static final Integer DEFAULT_MIN = 0;
    public static Integer DEFAULT_MAX = 100;
    private static final Integer DEFAULT_GAP = 10;
    private static final int TRACK_COLOR = Color.argb(255, 229, 229, 229);
    private static final int LABEL_COLOR = Color.argb(255, 173, 173, 173);
    private static Typeface labelTypeface;
    // preferred height, computed from the thumb and the label area
    public int preferredHeight = 35;
    public int highlightColor;
    private double rangeMin;
    private double rangeMax;
    private int trackThickness = 3; //in dp
    private NumberType numberType;
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbHalfWidth;
    private final float thumbHalfHeight;
    private Number minValue;
    private Number maxValue;
    private RangeChangeListener listener;
    // fraction of the value the default min thumb is dragged
    private double minPosition = 0.;
    // fraction of the value the default max thumb is dragged
    private double maxPosition = 1.;
    private float verticalOffset;
    private float trackStrokeWidth;
    private RangeThumb pressedThumb = null;
    private boolean notifyWhileDragging = false;
    private View.OnClickListener clickListener = null;
    private boolean rawLabels = false;
    private boolean labelsVisible = true;
    private boolean locked = false;
    private boolean clickable = false;
    private boolean forwardVisible = true;
    private String label;
    private RectF backgroundRect;
    private Paint trackPaint;
    private int barHeightDp = 18;
    private int barHeight;
    private List highlightRanges = new ArrayList();
    private Paint tickLabelPaint;
    private Paint valueLabelPaint;
    private float thumbPadding;
    private int labelTextSize;
    private int labelPadding;
    private int labelAreaHeight;
    private RectF selectedRect;
    private boolean singleValue;

    // The ID of the pointer that is tracked.
    private int activePointerId = 255;
    // The x-position of the tracked pointer when it went down.
    private float touchX;
    // Distance a touch may move before it is treated as a drag.
    private int touchSlop;

    private float leftEdge;
    private boolean dragging;
    private  final Bitmap thumbNormal = BitmapFactory.decodeResource(getResources(), R.drawable
			.seek_thumb_normal);
private  final Bitmap thumbPressed = BitmapFactory.decodeResource(getResources(),
        R.drawable.seek_thumb_pressed);
    private final Bitmap forwardBitmap = BitmapFactory.decodeResource(getResources(),
R.drawable.btn_forward_black);

    private  final Bitmap thumbDisabled = BitmapFactory.decodeResource(getResources(),
            R.drawable.seek_thumb_disabled);

/**
 * Field initialisers run in declaration order after super() returns, so thumbNormal must stay
 * declared above this line, and getResources() is already usable here.
 */
private  final float thumbWidth = thumbNormal.getWidth();

/**
 * Creates a new MyRangeSeekBar.
 *
 * @param context
 */
public MyRangeSeekBar(Context context) {
	super(context);
	// thumbHalfWidth and thumbHalfHeight are final, so every constructor sets them before init(),
	// which reads thumbHalfHeight for preferredHeight.
	thumbHalfWidth = 0.5f * thumbWidth;
	thumbHalfHeight = 0.5f * thumbNormal.getHeight();
	// Without attributes the built in range of 0-100 is used.
	init(context, null);
}

/**
 * Creates a new MyRangeSeekBar.
 *
 * @param context
 * @param attrs
 */
public MyRangeSeekBar(Context context, AttributeSet attrs) {
	super(context, attrs);
	thumbHalfWidth = 0.5f * thumbWidth;
	thumbHalfHeight = 0.5f * thumbNormal.getHeight();
	// Obtain the values for minimum, and maximum allowed values from attributes when added
	// via XML. If any of the values are not supplied, then the built in range of 0-100 is used.
	init(context, attrs);
}

/**
 * Creates a new MyRangeSeekBar.
 *
 * @param context
 * @param attrs
 * @param defStyle
 */
public MyRangeSeekBar(Context context, AttributeSet attrs, int defStyle) {
	super(context, attrs, defStyle);
	thumbHalfWidth = 0.5f * thumbWidth;
	thumbHalfHeight = 0.5f * thumbNormal.getHeight();
	// Obtain the values for minimum, and maximum allowed values from attributes when added
	// via XML. If any of the values are not supplied, then the built in range of 0-100 is used.
	init(context, attrs);
}

/**
 * Returns a Float when the attribute is a float and an Integer otherwise. The type matters because
 * updateRange() takes numberType from minValue, which fixes the Number type that
 * getSelected*Value() return.
 */
private static Number readNumber(TypedArray a, int i, int defaultValue) {
	TypedValue typedValue = a.peekValue(i);
	return (typedValue == null) ? (Number) Integer.valueOf(defaultValue)
			: typedValue.type == TypedValue.TYPE_FLOAT ? (Number) Float.valueOf(a.getFloat(i, defaultValue))
			: (Number) Integer.valueOf(a.getInteger(i, defaultValue));
}

/**
 * Read all the custom attributes.
 *
 * @param context
 * @param attrs
 */
private void init(Context context, AttributeSet attrs) {
	highlightColor = getResources().getColor(R.color.thermo_hot_red);
	if (attrs == null) {
		//set min and max to defaults
		minValue = DEFAULT_MIN;
		maxValue = DEFAULT_MAX;
		updateRange();
	} else {
		// Index 0 is read as the range minimum, 1 as the maximum and 2 as the single-value flag.
		TypedArray a = getContext().obtainStyledAttributes(attrs, StyleableAttributeIds.rangeSeekBar,
				0, 0);
		Number minDef = readNumber(a, 0, DEFAULT_MIN);
		Number maxDef = readNumber(a, 1, DEFAULT_MAX);
		minValue = minDef;
		maxValue = maxDef;
		updateRange();
		// In single-value mode the min thumb is neither drawn nor moved, so only the max thumb
		// selects.
		singleValue = a.getBoolean(2, false);
		a.recycle();
	}
	setFocusable(true);
	setFocusableInTouchMode(true);
	labelTypeface = Typeface.createFromAsset(getContext().getAssets(),
			"fonts/Geogrotesque-Regular.ttf");
	barHeight = dpToPx(context, barHeightDp);
	thumbPadding = dpToPx(context, 8);
	labelTextSize = dpToPx(context, 12);
	labelPadding = dpToPx(context, 8);
	// Tick text size, plus a fixed 8dp, plus the padding: 12 + 8 + 8 = 28dp, in px.
	labelAreaHeight = labelTextSize + dpToPx(context, 8) + labelPadding;
	// The half height is truncated before doubling, so a 25px thumb (half 12.5) counts as 24px.
	preferredHeight = pxToDp(context, (int) thumbHalfHeight * 2 + labelAreaHeight);
	trackStrokeWidth = dpToPx(context, trackThickness);
	selectedPaint.setTextSize(labelTextSize);
	selectedPaint.setStyle(Paint.Style.FILL);
	selectedPaint.setColor(getResources().getColor(R.color.thermo_cold_blue));
	selectedPaint.setAntiAlias(true);

	tickLabelPaint = new Paint();
	tickLabelPaint.setTypeface(labelTypeface);
	tickLabelPaint.setColor(LABEL_COLOR);
	tickLabelPaint.setTextSize(labelTextSize);
	valueLabelPaint = new Paint();
	valueLabelPaint.setTypeface(labelTypeface);
	valueLabelPaint.setTextSize(labelTextSize);
	valueLabelPaint.setColor(LABEL_COLOR);
	trackPaint = new Paint();
	trackPaint.setColor(TRACK_COLOR);
	trackPaint.setAntiAlias(true);
	trackPaint.setStyle(Paint.Style.FILL);
	// getWidth() is still 0 here, so the rects' left and right edges are only provisional; onDraw
	// resets them on every draw.
	updateLayout();
}

/**
 * Offset that centres the forward bitmap on the bar, or 0 when the bar is taller. Example: bitmap
 * 48px, bar 18px gives 15.
 */
private int getVerticalOffset() {
	return barHeight > forwardBitmap.getHeight() ? 0 : (forwardBitmap.getHeight() - barHeight) /
			2;
}

/**
 * Recomputes the vertical offset and the track rectangles.
 */
private void updateLayout() {
	Context context = getContext();
	updateRange();
	Rect labelBounds = new Rect();
	// A fixed sample with an ascender and a descender gives a label height that does not depend on
	// the label's text.
	tickLabelPaint.getTextBounds("A4j", 0, 3, labelBounds);
	barHeight = dpToPx(context, barHeightDp);
	// clickable must be set before this runs. Outside click-only mode the offset is one thumb
	// height, so a thumb drawn with its bottom on the bar's bottom starts at y = barHeight, never
	// above the view.
	if (clickable) {
		verticalOffset = getVerticalOffset();
	} else {
		verticalOffset = thumbHalfHeight * 2;
	}

	if (label != null) {
		verticalOffset += labelBounds.height();
	}

	// Thin strip, trackStrokeWidth tall, centred on the bar's bottom edge.
	selectedRect =
			new RectF(leftEdge, verticalOffset + barHeight - trackStrokeWidth / 2f,
					(getWidth() - leftEdge), verticalOffset + barHeight +
					trackStrokeWidth / 2);
	backgroundRect =
			new RectF(leftEdge, verticalOffset, getWidth() - leftEdge, verticalOffset
					+ barHeight + trackStrokeWidth / 2);

	touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
}

/**
 * Updates the internal state of this RangeSeekbar to represent the new range.
 */
private void updateRange() {
	// Only minValue decides the number type; maxValue is used as a double.
	rangeMin = minValue.doubleValue();
	rangeMax = maxValue.doubleValue();
	numberType = NumberType.fromNumber(minValue);
}

/**
 * Read the max value of the current selection.
 *
 * @return The currently selected max value.
 */
public final Number getSelectedMaxValue() {
	return normalizedToValue(maxPosition);
}

/**
 * Sets the currently selected maximum value. The widgets UI representation will be updated
 * accordingly.
 *
 * @param value RangeChanged value.
 */
public final void setSelectedMaxValue(Number value) {
	// With an empty range the max thumb is pinned to the right end.
	if (0 == (rangeMax - rangeMin)) { //prevent division by zero
		setMaxPosition(1d);
	} else {
		setMaxPosition(valueToNormalized(value));
	}
}

/**
 * Read the min value of the current selection.
 *
 * @return The currently selected min value.
 */
public final Number getSelectedMinValue() {
	return normalizedToValue(minPosition);
}

/**
 * Sets the currently selected minimum value. The widget's UI representation will be updated
 * accordingly.
 *
 * @param value RangeChanged value.
 */
public final void setSelectedMinValue(Number value) {
	//prevent division by zero, simply use 0.
	if (0 == (rangeMax - rangeMin)) {
		setMinPosition(0d);
	} else {
		setMinPosition(valueToNormalized(value));
	}
}

/**
 * Registers given listener callback to notify about range changed selection.
 *
 * @param listener RangeChanged callback.
 */
public final void setOnRangeSeekBarChangeListener(RangeChangeListener listener) {
	this.listener = listener;
}

@Override
public boolean onTouchEvent(MotionEvent ev) {
	if (!isEnabled()) {
		return false;
	}

	int pointerIndex;

	final int action = ev.getAction();
	switch (action & MotionEvent.ACTION_MASK) {

		case MotionEvent.ACTION_DOWN:
			if (!locked) {
				// Remember where the motion event started
				activePointerId = ev.getPointerId(ev.getPointerCount() - 1);
				pointerIndex = ev.findPointerIndex(activePointerId);
				touchX = ev.getX(pointerIndex);
				// Figure out which thumb is closest to where the user touched.
				final float x = touchX;
				final boolean pressedMin = isTouchingThumb(x, minPosition);
				final boolean pressedMax = isTouchingThumb(x, maxPosition);
				if (pressedMin && pressedMax) {
					// if both thumbs are pressed (they lie on top of each other), choose the one
					// with more room to drag. this avoids "stealing" the touch event for the
					// max thumb when clicking on the min thumb
					pressedThumb = (x / getWidth() > 0.5f) ? RangeThumb.MIN : RangeThumb.MAX;
				} else if (pressedMin) {
					pressedThumb = RangeThumb.MIN;
				} else if (pressedMax) {
					pressedThumb = RangeThumb.MAX;
				} else {
					pressedThumb = null;
				}

				if (pressedThumb != null) {
					setPressed(true);
					invalidate();
					dragging = true;
					// Moving at once makes the thumb jump to the finger on press.
					moveThumb(ev);
					disallowParentIntercept();
				} else {
					// Touches away from both thumbs get the default ImageView handling.
					return super.onTouchEvent(ev);
				}
			}
			// When locked, DOWN is still consumed so the later UP arrives; in click-only mode that
			// UP is what fires the click listener.
			return true;

		case MotionEvent.ACTION_MOVE:
			if (!locked && pressedThumb != null) {
				if (dragging) {
					moveThumb(ev);
				} else {
					// Start dragging once the touch moved beyond the touch slop
					pointerIndex = ev.findPointerIndex(activePointerId);
					if (Math.abs(ev.getX(pointerIndex) - touchX) > touchSlop) {
						setPressed(true);
						invalidate();
						dragging = true;
						moveThumb(ev);
						disallowParentIntercept();
					}
				}
				// Without this flag the listener hears only on ACTION_UP.
				if (notifyWhileDragging && listener != null) {
					listener.onRangeChanged(this, getSelectedMinValue(), getSelectedMaxValue());
				}
			}
			return true;

		case MotionEvent.ACTION_UP:
			// In click-only mode a release is a click and never moves a thumb.
			if (clickable) {
				if (clickListener != null) {
					clickListener.onClick(this);
				}
			} else if (!locked) {

				if (dragging) {
					moveThumb(ev);
					dragging = false;
					setPressed(false);
				} else {
					// Touch up when we never crossed the touch slop threshold should be
					// interpreted as a tap-seek to that location.
					dragging = true;
					moveThumb(ev);
					dragging = false;
				}
				pressedThumb = null;
				invalidate();
				// This also fires when no thumb was pressed; moveThumb then changes nothing.
				if (listener != null) {
					listener.onRangeChanged(this, getSelectedMinValue(), getSelectedMaxValue());
				}
			}
			return true;

		// The newest pointer takes over; break falls through to the invalidate() after the switch.
		case MotionEvent.ACTION_POINTER_DOWN: {
			if (!locked) {
				final int index = ev.getPointerCount() - 1;
				touchX = ev.getX(index);
				activePointerId = ev.getPointerId(index);
				break;
			}
			return true;
		}

		case MotionEvent.ACTION_POINTER_UP:
			if (!locked) {
				// Index of the pointer going up, taken from the action bits.
				pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK)
						>> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
				final int pointerId = ev.getPointerId(pointerIndex);
				if (pointerId == activePointerId) {
					// If the tracked pointer lifts, tracking moves to index 0, or to index 1 when
					// index 0 is the one lifting.
					final int newPointerIndex = (pointerIndex == 0) ? 1 : 0;
					touchX = ev.getX(newPointerIndex);
					activePointerId = ev.getPointerId(newPointerIndex);
				}
				invalidate();
			}
			return true;

		case MotionEvent.ACTION_CANCEL:
			if (!locked) {
				if (dragging) {
					dragging = false;
					setPressed(false);
				}
				break;
			}
			return true;

		default:
			return true;
	}
	invalidate();
	return true;
}

private final void moveThumb(MotionEvent ev) {
	final int pointerIndex = ev.findPointerIndex(activePointerId);
	final float x = ev.getX(pointerIndex);
	// A pressed min thumb in single-value mode is ignored.
	if (RangeThumb.MIN.equals(pressedThumb) && !singleValue) {
		setMinPosition(xToNormalized(x));
	} else if (RangeThumb.MAX.equals(pressedThumb)) {
		setMaxPosition(xToNormalized(x));
	}
}

/**
 * Keeps a scrolling parent from taking over the horizontal drag.
 */
private  void disallowParentIntercept() {
	if (this.getParent() != null) {
		this.getParent().requestDisallowInterceptTouchEvent(true);
	}
}

@Override
protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	int widthMode = MeasureSpec.getMode(widthMeasureSpec);
	int heightMode = MeasureSpec.getMode(heightMeasureSpec);
	// Width falls back to 200px when the parent sets no width.
	int width = 200;
	int height;
	if (widthMode != MeasureSpec.UNSPECIFIED) {
		width = MeasureSpec.getSize(widthMeasureSpec);
	}
	int bmHeight = getVerticalOffset();

	if (clickable && !labelsVisible) {
		height = barHeight + (int) verticalOffset + barHeight / 5;
		if ((bmHeight + verticalOffset + forwardBitmap.getHeight()) > height) {
			height = (int) (verticalOffset + forwardBitmap.getHeight() - bmHeight);
		}
	} else {
		// Thumb height plus 22dp of room for the tick labels under the bar.
		height = (int) (verticalOffset + thumbNormal.getHeight() + dpToPx(getContext(), 22));
	}

	if (heightMode != MeasureSpec.UNSPECIFIED) {
		int h = MeasureSpec.getSize(heightMeasureSpec);
		// In both AT_MOST and EXACTLY mode the height is never larger than the spec size, but may
		// be smaller.
		height = Math.min(height, h);
	}
	setMeasuredDimension(width, height);
}

@Override
protected synchronized void onDraw(Canvas canvas) {
	super.onDraw(canvas);
	// Reset each draw because selectedPaint is recoloured to highlightColor further down.
	selectedPaint.setTextSize(labelTextSize);
	selectedPaint.setStyle(Paint.Style.FILL);
	selectedPaint.setColor(getResources().getColor(R.color.thermo_cold_blue));
	selectedPaint.setAntiAlias(true);
	// leftEdge is only known after the first draw; touch mapping before that uses 0.
	if (!clickable || forwardVisible) {
		leftEdge = thumbPadding + thumbHalfWidth;
	} else {
		// The icon sits at the right edge and its width is added to the margin, which narrows the
		// track on both sides.
		leftEdge = thumbPadding + thumbHalfWidth + forwardBitmap.getWidth();
		canvas.drawBitmap(forwardBitmap, (getWidth() - forwardBitmap.getWidth()), verticalOffset
				- getVerticalOffset(),
				selectedPaint);
	}
	if (label != null) {
		Rect labelBounds = new Rect();
		tickLabelPaint.getTextBounds(label, 0, label.length(), labelBounds);
		// Drawn at three quarters of leftEdge, the same x where the background track starts.
		canvas.drawText(label, leftEdge - (leftEdge * 1f / 4f),
				verticalOffset - dpToPx(getContext(), 3), tickLabelPaint);
	}
	selectedRect.left = leftEdge;
	selectedRect.right = getWidth() - leftEdge;
	// The background runs a quarter of leftEdge past each end. Example: leftEdge 40 gives 30 to
	// width - 30.
	backgroundRect.right = (getWidth() - leftEdge) + (leftEdge * 1f / 4f);
	backgroundRect.left = leftEdge - (leftEdge * 1f / 4f);
	canvas.drawRect(backgroundRect, trackPaint);
	if (locked) {
		canvas.drawRect(selectedRect, selectedPaint);
	}
	// equals() also compares the Number type, so this holds only when both selections equal values
	// of the same type as minValue and maxValue. When true the thumbs use the disabled bitmap.
	final boolean selectedValuesAreDefault =
			(getSelectedMinValue().equals(minValue) && getSelectedMaxValue().equals(maxValue));
	int color = highlightColor;
	selectedRect.left = normalizedToX(minPosition);
	selectedRect.right = normalizedToX(maxPosition);
	selectedPaint.setColor(color);
	// Highlight ranges apply only in click-only mode. Each entry must be an
	// AbstractMap.SimpleEntry of two Numbers. Ends are clamped to the track: on 0–24, the entry
	// (20, 30) gives 0.83 to 1.
	if (clickable && highlightRanges != null) {
		for (int i = 0; i < highlightRanges.size(); i++) {
			java.util.AbstractMap.SimpleEntry entry =
					(java.util.AbstractMap.SimpleEntry) highlightRanges.get(i);
			//we need to sort here in case the user enters the values in the wrong order
			Number start = valueToNormalized((Number) entry.getKey());
			Number end = valueToNormalized((Number) entry.getValue());
			Number min = Math.min(start.doubleValue(), end.doubleValue());
			Number max = Math.max(start.doubleValue(), end.doubleValue());
			min = Math.max(0d, Math.min(1d, min.doubleValue()));
			max = Math.max(0d, Math.min(1d, max.doubleValue()));
			selectedRect.left = normalizedToX(min.doubleValue());
			selectedRect.right = normalizedToX(max.doubleValue());
			canvas.drawRect(selectedRect, selectedPaint);
		}
	} else {
		canvas.drawRect(selectedRect, selectedPaint);
	}

	// Seven ticks (0 to 6). The gap is truncated, so a 301px span gives 50px gaps and the last
	// tick lands 1px short of the end.
	int tickNo = 6;
	float span = getWidth() - 2F * leftEdge;

	int tickGap = (int) (span / 6f);
	int x = (int) leftEdge;

	Paint paint = new Paint();
	paint.setColor(Color.WHITE);
	paint.setStrokeWidth(4f);
	for (int i = 0; i <= tickNo; i++) {
		int bottom = (int) (dpToPx(getContext(), trackThickness) + (verticalOffset + barHeight));
		canvas.drawLine(x, verticalOffset, x, bottom, paint);
		if (labelsVisible) {
			// ticks are four hours apart, starting at the minimum value
			String s = Integer.toString(i * 4 + minValue.intValue());
			if (!rawLabels) {
				// Uses the default locale. An hour such as "16" is parsed and formatted as "4 PM",
				// then becomes "4PM".
				SimpleDateFormat _24HourSDF = new SimpleDateFormat("HH");
				SimpleDateFormat _12HourSDF = new SimpleDateFormat("h a");
				Date _24HourDt = null;
				try {
					_24HourDt = _24HourSDF.parse(s);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				s = _12HourSDF.format(_24HourDt);
				s = s.replaceAll("\\s+", "");
				s = s.toUpperCase();
			}
			Rect rect = new Rect();
			tickLabelPaint.getTextBounds(s, 0, s.length(), rect);
			// Centred under the tick, 10dp plus the text height below the tick's bottom.
			canvas.drawText(s, x - rect.width() / 2, bottom + rect.height() + dpToPx
					(getContext(), 10), tickLabelPaint);

		}
		x += tickGap;
	}

	// A locked bar shows no thumbs, only the full selected strip drawn above.
	if (!locked) {
		// draw seek bar minimum thumb
		if (!singleValue) {
			drawThumb(normalizedToX(minPosition), RangeThumb.MIN.equals(pressedThumb), canvas,
					selectedValuesAreDefault);
		}
		// draw seek bar maximum thumb
		drawThumb(normalizedToX(maxPosition), RangeThumb.MAX.equals(pressedThumb), canvas,
				selectedValuesAreDefault);
	}
}

@Override
protected Parcelable onSaveInstanceState() {
	//  save current thumb selections
	Bundle bundle = new Bundle();
	bundle.putParcelable("SUPER", super.onSaveInstanceState());
	// Only the fractional thumb positions are saved, not the range. After a restore they map onto
	// whatever range is set then.
	bundle.putDouble("MIN", minPosition);
	bundle.putDouble("MAX", maxPosition);
	return bundle;
}

@Override
protected void onRestoreInstanceState(Parcelable parcel) {
	//  retrieve the last selected thumb indices
	Bundle bundle = (Bundle) parcel;
	// The parcel is assumed to be the Bundle built in onSaveInstanceState.
	super.onRestoreInstanceState(bundle.getParcelable("SUPER"));
	minPosition = bundle.getDouble("MIN");
	maxPosition = bundle.getDouble("MAX");

}

private void drawThumb(float screenCoord, boolean pressed, Canvas canvas, boolean disabled) {
	Bitmap buttonToDraw;
	if (disabled) {
		buttonToDraw = thumbDisabled;
	} else {
		buttonToDraw = pressed ? thumbPressed : thumbNormal;
	}
	dpToPx(getContext(), trackThickness);
	// The thumb's bottom lines up with the bar's bottom.
	float top = (verticalOffset + barHeight - buttonToDraw.getHeight());
	canvas.drawBitmap(buttonToDraw, screenCoord - thumbHalfWidth, top, selectedPaint);
}

/**
 * Decides which (if any) thumb is touched by the given x-coordinate.
 *
 * @param touchX The x-coordinate of a touch event in screen space.
 * @param normalizedThumbValue The normalized position of the thumb to check.
 * @return True if the thumb was pressed, false otherwise.
 */
private  boolean isTouchingThumb(float touchX, double normalizedThumbValue) {
	// The hit area is one thumb width, centred on the thumb.
	return Math.abs(touchX - normalizedToX(normalizedThumbValue)) <= thumbHalfWidth;
}

/**
 * Sets normalized min value to value so that 0 <= value <= normalized max value <= 1. The View
 * will get
 * invalidated when calling this method.
 *
 * @param value The new normalized min value to set.
 */
private  void setMinPosition(double value) {
	// The min thumb can never pass the max thumb. Example: 0.8 with max at 0.6 gives 0.6.
	minPosition = Math.max(0d, Math.min(1d, Math.min(value, maxPosition)));
	invalidate();
}

/**
 * Sets normalized max value to value so that 0 <= normalized min value <= value <= 1. The
 * View will get
 * invalidated when calling this method.
 *
 * @param value The new normalized max value to set.
 */
private  void setMaxPosition(double value) {
	maxPosition = Math.max(0d, Math.min(1d, Math.max(value, minPosition)));
	invalidate();
}

/**
 * Converts a normalized value to a Number object in the value space between absolute minimum
 * and
 * maximum.
 *
 * @param normalized
 * @return Number object value corresponding to normalized.
 */

private  Number normalizedToValue(double normalized) {
	double valueSpan = rangeMax - rangeMin;
	double val = rangeMin + normalized * valueSpan;
	// Rounds to two decimals, then casts, which truncates toward zero. Example: 0.999 on 0–24
	// gives 23.976, then 23.98, then Integer 23.
	val = (double) Math.round(val * 100) / 100;
	NumberType builtIn = numberType;
	switch (builtIn) {
		case LONG: {
			return Long.valueOf((long) val);
		}
		case DOUBLE: {
			return Double.valueOf(val);
		}

		case INTEGER: {
			return Integer.valueOf((int) val);
		}

		case FLOAT: {
			return Float.valueOf((float) val);
		}

		case SHORT: {
			return Short.valueOf((short) val);
		}

		case BYTE:
			return Byte.valueOf((byte) val);

		case BIG_DECIMAL:
			return BigDecimal.valueOf(val);
		default:
			throw new InstantiationError("can't convert " + builtIn + " to a Number object");
	}
}

/**
 * Converts the given Number value to a normalized double.
 *
 * @param value The Number value to normalize.
 * @return The normalized double. 0 if rangeMin==rangeMax.
 */
private  double valueToNormalized(Number value) {
	// Values outside the range give results below 0 or above 1; setMin/MaxPosition clamp them.
	return (0 != (rangeMax - rangeMin)) ? ((value.doubleValue() - rangeMin) / (rangeMax -

			rangeMin)) : 0.0d;
}

/**
 * Converts a normalized value into an x-coordinate on screen.
 *
 * @param value The normalized value.
 * @return The corresponding x-coordinate.
 */
private  float normalizedToX(double value) {
	return (float) (leftEdge + (value * (getWidth() - 2F * leftEdge)));
}

private  double xToNormalized(float x) {

	final int width = getWidth();
	// Returns 0 while the view is no wider than both margins, e.g. before layout when the width is
	// 0.
	return (width <= 2 * leftEdge) ? 0.0d : Math.min(1d, Math.max(0d, (x - leftEdge) / (width -
2 * leftEdge)));
}

/**
 * Takes effect on the next draw; nothing is invalidated here.
 */
public  final void setRawLabels(boolean active) {
	rawLabels = active;
}

public  final void setLabelsVisible(boolean active) {
	labelsVisible = active;
	invalidate();
}

/**
 * Locked plus clickable: no thumbs, and the whole bar acts as a button. clickable must be set
 * before updateLayout() picks the vertical offset.
 */
public  final void setClickOnlyMode() {
	clickable = true;
	locked = true;
	setLabelsVisible(false);
	forwardVisible = false;
	updateLayout();

	invalidate();
}

@Override
public void setOnClickListener(OnClickListener onClickListener) {
	// The listener is only stored, not passed to the view, so it is called only from ACTION_UP in
	// click-only mode.
	this.clickListener = onClickListener;
}

public  final void setHighlightRanges(List _highlightRanges) {
	// The list is kept by reference, so later changes to it show on the next draw. Null draws no
	// highlights.
	this.highlightRanges = _highlightRanges;
	invalidate();
}

public  final void showForwardIcon() {
	// No invalidate(), so the change shows on the next draw.
	forwardVisible = true;
}

public  final void setLabel(String label) {
	this.label = label;
	// A label shrinks the bar to 10dp and the track to 2dp. Clearing it keeps them shrunk.
	// updateLayout() applies the new bar height.
	if (label != null) {
		barHeightDp = 10;
		trackThickness = 2;
	}
	updateLayout();
	invalidate();
}

/**
 * The setSelected*Value() methods don't notify; this pushes the current selection to the listener.
 */
public  final void notifyRangeChanged() {
	if (listener != null) {
		listener.onRangeChanged(this, getSelectedMinValue(), getSelectedMaxValue());
	}
}

}
