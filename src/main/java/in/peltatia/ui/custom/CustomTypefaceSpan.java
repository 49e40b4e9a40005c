/*
 * Applies a typeface loaded from the app's fonts asset folder to a span of text, for both
 * measuring and drawing, with subpixel text positioning turned on. Loaded typefaces sit in a cache
 * of 12 entries that every span shares, keyed by font file name, so spans naming the same font
 * reuse one Typeface.
 */
package in.peltatia.ui.custom;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.util.LruCache;

public final class CustomTypefaceSpan extends MetricAffectingSpan {
    private static LruCache typefaceCache = new LruCache(12);
    private Typeface typeface;

    public CustomTypefaceSpan(Context context, String typefaceName) {
        this.typeface = (Typeface) typefaceCache.get(typefaceName);

        if (this.typeface == null) {
            // A name such as "Bold.ttf" resolves to the asset path fonts/Bold.ttf, so the name
            // must include its extension.
            this.typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), String.format("fonts/%s", typefaceName));

            // Cache the loaded Typeface
            typefaceCache.put(typefaceName, this.typeface);
        }
    }

    @Override
    public final void updateMeasureState(TextPaint p) {
        p.setTypeface(this.typeface);

        // updateDrawState sets the same typeface and flag, so the measured width matches the drawn
        // text.
        p.setFlags(p.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

    @Override
    public final void updateDrawState(TextPaint tp) {
        tp.setTypeface(this.typeface);
        tp.setFlags(tp.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }
}
