/*
 * Holds one app-wide map from typeface asset path to loaded Typeface; TypefaceEditText reads and
 * fills it.
 */
package in.peltatia.ui.custom;

import java.util.HashMap;
import java.util.Map;

public final class TypefaceCache {
    public static Map typefaces = new HashMap();
}
