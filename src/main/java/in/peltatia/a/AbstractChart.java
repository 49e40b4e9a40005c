package in.peltatia.a;

import java.util.Date;
import java.util.List;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Abstract class for all chart classes.
 * 
 */
public abstract class AbstractChart implements Chart {

	/**
	 * The dataset used internally.
	 */
	private XYMultipleSeriesDataset dataset;

	/**
	 * The builder of the renderer containing all the customization methods.
	 * 
	 * @param colors
	 *            the colors of the series
	 * @param styles
	 *            the styles of the series
	 * @return the renderer
	 */
	protected static XYMultipleSeriesRenderer buildRenderer(int[] colors, PointStyle[] styles) {
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		renderer.setAxisTitleTextSize(16.0F);
		renderer.c();
		renderer.setLabelsTextSize(15.0F);
		renderer.B();
		renderer.setPointSize(5.0F);
		// The four margins are passed as one array; FrameRenderer reads index 0 as top, 1 as left
		// and 2 as bottom.
		int[] margins = { 20, 30, 15, 20 };
		renderer.setMargins(margins);
		// The loop runs only for index 0, so only the first color and style are used, and both
		// arrays need at least one element.
		for (int i = 0; i <= 0; i++) {
			XYSeriesRenderer r = new XYSeriesRenderer();
			r.setColor(colors[i]);
			r.setPointStyle(styles[i]);
			renderer.addSeriesRenderer(r);
		}
		return renderer;
	}

	/**
	 * Builds the dataset from the values
	 * 
	 * @param titles
	 *            the titles
	 * @param xValues
	 *            the x values for each dataset
	 * @param yValues
	 *            the y values for each dataset
	 * @return the dataset
	 */
	protected final XYMultipleSeriesDataset buildDataset(String[] titles,
			List xValues, List yValues) {
		dataset = new XYMultipleSeriesDataset();
		// Only the first title is used, so the dataset always holds one series.
		for (int i = 0; i <= 0; i++) {
			TimeSeries series = new TimeSeries(titles[i]);
			// With null or empty x or y values the series is added with no points.
			if (xValues != null && xValues.size()>0 && yValues != null && yValues.size()>0){
			 Date[] xV = ((Date[]) xValues.get(i));
			 Double[] yV = ((Double[]) yValues.get(i));
			 // The length comes from the x array, so the y array must be at least as long.
			 int seriesLength = xV.length;
			 for (int k = 0; k < seriesLength; k++) {				 
					series.add(xV[k], yV[k].doubleValue());				 
			 }
			}
			dataset.addSeries(series);
		}
		return dataset;
	}
	
	protected final void appendValue(double value){
		// This does nothing until buildDataset has added a series; before that the field is null
		// and the call would throw.
		if (dataset.getSeriesCount()>0){
			// The x value is the current time in milliseconds, which matches the Date x values of
			// the series.
			double timeValue = new Date().getTime();			
			dataset.getSeriesAt(0).add(timeValue, value);
		}
	}

}
