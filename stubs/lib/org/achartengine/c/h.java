// Stand-in for AChartEngine's org.achartengine.renderer.XYSeriesRenderer, under the name the app
// calls: colour, point style and line width of one series.
package org.achartengine.c;

import android.graphics.Color;

import org.achartengine.a.p;

public class h {

	int color = Color.BLUE;
	p pointStyle;
	float lineWidth = 1;

	/** setColor */
	public void a(int color) {
		this.color = color;
	}

	/** setPointStyle */
	public void a(p style) {
		this.pointStyle = style;
	}

	/** setLineWidth */
	public void a(float width) {
		this.lineWidth = width;
	}

	public int getColor() {
		return color;
	}

	public p getPointStyle() {
		return pointStyle;
	}

	public float getLineWidth() {
		return lineWidth;
	}
}
