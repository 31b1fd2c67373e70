package org.jraf.android.batteryfun.util;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Gives every text of the app its one custom typeface.
 */
public class FontUtil {
    private static final String FONT_PATH = "fonts/DejaVuSansCondensed-Bold.ttf";

    /**
     * Loaded once, on first use.
     */
    private static Typeface sTypeface;

    /**
     * Sets the app's typeface on view and all its descendants that are TextViews (buttons
     * included). A null view (for instance a toast without one) is ignored.
     */
    public static void setFontForAllTextViews(Context context, View view) {
        if (view == null) return;
        if (view instanceof TextView) {
            if (sTypeface == null) {
                sTypeface = Typeface.createFromAsset(context.getAssets(), FONT_PATH);
            }
            ((TextView) view).setTypeface(sTypeface);
        } else if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                setFontForAllTextViews(context, viewGroup.getChildAt(i));
            }
        }
    }
}
