package in.peltatia.ui.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Spinner drawn as eight stroked arcs whose gray levels shift by one step each frame; every onDraw
 * advances currentFrame.
 */
public class MyProgressBar extends ProgressBar {
	 int currentFrame = 0;
	 boolean stopRequested = false;
	 boolean running = false;
	 Handler postHandler;
	 
	public MyProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public MyProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public MyProgressBar(Context context) {
		super(context);
	}	
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Initialize the paint, set values
		int pTop = getPaddingTop();
		getPaddingBottom();
		int pLeft = 0;
		int parentHeight = getWidth();
		int parentWidth = getHeight();
		double min = Math.min(parentHeight, parentWidth);
		// Sizes come from the smaller side. For 120 px the stroke is 20 and the arc inset is (60 -
		// 10 - 1) / 2, truncated to 24.
		double strokeWidth = min / 6d;
		double padding = 1;
		
		Paint mPa = new Paint();
		double viewSize = min / 2d;
		int arcSize = (int)((viewSize - strokeWidth / 2d - padding) / 2);
	    int xCenter = pLeft + arcSize;
	    int yCenter = arcSize;
	    final RectF oval = new RectF(); 
	    oval.set(xCenter,yCenter+pTop,parentHeight-arcSize,parentWidth- arcSize - pTop);
	    float startAngle = 0;
		for(int index = 0; index < 8; index++){
			// Offsets each segment's shade by the frame, so the pattern rotates as currentFrame
			// grows.
			final int j = (currentFrame - index) % 8;
			mPa.setStrokeWidth((float) strokeWidth);
			mPa.setAntiAlias(true);
            // Gray level of this segment, packed as an opaque color
            float color = (float) (0.07700000000000001 * j);
            // For example, j = 7 gives 0.539 and gray 137.
            int gray = (int) (color * 255.0F);
            mPa.setColor(0xff000000 | (gray << 16 & 0xff0000) | (gray << 8 & 0xff00) | (gray & 0xff));
            mPa.setAlpha(255);
            mPa.setStrokeCap(Paint.Cap.BUTT);
            mPa.setStyle(Paint.Style.STROKE);
            // Each arc sweeps 35 degrees (280 / 8) and starts 45 degrees after the last, leaving
            // 10-degree gaps.
            canvas.drawArc(oval,startAngle,(float)(1.0d / 8.0d * 280.0d),false,mPa);
            startAngle+=45;
		}
		currentFrame++;
	}
	
	/**
	 * Posts only when not already running, so repeated calls keep a single handler; stop only sets
	 * stopRequested.
	 */
	public final void start()
  {
    this.stopRequested = false;
    if (!this.running)
    {
      this.running = true;
      this.postHandler = new ProgressHandler(this);
      ProgressInvalidateRunnable runable=new ProgressInvalidateRunnable(this);
      this.postHandler.post(runable);
    }
  }

  public final void stop()
  {
    this.stopRequested = true;
  }
}
