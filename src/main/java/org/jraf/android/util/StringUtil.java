package org.jraf.android.util;

public class StringUtil {
    /**
     * Escapes the characters that WebView.loadData would otherwise read as part of its data URL
     * ('%' first, then '#', '\' and '?'), so that the whole text shows.
     */
    public static String reworkForWebView(String s) {
        return s.replace("%", "%25").replace("#", "%23").replace("\\", "%5C").replace("?", "%3F");
    }
}
