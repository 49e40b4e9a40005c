// Stand-in for AChartEngine's org.achartengine.renderer.XYSeriesRenderer: colour, point style and line width of one series.
package org.achartengine.renderer;

import android.graphics.Color;

import org.achartengine.chart.PointStyle;

public class XYSeriesRenderer {

	int color = Color.BLUE;
	/**
	 * This is null until set, so no points are drawn, unlike AChartEngine, which defaults to
	 * POINT.
	 */
	PointStyle pointStyle;
	float lineWidth = 1;

	public void setColor(int color) {
		this.color = color;
	}

	public void setPointStyle(PointStyle style) {
		this.pointStyle = style;
	}

	public void setLineWidth(float width) {
		this.lineWidth = width;
	}

	public int getColor() {
		return color;
	}

	public PointStyle getPointStyle() {
		return pointStyle;
	}

	public float getLineWidth() {
		return lineWidth;
	}
}
