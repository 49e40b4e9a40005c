/*
 * A NumberPicker that blanks its selection divider through reflection and gives the text fields it
 * contains a fixed font, size 20 and a theme colour. Every child added through any of the three
 * addView overloads passes through applyTypeface, which loads the font once per picker and styles
 * only EditText children. Failures in the reflection steps are printed and ignored, leaving the
 * divider drawn.
 */
package in.peltatia.ui.custom;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;

import in.peltatia.b.ThemeColors;

import java.lang.reflect.Field;

/**
 * Custom number picker with a custom typeface and no selection divider.
 */
public class TypefaceNumberPicker extends NumberPicker {

    /**
     * Loaded on the first added child and reused for later children; each picker loads its own
     * copy, with no cache shared between pickers.
     */
    Typeface typeface;

    public TypefaceNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Each reflection step catches its own failures, and a null left by a failed step is
        // caught as a NullPointerException in the next.
        Class<?> c = null;
        try {
            c = Class.forName("android.widget.NumberPicker");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        Field fSelectionDivider = null;
        try {
            fSelectionDivider = c.getDeclaredField("mSelectionDivider");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        try {
            fSelectionDivider.setAccessible(true);
            fSelectionDivider.set(this, null); //remove the line highlighting the selected value
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void addView(View child) {
        // All three overloads style the child after the superclass has added it.
        super.addView(child);
        this.applyTypeface(child);
    }

    @Override
    public void addView(View child, int index, android.view.ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        this.applyTypeface(child);
    }

    @Override
    public void addView(View child, android.view.ViewGroup.LayoutParams params) {
        super.addView(child, params);
        this.applyTypeface(child);
    }

    private void applyTypeface(View v) {
        if (typeface == null) {
            // The font path is fixed here rather than read from XML attributes; if that asset is
            // missing, createFromAsset throws out of addView.
            typeface = Typeface.createFromAsset(this.getContext().getAssets(), "fonts/Geogrotesque-Regular.ttf");
        }
        // Only EditText children are styled, which in a NumberPicker is its value input field.
        // Size 20 is in scaled pixels, the unit setTextSize(float) uses.
        if (v instanceof EditText && typeface != null) {
            ((EditText) v).setTypeface(typeface);
            ((EditText) v).setTextSize(20);
            ((EditText) v).setTextColor(ThemeColors.numberPickerTextColor);
        }
    }
}
