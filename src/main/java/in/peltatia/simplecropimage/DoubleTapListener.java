/*
 * Toggles the PinchImageView zoom around the double-tap point between fit and maximum scale, then
 * re-clamps the matrix so the image stays aligned with the view edges.
 */
package in.peltatia.simplecropimage;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class DoubleTapListener extends GestureDetector.SimpleOnGestureListener {

    private final PinchImageView imageView;
    DoubleTapListener(PinchImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    public final boolean onDoubleTap(MotionEvent event) {
        imageView.zoomAt((int)event.getX(),(int)event.getY());
        imageView.clampMatrix();
        return super.onDoubleTap(event);
    }
}
