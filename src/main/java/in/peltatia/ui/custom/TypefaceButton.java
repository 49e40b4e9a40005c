/*
 * A Button that takes a typeface asset path from its XML attributes, loads each path once into a
 * map shared by every button, and can widen its touch target through a TouchDelegate on its
 * parent. In the layout editor no font is loaded. Otherwise any text transformation, such as
 * capitalising, is cleared so the label appears as written.
 */
package in.peltatia.ui.custom;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.Button;

import in.peltatia.oort.StyleableAttributeIds;

import java.util.HashMap;
import java.util.Map;

/**
 * Custom button with support for font styling from XML.
 */
public class TypefaceButton extends Button {
    /**
     * Created by the first constructor call; it is separate from the maps in TypefaceTextView and
     * TypefaceCache, so the same font may be loaded once per class.
     */
    private static Map typefaces = null;

    public TypefaceButton(Context context) {
        this(context, null);

    }

    public TypefaceButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);


    }

    public TypefaceButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (typefaces == null)
            TypefaceButton.typefaces = new HashMap();
        if (!isInEditMode()) {
            // Index 0 of the typefaceView attribute set holds the asset path; without a path, the
            // default typeface stays.
            TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttributeIds.typefaceView);
            if (a != null) {
                String typefaceAssetPath = a.getString(0);
                if (typefaceAssetPath != null) {
                    Typeface typeface;
                    if (typefaces.containsKey(typefaceAssetPath)) {
                        typeface = (Typeface) typefaces.get(typefaceAssetPath);
                    } else {
                        AssetManager assets = context.getAssets();
                        // A missing asset makes createFromAsset throw out of the constructor;
                        // nothing here catches it.
                        typeface = Typeface.createFromAsset(assets, typefaceAssetPath);
                        typefaces.put(typefaceAssetPath, typeface);
                    }
                    setTypeface(typeface);
                }
                // After recycle the TypedArray must not be read again.
                a.recycle();
            }
            setTransformationMethod(null);
        }
    }

    public final TouchDelegate expandTouchArea() {
        // The rect's fields act as margins. For example, a 100×40 button grows by 100 px left and
        // right and by 80 px above and below, giving a 300×200 touch area. Width and height are 0
        // before layout, so call this only after the button has been laid out.
        return expandTouchAreaBy(new Rect(getWidth(), getHeight() * 2, getWidth(), getHeight() * 2));
    }

    /**
     * The rect's fields are margins added outward from the button's own hit rect. The delegate is
     * installed on the button's parent, whose coordinates the hit rect is in.
     */
    public final TouchDelegate expandTouchAreaBy(Rect rect) {
        final Rect parentRect = new Rect();
        // getHitRect gives the button's bounds in the parent's coordinates, as TouchDelegate
        // expects.
        getHitRect(parentRect);
        parentRect.left -= rect.left;
        parentRect.top -= rect.top;
        parentRect.right += rect.right;
        parentRect.bottom += rect.bottom;

        // A parent holds one TouchDelegate, so setting this one replaces any delegate the parent
        // already had.
        final TouchDelegate touchDelegate = new TouchDelegate(parentRect, this);
        ((View) getParent()).setTouchDelegate(touchDelegate);
        return touchDelegate;
    }
}
