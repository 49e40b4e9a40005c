/*
 * Time chart that, after the library has drawn its plot, adds the top and right edges of a frame
 * so the plot area is boxed on all four sides together with the axes. The constructor is private,
 * so createView is the only way to get one. createView sets the x label date format and wraps the
 * chart in a GraphicalView for display.
 */
package in.peltatia.a;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import org.achartengine.GraphicalView;
import org.achartengine.chart.TimeChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public final class FrameRenderer extends TimeChart{
	private FrameRenderer(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        super(dataset, renderer);
    }

    @Override
    public final void draw(Canvas canvas, int x, int y, int w,
    		int h, Paint p) {
		super.draw(canvas, x, y, w, h, p);
        int bottom = y + h;
		int[] margins = mRenderer.getMargins();
        int frameX1 = margins[1] + x;  // left margin
        int frameY1 = margins[0] + y;  // top margin
        int frameX2 = x + w - margins[3];
        int legendSize = getLegendSize(mRenderer, h / 5, mRenderer.getAxisTitleTextSize());
        // The bottom of the frame is the full height minus the bottom margin and the legend
        // height, which is computed with a fifth of h as its limit, so the right edge stops above
        // the legend.
        int frameY2 = bottom - margins[2] - legendSize;
        
        
		p.setColor(mRenderer.getAxesColor());
		// top and right edges of the frame
		canvas.drawLine(frameX1, frameY1, frameX2, frameY1, p);
		canvas.drawLine(frameX2, frameY1, frameX2, frameY2, p);
    }   

	public static final GraphicalView createView(Context context, 
			XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, String dateFormat) {
		FrameRenderer linePart = new FrameRenderer(dataset, renderer);
		linePart.setDateFormat(dateFormat);
		return new GraphicalView(context, linePart);
	}
	
}
