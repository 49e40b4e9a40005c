/*
 * Adds an optional text bubble to the platform seek bar: a rounded frame, the label text and a
 * small outlined triangle, drawn at the thumb's horizontal position above the top padding edge.
 * The setters only store the flag and text; onDraw reads them after the base bar is drawn. init
 * builds the shape, paint, points and path once so each draw pass reuses them.
 */
package in.peltatia.ui.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class MySeekBar extends SeekBar {
	Boolean labelEnabled = false;

	public  final void setLabelEnabled(Boolean enabled) {
		labelEnabled = enabled;
	}

	public  final void setLabel(String text) {
		label = text;
	}

	String label = "";
	private RectF insets;
    private float[] outerRadii;
    private float[] innerRadii;
	private ShapeDrawable background;
	private Rect textBounds;
	private Paint textPaint;
	private Point arrowLeft;
	private Point arrowRight;
	private Point arrowTip;
	private Path arrowPath;

	public MySeekBar(final Context context) {
		super(context);
		init();
	}

	public MySeekBar(final Context context, final AttributeSet attrs,
					 final int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public MySeekBar(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// With 2px insets on every side, the shape is a frame 2px thick whose outer corners use
		// radius 12 and inner corners radius 9.
		insets = new RectF(2, 2, 2, 2);
        outerRadii = new float[]{12f, 12f, 12f, 12f, 12f, 12f, 12f, 12f};
        innerRadii = new float[]{9f, 9f, 9f, 9f, 9f, 9f, 9f, 9f};
		background = new ShapeDrawable(new RoundRectShape(outerRadii, insets, innerRadii));
        textBounds = new Rect();
		textPaint = new Paint(Color.BLACK);
		arrowLeft = new Point();
		arrowRight = new Point();
		arrowTip = new Point();
		arrowPath = new Path();
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);
		if (labelEnabled) {
			int textWidth, textHeight;
			int boxHeight, base;
			int triangleHeight;
			int center, top, bottom;
			int left, right;
			float fontSize;
			String text = label;
			// setup the bg sizes
			top = getPaddingTop();
			// The result is the height budget for the bubble, split ten twelfths to the box and
			// two twelfths to the arrow; for example 120 gives a box of 100 and an arrow of 20.
			bottom =
					getHeight() - (getThumb().getBounds().height() / 2) -
							getPaddingBottom() - (getThumb().getBounds().centerY());
			// This equals the thumb bounds' left edge plus the left padding.
			center = getThumb().getBounds().centerX() + getPaddingLeft() -
					getThumb().getBounds().width() / 2;

			// the label box takes ten twelfths of the space, the arrow two twelfths
			boxHeight = (bottom * 10) / 12;
			triangleHeight = (bottom * 2) / 12;
			// The box ends triangleHeight above the top padding, leaving that gap for the arrow.
			base = top - triangleHeight;

			// measure a sample text at size 50 and scale the font from its height
			textPaint.setTextSize(50);
			textPaint.getTextBounds("00,00 hm", 0, 8, textBounds);
			// Integer division of boxHeight * 20 by the sample's height at size 50 makes text
			// about 0.4 of the box height; for example a box of 100 and a sample height of 36 give
			// 10000 / 180 = 55.
			fontSize = (float) Math.floor(boxHeight * 100 / (textBounds.height() * 5));
			textPaint.setTextSize(fontSize);
			textPaint.getTextBounds(label, 0, text.length(), textBounds);
			// now get the size of the text
			textHeight = textBounds.height();
			textWidth = textBounds.width();
			// The baseline sits half the text height below the box's vertical middle, which
			// roughly centres the text.
			canvas.drawText(
					label,
					(center - textWidth / 2),
					textHeight / 2 + (base - boxHeight / 2),
					textPaint);
			int bgPadding = 40;

			// The box is 40px wider than the text and centred on center; text 60px wide gives
			// center - 50 to center + 50.
			left = center - (textWidth + bgPadding) / 2;
			right = (textWidth + bgPadding) / 2 + center;

			background.setBounds(left, base - boxHeight, right, base);
			background.getPaint().setColor(Color.BLACK);
			// draw the bg and arrow
			background.draw(canvas);
			Paint trianglePaint = new Paint();
			trianglePaint.setStrokeWidth(2);
			trianglePaint.setColor(Color.BLACK);
			trianglePaint.setStyle(Paint.Style.STROKE);
			trianglePaint.setAntiAlias(true);
			// The two base corners sit one pixel above the box bottom and the tip touches the top
			// padding, so the triangle points down.
			arrowLeft.set(center - (triangleHeight / 2), top - 1
					- triangleHeight);
			arrowRight.set(center + (triangleHeight / 2), top - 1
					- triangleHeight);
			arrowTip.set(center, top);

			arrowPath.reset();
			arrowPath.moveTo(arrowLeft.x, arrowLeft.y);
			arrowPath.lineTo(arrowRight.x, arrowRight.y);
			arrowPath.lineTo(arrowTip.x, arrowTip.y);
			arrowPath.close();

			canvas.drawPath(arrowPath, trianglePaint);
			// draw a white line to cover the edge of the drawing
			Path whitePath = new Path();
			// This line runs along the triangle's base, pulled in by one pixel at each end.
			whitePath.moveTo(arrowLeft.x + 1, arrowLeft.y);
			whitePath.lineTo(arrowRight.x - 1, arrowRight.y);
			whitePath.close();
			Paint whitePaint = new Paint();
			whitePaint.setColor(Color.WHITE);
			whitePaint.setStrokeWidth(2);
			whitePaint.setStyle(Paint.Style.STROKE);
			whitePaint.setAntiAlias(true);
			canvas.drawPath(whitePath, whitePaint);
		}
	}
}
