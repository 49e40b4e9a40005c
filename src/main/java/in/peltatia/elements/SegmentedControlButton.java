/*
 * Draws a CheckBox as a flat segment: a full fill in the primary colour when checked and the
 * secondary colour when not, text in the opposite colour, a 1 dp outline, an optional corner
 * triangle and optional icons beside the text. A font asset and two icons are read from styled
 * attributes at construction, with fonts cached across instances by asset name. When icons are
 * present, onMeasure sizes the width to fit icons and text and onDraw centres the icon and text
 * pair. setCheckedSilently swaps the stored listener out and back in to change the state without a
 * callback.
 */
package in.peltatia.elements;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;

import in.peltatia.b.ThemeColors;
import in.peltatia.oort.StyleableAttributeIds;
import in.peltatia.ui.custom.DisplayUtils;

import java.util.HashMap;
import java.util.Map;

public class SegmentedControlButton extends CheckBox {
	/**
	 * Allocated in loadAttributes and filled by onMeasure, which reaches it only when icons were
	 * loaded there.
	 */
	Rect textBounds;

	/**
	 * Static and shared by all instances, keyed by font asset path, so each asset is loaded once.
	 */
	private static Map typefaceCache;

	private int primaryColor;
	private int secondaryColor;

	/**
	 * Text x position when there are no icons; set in onSizeChanged.
	 */
	private float centerX;
	private boolean showIndicator = false;

	Bitmap uncheckedIcon;
	Bitmap checkedIcon;

	public SegmentedControlButton(Context context) {
		super(context);
	}

	public SegmentedControlButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadAttributes(context, attrs);
	}

	public SegmentedControlButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		loadAttributes(context, attrs);
	}

	private void loadAttributes(Context context, AttributeSet attrs) {

		this.primaryColor = ThemeColors.segmentCheckedColor;
		this.secondaryColor = ThemeColors.segmentUncheckedColor;

		textBounds = new Rect();

		if (typefaceCache == null) {
			typefaceCache = new HashMap();
		}

		// Skips attribute loading when rendered in the layout editor.
		if (!this.isInEditMode()) {

			// read font and icon attributes
			TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttributeIds.typefaceView);
			if (a != null) {

				// Indices 0, 1 and 2 follow the order of the attribute ids in
				// StyleableAttributeIds.typefaceView: font, unchecked icon, checked icon.
				String fontAssetName = a.getString(0);
				if (fontAssetName != null) {
					Typeface typeface;
					if (typefaceCache.containsKey(fontAssetName)) {
						typeface = (Typeface) typefaceCache.get(fontAssetName);
					} else {
						typeface = Typeface.createFromAsset(context.getAssets(), fontAssetName);
						typefaceCache.put(fontAssetName, typeface);
					}
					setTypeface(typeface);
				}

				// A missing drawable or one that is not a BitmapDrawable throws here; both icons
				// are then cleared, so afterwards they are either both set or both null.
				try {
					this.uncheckedIcon = ((BitmapDrawable) a.getDrawable(1)).getBitmap();
					this.checkedIcon = ((BitmapDrawable) a.getDrawable(2)).getBitmap();
				} catch (Exception e) {
					this.uncheckedIcon = null;
					this.checkedIcon = null;
				}

				// The TypedArray must be recycled after use.
				a.recycle();
			}
		}
	}

	private void drawIndicator(Canvas canvas, int color) {

		// A right triangle in the top-right corner with legs half the height, inset 4 px; e.g. 100
		// by 40 gives points (80,4), (96,4) and (96,20).
		int triangleSideSize = this.getHeight() / 2;
		Paint triangle = new Paint();
		triangle.setColor(color);
		triangle.setStyle(Paint.Style.FILL);
		Path fillPath = new Path();
		int padding = 4;

		fillPath.moveTo(getWidth() - triangleSideSize, padding);
		fillPath.lineTo(getWidth() - padding, padding);
		fillPath.lineTo(getWidth() - padding, triangleSideSize);
		fillPath.close();

		canvas.drawPath(fillPath, triangle);
	}

	@Override
	synchronized protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// override measure pipeline
		int width = View.MeasureSpec.getSize(widthMeasureSpec);
		int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);

		// if the button has no icons revert to default behaviour
		if (this.uncheckedIcon == null) {

			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		// --

		// widest icon, reserved on both sides of the text
		int iconsWidth = Math.max(this.uncheckedIcon != null ? this.uncheckedIcon.getWidth() : 0, this.checkedIcon != null ? this.checkedIcon.getWidth() : 0);
		// The widest icon is reserved once on each side of the text.
		iconsWidth *= 2;

		// region compute again the drawing size
		Paint tempPaint = new Paint();
		tempPaint.setAntiAlias(true);
		tempPaint.setTextSize(this.getTextSize());
		tempPaint.setTypeface(this.getTypeface());
		tempPaint.getTextBounds(this.getText().toString(), 0, this.getText().length(), this.textBounds);
		// endregion

		int contentWidth = iconsWidth + textBounds.width() + DisplayUtils.dpToPx(getContext(), 14);

		// get size:
		if (widthMode == View.MeasureSpec.EXACTLY) {
			contentWidth = width;
		} else if (widthMode == View.MeasureSpec.AT_MOST) {
			contentWidth = Math.min(contentWidth, width);
		}

		// override with new calculated size
		setMeasuredDimension(contentWidth, View.MeasureSpec.getSize(heightMeasureSpec));
	}

	@Override
	public void onDraw(Canvas canvas) {
		String text = this.getText().toString();

		Paint drawPaint = new Paint();
		Paint strokePaint = new Paint();

		drawPaint.setAntiAlias(true);
		drawPaint.setTypeface(this.getTypeface());
		strokePaint.setAntiAlias(true);
		strokePaint.setStrokeWidth(DisplayUtils.dpToPx(getContext(), 1));
		drawPaint.setTextSize(this.getTextSize());

		float textWidth = drawPaint.measureText(text);

		float textHeight = drawPaint.getTextSize();

		float originalCenterX = getWidth() / 2;
		// Baseline a quarter of the text size below the vertical centre; e.g. height 40 and text
		// size 16 give 24.
		float normalYPosition = (getHeight() / 2) + (textHeight / 4);

		float textXPosition = 0;

		// Without icons the text is centred on centerX; with icons it stays left aligned and its x
		// is set after the icon is drawn.
		if (this.uncheckedIcon == null) {
			drawPaint.setTextAlign(Paint.Align.CENTER);
			textXPosition = centerX;

			if (this.uncheckedIcon != null) {
				textXPosition += this.uncheckedIcon.getWidth() / 2;
			}

		}

		if (isChecked()) {
			int checkedIconWidth = checkedIcon != null ? checkedIcon.getWidth() : 0;
			GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{primaryColor, primaryColor});
			drawable.setBounds(0, 0, checkedIconWidth + getWidth(), getHeight());
			drawable.draw(canvas);

			// draw text in contrast color
			drawPaint.setColor(secondaryColor);
			strokePaint.setColor(primaryColor);


			strokePaint.setStyle(Paint.Style.STROKE);

			if (this.showIndicator)
				this.drawIndicator(canvas, secondaryColor);

			// draw icon
			if (checkedIcon != null) {
				// Centres the icon and text together; e.g. width 200, text 80 and icon 24 give 48,
				// and the text then starts 3 dp after the icon.
				float iconPos = (getWidth() - (textWidth + checkedIcon.getWidth())) / 2;
				int top = (getHeight() - uncheckedIcon.getHeight()) / 2;
				canvas.drawBitmap(this.checkedIcon, iconPos, top, strokePaint);

				textXPosition = iconPos + checkedIcon.getWidth();
				textXPosition += DisplayUtils.dpToPx(getContext(), 3);
			}

		} else {
			int uncheckedIconWidth = uncheckedIcon != null ? uncheckedIcon.getWidth() : 0;
			GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{secondaryColor, secondaryColor});
			drawable.setBounds(0, 0, uncheckedIconWidth + getWidth(), getHeight());
			drawable.draw(canvas);

			// draw text in contrast color
			drawPaint.setColor(primaryColor);
			strokePaint.setColor(primaryColor);

			strokePaint.setStyle(Paint.Style.STROKE);

			if (this.showIndicator)
				this.drawIndicator(canvas, this.primaryColor);

			// draw icon
			if (this.uncheckedIcon != null) {
				float iconPos = (getWidth() - (textWidth + checkedIcon.getWidth())) / 2;
				int top = (getHeight() - this.uncheckedIcon.getHeight()) / 2;
				canvas.drawBitmap(this.uncheckedIcon, iconPos, top, strokePaint);

				textXPosition = iconPos + checkedIcon.getWidth();
				textXPosition += DisplayUtils.dpToPx(getContext(), 3);
			}

		}

		// draws text (over bitmap and color fill)
		drawPaint.setTypeface(this.getTypeface());
		canvas.drawText(text, textXPosition, normalYPosition, drawPaint);

		// A 1 dp stroke along the view's bounds, drawn last so it sits over the fill and text.
		Rect strokeRect = new Rect(0, 0, getWidth(), getHeight());
		canvas.drawRect(strokeRect, strokePaint);
	}


	@Override
	protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
		this.centerX = width * 0.5f;
		super.onSizeChanged(width, height, oldWidth, oldHeight);
	}

	// SPECIFIC PUBLIC

	public final void setColors(int primary, int secondary) {
		// Replaces the theme colours loaded at construction.
		this.primaryColor = primary;
		this.secondaryColor = secondary;
		invalidate();
	}


	public final void setShowIndicator(boolean show) {
		if (this.showIndicator != show) {
			this.showIndicator = show;
			invalidate();
		}
	}

	/**
	 * Kept so setCheckedSilently can restore the listener after detaching it.
	 */
	private OnCheckedChangeListener checkedChangeListener;

	@Override
	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		checkedChangeListener = listener;
		super.setOnCheckedChangeListener(listener);
	}

	/** Sets the checked state without telling the listener. */
	public final void setCheckedSilently(boolean checked) {
		// Detaching first means setChecked finds no listener to notify; the stored one is then
		// attached again.
		super.setOnCheckedChangeListener(null);
		setChecked(checked);
		super.setOnCheckedChangeListener(checkedChangeListener);
	}
}
