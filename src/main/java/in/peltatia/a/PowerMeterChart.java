/*
 * Builds a single-series power chart and keeps it live. The constructor wraps each non-empty array
 * as the only list element, which is the shape buildDataset reads. getView scans both arrays for
 * their extremes and sets the axis ranges and label format from them. It also keeps the renderer
 * and view that update later changes, so getView must run before update.
 */
package in.peltatia.a;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;

import in.peltatia.b.ThemeColors;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public final class PowerMeterChart extends AbstractChart{
	/**
	 * Each holds one array at index 0, or is null after a null or empty constructor argument until
	 * getView makes it an empty list.
	 */
	List values;
	List times;
	private GraphicalView view;
	private XYMultipleSeriesRenderer renderer;
	private double minValue;
	private double maxValue;
	private long maxTime;
	private long minTime;

	public PowerMeterChart() {}
	
	public PowerMeterChart(Double[] percentDataPoints, Date[] timeStampDataPoints){
		if (percentDataPoints != null && percentDataPoints.length > 0) {
			values = new ArrayList();
			values.add(percentDataPoints);
		}
		if (timeStampDataPoints != null && timeStampDataPoints.length > 0) {
			times = new ArrayList();
			times.add(timeStampDataPoints);
		}				
	}

	@Override
	public final GraphicalView getView(Context context, String chartTitle, int[] margins) {
		// With no data these stay 0, so the x range falls back to now and the y range to 0.
		maxTime = 0;
		maxValue = 0;
		minTime = 0;
		minValue = 0;
		
		
		String[] titles = new String[] { "Power Meter" };		
		if (times == null){
			times = new ArrayList();		
		}else{
			// max
			maxTime = ((Date[]) times.get(0)) [0].getTime(); 
			// min
			minTime = ((Date[]) times.get(0))[0].getTime(); 
			
			// The else-if is enough because a time above the max cannot also be below the min;
			// times 5, 3, 9 give min 3 and max 9.
			for (int i=1; i< ((Date[]) times.get(0)).length; i++){
				long time =  ((Date[]) times.get(0))[i].getTime();
				if (time>maxTime){
					maxTime=time;
				}else if (time<minTime){
					minTime=time;
				}
			}
		}
		if(values == null){
			values = new ArrayList();
		}else{
			// max
			maxValue = ((Double[]) values.get(0)) [0].doubleValue(); 
			// min
			minValue = ((Double[]) values.get(0))[0].doubleValue(); 
			for (int i=1; i< ( (Double[]) values.get(0)).length; i++){
				double val =  ((Double[]) values.get(0))[i].doubleValue();
				if (val>maxValue){
					maxValue=val;
				}else if (val<minValue){
					minValue=val;
				}
			}
			
		}
		renderer = buildRenderer(new int[] { Color.BLACK },
				new PointStyle[] { PointStyle.POINT });
		int seriesCount = renderer.getSeriesRendererCount();
		for (int i = 0; i < seriesCount; i++) {
			((XYSeriesRenderer) renderer.getSeriesRendererAt(i)).setLineWidth(5.0F);
			((XYSeriesRenderer) renderer.getSeriesRendererAt(i)).setColor(ThemeColors.graphLineColor);
		}
		Date now = new Date();
		renderer.setChartTitle("");
		renderer.setXTitle("");
		renderer.setYTitle(chartTitle);
		// Equal extremes, which includes having no data, give the range from now to now plus one
		// minute.
		renderer.setXAxisMin(minTime==maxTime?now.getTime():minTime);
		renderer.setXAxisMax(maxTime==minTime?now.getTime()+60*1000:maxTime);
		renderer.setYAxisMin(minValue);
		// Adds 30 percent headroom above the largest value: a max of 50 gives a top of 65.
		renderer.setYAxisMax(maxValue+(maxValue*0.3));
		renderer.setAxesColor(Color.BLACK);
		renderer.setLabelsColor(Color.BLACK);
		renderer.setYLabelsColor(0, Color.BLACK);
		renderer.setXLabelsColor(Color.BLACK);
		renderer.setXLabels(10);	
		renderer.setYLabels(10);	

		renderer.setXLabelsAlign(Paint.Align.CENTER);
		renderer.setYLabelsAlign(Paint.Align.RIGHT);
		// Margins given by the caller (top, left, bottom, right) replace the defaults.
		if (margins == null) {
			renderer.setMargins(new int[] { 20, 50, 10, 30 });
		} else {
			renderer.setMargins(margins);
		}
		renderer.setApplyBackgroundColor(true);
		renderer.g();
		renderer.setBackgroundColor(Color.WHITE);
		renderer.setMarginsColor(Color.WHITE);
		DecimalFormat format = new DecimalFormat();
		format.setMinimumFractionDigits(0);
		format.setMaximumFractionDigits(5);
		renderer.setYLabelFormat(format);
		renderer.setXLabels(6);
		renderer.v();
		long duration = maxTime - minTime;
		String dateFormat = "HH:mm:ss";
		// The 1000L keeps the products from overflowing int; the one-year limit alone is
		// 31,104,000,000 ms.
		if(duration> 1000L * 60 * 60 * 24 * 30 * 12){
			dateFormat = "yy-MM-dd";
		}else if(duration> 1000L * 60 * 60 * 24 * 30){
			dateFormat = "MM-dd HH:mm";
		}else if(duration> 1000L * 60 * 60 * 24){
			dateFormat = "dd HH:mm";
		}else if(duration> 1000L * 60 * 60){
			dateFormat = "MM-dd HH:mm";
		}
		view = FrameRenderer.createView(context, buildDataset(titles, times, values), renderer,
				dateFormat);
		
		view.setBackgroundColor(ThemeColors.backgroundColor);
		return view;
	}

	@Override
	public final void update(double percentPower){
		Date now = new Date();
		appendValue(percentPower);
		// The x range ends one second past now; minTime becomes now on the first update after a
		// getView that found no times.
		renderer.setXAxisMax((double)now.getTime() + 1000l);
		if (minTime==0){
			minTime = now.getTime();
		}		
		renderer.setXAxisMin(minTime);
		
		// A new maximum raises the top with the same 30 percent headroom; a new minimum is checked
		// only when the value is not a new maximum.
		if (maxValue<percentPower){
			maxValue = percentPower;
		    double yMax = maxValue+(maxValue*0.3);
		    renderer.setYAxisMax(yMax);
		}else{
			if (minValue>percentPower){
				minValue = percentPower;
				renderer.setYAxisMin(minValue);
			}
		}		
		renderer.setXLabels(6);
		view.repaint();
	}

}
