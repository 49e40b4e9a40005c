// Stand-in for AChartEngine's org.achartengine.GraphicalView (AChartEngine is served by no
// registry these machines reach; names as the app calls them): a View that draws its chart.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import org.achartengine.a.v;

public class GraphicalView extends View {

	private final v chart;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public GraphicalView(Context context, v chart) {
		super(context);
		this.chart = chart;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		chart.a(canvas, 0, 0, getWidth(), getHeight(), paint);
	}

	/** repaint(); may be called off the UI thread. */
	public void g() {
		postInvalidate();
	}
}
