/*
 * Draws its bitmap drawable as a circle. Each draw copies the bitmap, centre-crops and scales it
 * to a square the size of the view's shorter side, then masks it with an antialiased circle
 * through SRC_IN in an offscreen bitmap, which is drawn at the view's top-left corner. The
 * drawable must be a BitmapDrawable, since it is cast without a check.
 */
package in.peltatia.elements;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RoundedImageView extends ImageView {
    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void onDraw(Canvas canvas) {

        Drawable drawable = getDrawable();
        if (drawable == null) return;
        // A zero-sized view would give a zero-sized bitmap, which Bitmap.createBitmap rejects.
        if (getWidth() == 0 || getHeight() == 0) return;

        // A mutable ARGB_8888 copy is made on every draw.
        Bitmap fullSizeBitmap = ((BitmapDrawable) drawable).getBitmap().copy(Bitmap.Config.ARGB_8888, true);

        int w = getWidth(), h = getHeight();
        Bitmap roundBitmap;

        int smallest = w <= h ? w : h;

        if (fullSizeBitmap.getWidth() != smallest || fullSizeBitmap.getHeight() != smallest) {

            int originalWidth = fullSizeBitmap.getWidth();
            int originalHeight = fullSizeBitmap.getHeight();
            // The larger scale fills the square and lets the other side overflow; e.g. 400 by 200
            // into 100 gives 0.5, so 200 by 100 at left -50, cropping 50 px each side.
            float scale = Math.max(((float) smallest / originalWidth), ((float) smallest / originalHeight));

            float fw = originalWidth * scale;
            float fh = originalHeight * scale;


            // beschneiden
            float left = (smallest - fw) / 2;
            float top = (smallest - fh) / 2;

            RectF target = new RectF(left, top, fw + left, fh + top);

            roundBitmap = Bitmap.createBitmap(smallest, smallest, fullSizeBitmap.getConfig());

            new Canvas(roundBitmap).drawBitmap(fullSizeBitmap, null, target, null);
        } else {
            // A bitmap already square at the right size is used as is.
            roundBitmap = fullSizeBitmap;
        }

        Bitmap bmp = Bitmap.createBitmap(roundBitmap.getWidth(), roundBitmap.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas c = new Canvas(bmp);

        Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, roundBitmap.getWidth(), roundBitmap.getHeight());
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        c.drawARGB(0, 0, 0, 0);

        // zeichnet den anti aliasing Rand
        paint.setColor(Color.parseColor("#BAB399"));
        // The circle is the mask: SRC_IN on the next draw keeps bitmap pixels only where it has
        // coverage, so its colour is replaced and only its antialiased alpha at the rim shows.
        c.drawCircle((roundBitmap.getWidth() / 2) + 0.7f, (roundBitmap.getHeight() /2) + 0.7f, (roundBitmap.getWidth() / 2) + 0.1f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Same source and destination rectangle, so no scaling.
        c.drawBitmap(roundBitmap, rect, rect, paint);

        // draws the given bitmap
        canvas.drawBitmap(bmp, 0, 0, null);
    }
}
