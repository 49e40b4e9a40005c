/*
 * Sends each touch event to every registered child TouchDelegate in the order they were added. It
 * reports the event as consumed if any child consumed it.
 */
package in.peltatia.b;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Groups together several child touch delegates
 * 
 */
public final class TouchDelegateGroup extends TouchDelegate {
    /**
     * Empty bounds handed to the superclass, whose onTouchEvent is overridden below.
     */
    private static final Rect emptyBounds = new Rect();
    private final List<TouchDelegate> delegates = new ArrayList<TouchDelegate>();
	
    public TouchDelegateGroup(View view) {
        super(emptyBounds, view);
    }
    
    public void addDelegate(TouchDelegate delegate) {
        if (delegate != null) {
            delegates.add(delegate);
        }
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        boolean consumed = false;
        float x = e.getX();
        float y = e.getY();
        for (TouchDelegate delegate : delegates) {
            // A delegate may move the event to its own view's coordinates, so the original
            // location is restored before each call. Every delegate still runs after one has
            // consumed the event.
            e.setLocation(x, y);
            consumed |= delegate.onTouchEvent(e);
        }
        return consumed;
    }
}
