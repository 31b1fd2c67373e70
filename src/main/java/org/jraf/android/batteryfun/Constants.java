/*
 * Shared preference keys, sentinels and sizes used by the receiver and the themes.
 */
package org.jraf.android.batteryfun;

import android.os.Environment;

/**
 * Useful constants.
 */
public class Constants {
    public static final String PREF_EULA_ACCEPTED = "PREF_EULA_ACCEPTED";
    public static final String PREF_ENABLED = "PREF_ENABLED";
    public static final String PREF_THEME = "PREF_THEME";
    public static final String PREF_PREVIOUS_VALUE = "PREF_PREVIOUS_VALUE";
    public static final String PREF_PREVIOUS_THEME = "PREF_PREVIOUS_THEME";
    public static final String PREF_WALLPAPER_UPDATE_INTERNAL = "PREF_WALLPAPER_UPDATE_INTERNAL";

    /**
     * Both sentinels are negative, so they never equal a battery level in 0..100.
     */
    public static final int PREVIOUS_VALUE_UNKNOWN = -1;
    public static final int PREVIOUS_VALUE_PLUGGED = -2;
    public final static String FOLDER_DATA = Environment.getExternalStorageDirectory() + "/BatteryFun/";
    public final static String ANALYTICS_TRACKER_ID = "UA-XXXXXXXX-X";
    /**
     * Image indices 0 to 5 are used: 0-4 for level bands and 5 for plugged.
     */
    public static final int NB_IMAGES = 6;
}
