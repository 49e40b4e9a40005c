/*
 * A TextView that reads a typeface asset path from its XML attributes and loads each path once
 * into a map shared by every TypefaceTextView. Without a path, or in the layout editor, the
 * default typeface is kept. Unlike TypefaceButton, it leaves the text transformation unchanged.
 */
package in.peltatia.ui.custom;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import in.peltatia.oort.StyleableAttributeIds;

import java.util.HashMap;
import java.util.Map;

/**
 * Custom text view with support for font styling from XML.
 */
public class TypefaceTextView extends TextView {
    /**
     * Created by the first constructor call; it is separate from the maps in TypefaceButton and
     * TypefaceCache.
     */
    private static Map typefaces = null;

    public TypefaceTextView(Context context) {
        this(context, null);


    }

    public TypefaceTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TypefaceTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (typefaces == null)
            typefaces = new HashMap();
        if (!isInEditMode()) {
            TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttributeIds.typefaceView);
            if (a != null) {
                // The value is passed as-is to createFromAsset. For example, "fonts/X.ttf" loads
                // that exact asset, so unlike CustomTypefaceSpan the folder must be part of the
                // value.
                String typefaceAssetPath = a.getString(0);
                if (typefaceAssetPath != null) {
                    Typeface typeface;
                    if (typefaces.containsKey(typefaceAssetPath)) {
                        typeface = (Typeface) typefaces.get(typefaceAssetPath);
                    } else {
                        AssetManager assets = context.getAssets();
                        typeface = Typeface.createFromAsset(assets, typefaceAssetPath);
                        typefaces.put(typefaceAssetPath, typeface);
                    }
                    setTypeface(typeface);
                }
                a.recycle();
            }
        }
    }
}
