package org.jraf.android.batteryfun;

/**
 * App configuration.
 */
public class Config {
    /**
     * If true, additional logging will be done.
     */
    public static final boolean LOGD = true;
    /**
     * URL where to download the available themes.
     */
    public final static String URL_THEMES = "http://themes.example/batteryfun/themes/";
    /**
     * If true, messages will always be posted to Google Analytics.
     */
    public final static boolean DEBUG_ANALYTICS_ALWAYS_TRACK = false;
    /**
     * URL where to send crash reports.
     */
    public final static String URL_CRASH_REPORT = "http://crashreports.example/crashreport/";
    /**
     * If true, crash reports won't be sent. Useful for debugging.
     */
    public final static boolean DEBUG_DONT_SEND_CRASH_REPORTS = false;
}
