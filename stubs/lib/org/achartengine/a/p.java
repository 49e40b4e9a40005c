// Stand-in for AChartEngine's point style enum (org.achartengine.chart.PointStyle), under the
// name the app calls.
package org.achartengine.a;

public enum p {
	POINT
}
