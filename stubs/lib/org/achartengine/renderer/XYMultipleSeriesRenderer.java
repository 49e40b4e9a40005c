// Stand-in for AChartEngine's org.achartengine.renderer.XYMultipleSeriesRenderer. The chart
// (org.achartengine.chart.TimeChart) reads the public fields. The no-argument calls c(), B(), g()
// and v() had their argument folded away in the obfuscated build, so they keep its names and set
// nothing.
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesRenderer {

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
	private final List<XYSeriesRenderer> renderers = new ArrayList<XYSeriesRenderer>();

	public void c() {}
	public void B() {}
	public void g() {}
	public void v() {}

	public void addSeriesRenderer(XYSeriesRenderer renderer) { renderers.add(renderer); }
	public int getSeriesRendererCount() { return renderers.size(); }
	public XYSeriesRenderer getSeriesRendererAt(int index) { return renderers.get(index); }

	public void setAxisTitleTextSize(float size) { axisTitleTextSize = size; }
	public float getAxisTitleTextSize() { return axisTitleTextSize; }
	public void setLabelsTextSize(float size) { labelsTextSize = size; }
	public void setPointSize(float size) { pointSize = size; }
	/** Top, left, bottom, right. */
	public void setMargins(int[] margins) { this.margins = margins; }
	public int[] getMargins() { return margins; }

	public void setChartTitle(String title) { chartTitle = title; }
	public void setXTitle(String title) { xTitle = title; }
	public void setYTitle(String title) { yTitle = title; }

	public void setXAxisMin(double min) { xMin = min; }
	public void setXAxisMax(double max) { xMax = max; }
	public void setYAxisMin(double min) { yMin = min; }
	public void setYAxisMax(double max) { yMax = max; }

	public void setAxesColor(int color) { axesColor = color; }
	public int getAxesColor() { return axesColor; }
	public void setLabelsColor(int color) { labelsColor = color; }
	/**
	 * The scale argument is ignored and one colour serves all y labels, unlike AChartEngine, which
	 * keeps a y-label colour for each scale.
	 */
	public void setYLabelsColor(int scale, int color) { yLabelsColor = color; }
	public void setXLabelsColor(int color) { xLabelsColor = color; }
	public void setXLabels(int count) { xLabels = count; }
	public void setYLabels(int count) { yLabels = count; }
	public void setXLabelsAlign(Paint.Align align) { xLabelsAlign = align; }
	public void setYLabelsAlign(Paint.Align align) { yLabelsAlign = align; }
	public void setApplyBackgroundColor(boolean apply) { applyBackgroundColor = apply; }
	public void setBackgroundColor(int color) { backgroundColor = color; }
	public void setMarginsColor(int color) { marginsColor = color; }
	public void setYLabelFormat(NumberFormat format) { yLabelFormat = format; }
}
