/*
 * Reads the default display's pixel size and density once, and caches them in static fields that
 * every getter fills on first call through ensureInit. Density is read by reflection from
 * DisplayMetrics.densityDpi. Where that field is absent, both density flags stay false.
 */
package org.jraf.android.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.lang.reflect.Field;

public class ScreenUtil {
    private static int     sWidthPixels  = 0;
    private static int     sHeightPixels = 0;
    private static boolean sInit         = false;
    private static boolean sLdpi         = false;
    private static boolean sHdpi         = false;

    private static void ensureInit(Context context) {
        // Values are read only once, so later rotations or display changes are not reflected.
        if (sInit) return;
        DisplayMetrics dispMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dispMetrics);
        sWidthPixels = dispMetrics.widthPixels;
        sHeightPixels = dispMetrics.heightPixels;
        Field dpi = null;
        try {
            dpi = DisplayMetrics.class.getDeclaredField("densityDpi");
        } catch (NoSuchFieldException e) {
            sLdpi = false;
            sHdpi = false;
        }
        try {
            // Only exact values count: 120 sets sLdpi and 240 sets sHdpi, so a density such as 160
            // or 320 leaves both false. Field.get returns a boxed Integer, and equals compares it
            // with the autoboxed literal.
            sLdpi = dpi != null && dpi.get(dispMetrics).equals(120);
            sHdpi = dpi != null && dpi.get(dispMetrics).equals(240);
        } catch (IllegalAccessException e1) {
            sLdpi = false;
            sHdpi = false;
        }
        sInit = true;
    }

    public static int getWidthPixels(Context context) {
        ensureInit(context);
        return sWidthPixels;
    }

    public static int getHeightPixels(Context context) {
        ensureInit(context);
        return sHeightPixels;
    }

    public static boolean isHdpi(Context context) {
        ensureInit(context);
        return sHdpi;
    }

    public static boolean isLdpi(Context context) {
        ensureInit(context);
        return sLdpi;
    }
}
