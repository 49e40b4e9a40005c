// Stand-in for AChartEngine's time series (org.achartengine.model.TimeSeries), under the name
// the app calls: a titled list of (x, y) points, x in epoch milliseconds.
package org.achartengine.b;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class f {

	private final String title;
	private final List<double[]> points = new ArrayList<double[]>();

	public f(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	/** add(Date, double) */
	public synchronized void a(Date x, double y) {
		a((double) x.getTime(), y);
	}

	/** add(double, double) */
	public synchronized void a(double x, double y) {
		points.add(new double[] { x, y });
	}

	/** A copy of the points, each {x, y}. */
	public synchronized List<double[]> getPoints() {
		return new ArrayList<double[]>(points);
	}
}
