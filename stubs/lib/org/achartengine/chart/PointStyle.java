// Stand-in for AChartEngine's point style enum, org.achartengine.chart.PointStyle.
package org.achartengine.chart;

/**
 * Only POINT exists here; AChartEngine also has X, CIRCLE, TRIANGLE, SQUARE and DIAMOND.
 */
public enum PointStyle {
	POINT
}
