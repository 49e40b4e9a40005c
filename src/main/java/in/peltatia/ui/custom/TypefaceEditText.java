/*
 * An EditText that loads a typeface named by an XML attribute, keeping loaded fonts in the shared
 * TypefaceCache map. A font that fails to load is logged and the default typeface is kept. The
 * one-argument constructor applies no font.
 */
package in.peltatia.ui.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.EditText;

import in.peltatia.oort.StyleableAttributeIds;

public class TypefaceEditText extends EditText {

    public TypefaceEditText(final Context context) {
        super(context);
    }

    public TypefaceEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            applyTypeface(context, attrs);
        }
    }

    public TypefaceEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            applyTypeface(context, attrs);
        }
    }

    private void applyTypeface(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttributeIds.typefaceView);
        String typefaceAssetPath = a.getString(0);

        if (TypefaceCache.typefaces.containsKey(typefaceAssetPath)) {
            setTypeface((Typeface) TypefaceCache.typefaces.get(typefaceAssetPath));
        } else {
            Typeface typeface = null;
            // Any exception from loading, such as a missing asset, is caught. The early return
            // leaves nothing cached for that path, so a later view tries the load again.
            try {
                typeface = Typeface.createFromAsset(getContext().getAssets(), typefaceAssetPath);
            } catch (Exception e) {
                Log.v("AnyTextView", "Typeface "
                        + typefaceAssetPath
                        + " not found, or could not be loaded."
                        + " Showing default typeface in AnyEditText.");
                return;
            }

            // This method caches only typefaces that loaded successfully.
            TypefaceCache.typefaces.put(typefaceAssetPath, typeface);
            setTypeface(typeface);
        }
    }
}
