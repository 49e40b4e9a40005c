// Stand-in for AChartEngine's org.achartengine.renderer.XYMultipleSeriesRenderer, under the
// names the app calls. The chart (org.achartengine.a.v) reads the public fields. The no-argument
// calls c(), B(), g() and v() had their argument folded away in the obfuscated build, so they set
// nothing.
package org.achartengine.c;

import android.graphics.Color;
import android.graphics.Paint;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class f {

	public String chartTitle = "";
	public String xTitle = "";
	public String yTitle = "";
	public float axisTitleTextSize = 12;
	public float labelsTextSize = 10;
	public float pointSize = 3;
	public int[] margins = { 20, 30, 10, 20 };
	public double xMin, xMax, yMin, yMax;
	public int axesColor = Color.LTGRAY;
	public int labelsColor = Color.LTGRAY;
	public int xLabelsColor = Color.LTGRAY;
	public int yLabelsColor = Color.LTGRAY;
	public int xLabels = 5;
	public int yLabels = 5;
	public Paint.Align xLabelsAlign = Paint.Align.CENTER;
	public Paint.Align yLabelsAlign = Paint.Align.CENTER;
	public boolean applyBackgroundColor;
	public int backgroundColor = Color.BLACK;
	public int marginsColor = Color.BLACK;
	public NumberFormat yLabelFormat;
	private final List<h> renderers = new ArrayList<h>();

	public void c() {}
	public void B() {}
	public void g() {}
	public void v() {}

	/** addSeriesRenderer */
	public void a(h renderer) { renderers.add(renderer); }
	/** getSeriesRendererCount */
	public int d() { return renderers.size(); }
	/** getSeriesRendererAt */
	public h a(int index) { return renderers.get(index); }

	/** setAxisTitleTextSize */
	public void d(float size) { axisTitleTextSize = size; }
	/** getAxisTitleTextSize */
	public float Y() { return axisTitleTextSize; }
	/** setLabelsTextSize */
	public void a(float size) { labelsTextSize = size; }
	/** setPointSize */
	public void e(float size) { pointSize = size; }
	/** setMargins: top, left, bottom, right */
	public void a(int[] margins) { this.margins = margins; }
	/** getMargins */
	public int[] Q() { return margins; }

	/** setChartTitle */
	public void a(String title) { chartTitle = title; }
	/** setXTitle */
	public void c(String title) { xTitle = title; }
	/** setYTitle */
	public void d(String title) { yTitle = title; }

	/** setXAxisMin */
	public void a(double min) { xMin = min; }
	/** setXAxisMax */
	public void b(double max) { xMax = max; }
	/** setYAxisMin */
	public void c(double min) { yMin = min; }
	/** setYAxisMax */
	public void d(double max) { yMax = max; }

	/** setAxesColor */
	public void c(int color) { axesColor = color; }
	/** getAxesColor */
	public int h() { return axesColor; }
	/** setLabelsColor */
	public void w(int color) { labelsColor = color; }
	/** setYLabelsColor(scale, color) */
	public void b(int scale, int color) { yLabelsColor = color; }
	/** setXLabelsColor */
	public void d(int color) { xLabelsColor = color; }
	/** setXLabels */
	public void o(int count) { xLabels = count; }
	/** setYLabels */
	public void q(int count) { yLabels = count; }
	/** setXLabelsAlign */
	public void a(Paint.Align align) { xLabelsAlign = align; }
	/** setYLabelsAlign */
	public void b(Paint.Align align) { yLabelsAlign = align; }
	/** setApplyBackgroundColor */
	public void b(boolean apply) { applyBackgroundColor = apply; }
	/** setBackgroundColor */
	public void b(int color) { backgroundColor = color; }
	/** setMarginsColor */
	public void r(int color) { marginsColor = color; }
	/** setYLabelFormat */
	public void a(NumberFormat format) { yLabelFormat = format; }
}
