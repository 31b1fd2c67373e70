/*
 * Stand-in for the app's wrapper of an analytics service, which is not rebuilt here: it only logs
 * what it would report.
 */
package org.jraf.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class GoogleAnalyticsHelper {
    private static final String TAG = GoogleAnalyticsHelper.class.getName();

    public static void track(Context context, SharedPreferences sharedPreferences, boolean alwaysTrack, String trackerId, String page,
            String event) {
        Log.i(TAG, "track trackerId=" + trackerId + " page=" + page + " event=" + event + " alwaysTrack=" + alwaysTrack);
    }
}
