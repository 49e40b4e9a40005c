// Stand-in for AChartEngine's time chart, org.achartengine.chart.TimeChart: draws the dataset's
// series as lines and points over epoch-millisecond x values, with left and bottom axes, date
// labels along x, number labels along y and the y title.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class TimeChart {

	protected XYMultipleSeriesDataset mDataset;
	protected XYMultipleSeriesRenderer mRenderer;
	/**
	 * The format is fixed unless it is set, unlike AChartEngine, which chooses a date format from
	 * the span of the x range when none is set.
	 */
	private String dateFormat = "HH:mm:ss";

	public TimeChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		this.mDataset = dataset;
		this.mRenderer = renderer;
	}

	public void setDateFormat(String format) {
		dateFormat = format;
	}

	/** No legend is drawn, so this is the height of the x labels plus the extra. */
	protected int getLegendSize(XYMultipleSeriesRenderer renderer, int defaultHeight, float extraHeight) {
		return (int) (renderer.labelsTextSize * 4 / 3 + extraHeight);
	}

	public void draw(Canvas canvas, int x, int y, int w, int h, Paint paint) {
		XYMultipleSeriesRenderer r = mRenderer;
		int[] m = r.getMargins();
		int left = x + m[1];
		int top = y + m[0];
		int right = x + w - m[3];
		int bottom = y + h - m[2] - getLegendSize(r, h / 5, r.getAxisTitleTextSize());
		paint.setStyle(Paint.Style.FILL);
		if (r.applyBackgroundColor) {
			paint.setColor(r.marginsColor);
			canvas.drawRect(x, y, x + w, y + h, paint);
			paint.setColor(r.backgroundColor);
			canvas.drawRect(left, top, right, bottom, paint);
		}
		paint.setStrokeWidth(1);
		paint.setColor(r.axesColor);
		canvas.drawLine(left, top, left, bottom, paint);
		canvas.drawLine(left, bottom, right, bottom, paint);

		// Both ranges come only from the renderer, whose bounds start at 0, unlike AChartEngine,
		// which fits any bound that was not set to the series data.
		double xSpan = r.xMax == r.xMin ? 1 : r.xMax - r.xMin;
		double ySpan = r.yMax == r.yMin ? 1 : r.yMax - r.yMin;
		for (int s = 0; s < mDataset.getSeriesCount() && s < r.getSeriesRendererCount(); s++) {
			XYSeriesRenderer sr = r.getSeriesRendererAt(s);
			paint.setColor(sr.getColor());
			paint.setStrokeWidth(sr.getLineWidth());
			float lastX = 0, lastY = 0;
			List<double[]> points = mDataset.getSeriesAt(s).getPoints();
			for (int i = 0; i < points.size(); i++) {
				float px = (float) (left + (points.get(i)[0] - r.xMin) / xSpan * (right - left));
				float py = (float) (bottom - (points.get(i)[1] - r.yMin) / ySpan * (bottom - top));
				if (i > 0) {
					canvas.drawLine(lastX, lastY, px, py, paint);
				}
				if (sr.getPointStyle() == PointStyle.POINT) {
					canvas.drawCircle(px, py, r.pointSize / 2, paint);
				}
				lastX = px;
				lastY = py;
			}
		}

		paint.setStrokeWidth(1);
		paint.setTextSize(r.labelsTextSize);
		paint.setColor(r.xLabelsColor);
		paint.setTextAlign(r.xLabelsAlign);
		SimpleDateFormat dates = new SimpleDateFormat(dateFormat);
		for (int i = 0; i < r.xLabels; i++) {
			double fraction = r.xLabels > 1 ? (double) i / (r.xLabels - 1) : 0;
			String label = dates.format(new Date((long) (r.xMin + fraction * (r.xMax - r.xMin))));
			canvas.drawText(label, (float) (left + fraction * (right - left)),
					bottom + r.labelsTextSize * 4 / 3, paint);
		}
		paint.setColor(r.yLabelsColor);
		paint.setTextAlign(r.yLabelsAlign);
		NumberFormat numbers = r.yLabelFormat != null ? r.yLabelFormat : NumberFormat.getInstance();
		for (int i = 0; i < r.yLabels; i++) {
			double fraction = r.yLabels > 1 ? (double) i / (r.yLabels - 1) : 0;
			String label = numbers.format(r.yMin + fraction * (r.yMax - r.yMin));
			canvas.drawText(label, left - 4, (float) (bottom - fraction * (bottom - top)) + r.labelsTextSize / 3, paint);
		}

		paint.setColor(r.labelsColor);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(r.axisTitleTextSize);
		if (r.yTitle != null && r.yTitle.length() > 0) {
			canvas.save();
			canvas.rotate(-90, x + r.axisTitleTextSize, (top + bottom) / 2);
			canvas.drawText(r.yTitle, x + r.axisTitleTextSize, (top + bottom) / 2, paint);
			canvas.restore();
		}
		if (r.xTitle != null && r.xTitle.length() > 0) {
			canvas.drawText(r.xTitle, (left + right) / 2, y + h - m[2] / 2, paint);
		}
		if (r.chartTitle != null && r.chartTitle.length() > 0) {
			canvas.drawText(r.chartTitle, x + w / 2, y + r.axisTitleTextSize, paint);
		}
	}
}
