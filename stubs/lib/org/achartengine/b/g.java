// Stand-in for AChartEngine's org.achartengine.model.XYMultipleSeriesDataset, under the name the
// app calls: the list of series a chart draws.
package org.achartengine.b;

import java.util.ArrayList;
import java.util.List;

public class g {

	private final List<f> series = new ArrayList<f>();

	/** addSeries */
	public synchronized void a(f s) {
		series.add(s);
	}

	/** getSeriesCount */
	public synchronized int a() {
		return series.size();
	}

	/** getSeriesAt */
	public synchronized f a(int index) {
		return series.get(index);
	}
}
