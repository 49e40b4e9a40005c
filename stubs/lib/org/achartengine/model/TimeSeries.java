// Stand-in for AChartEngine's time series, org.achartengine.model.TimeSeries: a titled list of
// (x, y) points, x in epoch milliseconds.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TimeSeries {

	private final String title;
	private final List<double[]> points = new ArrayList<double[]>();

	public TimeSeries(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public synchronized void add(Date x, double y) {
		add((double) x.getTime(), y);
	}

	public synchronized void add(double x, double y) {
		points.add(new double[] { x, y });
	}

	/** A copy of the points, each {x, y}. */
	public synchronized List<double[]> getPoints() {
		return new ArrayList<double[]>(points);
	}
}
