/*
 * Draws five concentric arcs that fan upward from the bottom centre of the view, each sweeping 90
 * degrees from 225, and colours them by a level. Arc rectangles and stroke widths are worked out
 * from the view's size on the first draw and then reused; setLevel only recolours the paints and
 * asks for a redraw.
 */
package in.peltatia.elements;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import in.peltatia.b.ThemeColors;

public class BeaconRange extends View {

	private Paint[] strokePaints;
	private RectF[] arcBounds;

	private final boolean active = false;

	public BeaconRange(Context context) {
		super(context);

		arcBounds = null;

		strokePaints = new Paint[5];

		for (int n = 0; n < 5; n++) {
			Paint paint = new Paint();
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(Color.rgb(255, 255, 255));
			paint.setAntiAlias(true);
			paint.setStrokeCap(Paint.Cap.BUTT);

			strokePaints[n] = paint;
		}
	}


	@Override
	protected void onDraw(Canvas canvas) {

		// The bounds are built only once, so a size change after the first draw keeps the first
		// geometry.
		if (arcBounds == null) {
			float density = this.getContext().getResources().getDisplayMetrics().density; //160 dpi with density == 1
			float contentWidth = getWidth();
			float contentHeight = getHeight();

			arcBounds = new RectF[5];

			for (int n = 0; n < 5; n++) {
				// Each arc sits further in than the last and is thinner by one density unit; e.g.
				// width 200 at density 2 gives total 113.1, arc 0 radius 113.1 with stroke 11.3,
				// arc 1 radius 92.5 with stroke 9.3.
				float total = (float) ((0.8f * contentWidth / 2f) * Math.sqrt(2));
				float segment = total / 5f;
				float strokeWidth = (segment / 2f) - (n * density);

				float radius = total - n * ((segment / 2f) + strokeWidth);

				strokePaints[n].setStrokeWidth(strokeWidth);

				RectF bounds = new RectF(contentWidth / 2f - radius, contentHeight - radius, contentWidth / 2f + radius, contentHeight + radius);
				arcBounds[n] = bounds;
			}
		}

		for (int n = 0; n < 5; n++) {
			canvas.drawArc(arcBounds[n], 225, 90, false, strokePaints[n]);
		}
	}

	public final void setLevel(int level) {
		for (int n = 0; n < 5; n++) {
			// Counts from the innermost arc (index 4) outward, so level 2 colours arcs 4 and 3
			// with the text colour and the rest with the on colour; level 0 or less colours none,
			// 5 or more all.
			Paint paint = strokePaints[5 - n - 1];
			if (n < level) {
				paint.setColor(ThemeColors.textColor);
			} else {
				paint.setColor(ThemeColors.deviceOnColor);
			}

			invalidate();
		}
	}
}
