/*
 * Spinner that draws eight gray arc segments itself and steps their shades by one on every draw.
 * start posts a ProgressInvalidateRunnable through a new ProgressHandler when the bar is not
 * already running; stop only sets stopRequested.
 */
package in.peltatia.ui.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ProgressBar;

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
		int viewWidth = getWidth();
		int viewHeight = getHeight();
		// For a 120 by 120 view with no padding: stroke 20, viewSize 60, and arcSize (60 - 10 - 1)
		// / 2 truncated to 24, so the oval runs from 24 to 96 on both axes.
		double min = Math.min(viewWidth, viewHeight);
		double strokeWidth = min / 6d;
		double padding = 1;
		
		Paint paint = new Paint();
		double viewSize = min / 2d;
		int arcSize = (int)((viewSize - strokeWidth / 2d - padding) / 2);
	    int xCenter = pLeft + arcSize;
	    int yCenter = arcSize;
	    final RectF oval = new RectF(); 
	    oval.set(xCenter,yCenter+pTop,viewWidth-arcSize,viewHeight- arcSize - pTop);
	    float startAngle = 0;
		for(int index = 0; index < 8; index++){
			// Each draw raises the shade of every segment by one and wraps 7 to 0, once
			// currentFrame reaches 7; this moves the lightest segment one position per frame.
			final int shade = (currentFrame - index) % 8;
			paint.setStrokeWidth((float) strokeWidth);
			paint.setAntiAlias(true);
            // Gray level of this segment, packed as an opaque color
            float level = (float) (0.07700000000000001 * shade);
            // For example, shade = 7 gives 0.539 and gray 137.
            int gray = (int) (level * 255.0F);
            paint.setColor(0xff000000 | (gray << 16 & 0xff0000) | (gray << 8 & 0xff00) | (gray & 0xff));
            paint.setAlpha(255);
            paint.setStrokeCap(Paint.Cap.BUTT);
            paint.setStyle(Paint.Style.STROKE);
            // Each arc sweeps 35 degrees (280 / 8) and starts 45 degrees after the previous one,
            // leaving 10-degree gaps around the circle.
            canvas.drawArc(oval,startAngle,(float)(1.0d / 8.0d * 280.0d),false,paint);
            startAngle+=45;
		}
		// Advances only when drawn, so the spin speed follows how often the view is invalidated.
		currentFrame++;
	}
	
	/**
	 * Calling start again while running only clears stopRequested; it posts no extra runnable and
	 * keeps postHandler.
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

  /**
   * running stays true here, so a later start only clears the flag again.
   */
  public final void stop()
  {
    this.stopRequested = true;
  }
}
