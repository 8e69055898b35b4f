/*
 * Process-wide cache that loads Typeface objects from app assets by an integer style key, creating
 * each one only on its first request.
 */
package app.dialog;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

public class FontCache {
    public static final String DEFAULT_FONT_PATH = "fonts/open_sans_regular.ttf";
    public static Map<Integer, Typeface> typefaceCache = new HashMap<Integer, Typeface>();
    public static Map<Integer, String> fontPaths = new HashMap<Integer, String>();

    static {
        fontPaths.put(0, "fonts/open_sans_regular.ttf");
        fontPaths.put(1, "fonts/open_sans_bold.ttf");
        fontPaths.put(4, "fonts/open_sans_light.ttf");
        fontPaths.put(6, "fonts/open_sans_medium.ttf");
        fontPaths.put(8, "fonts/open_sans_bold.ttf");
        fontPaths.put(10, "fonts/open_sans_regular.ttf");
    }

    public static Typeface getDefaultTypeface(Context context) {
        return getTypeface(context, 0);
    }

    /**
     * Style keys with no mapping fall back to DEFAULT_FONT_PATH but are cached under their own
     * key; style 3, for example, loads the regular font once and stores it under 3. Keys 1 and 8
     * share a path, yet each gets its own Typeface.
     */
    public static Typeface getTypeface(Context context, int style) {
        Typeface tf = typefaceCache.get(style);
        if (tf == null) {
            String fontPath = fontPaths.get(style);

            if(fontPath==null) {
                fontPath = DEFAULT_FONT_PATH;
            }

            tf = Typeface.createFromAsset(context.getAssets(), fontPath);
            typefaceCache.put(style, tf);
        }

        return tf;
    }
}
