/*
 * Turns system broadcasts into wallpaper changes. On boot or user-present it starts
 * BatteryFunService if the feature is enabled. On a wallpaper change it switches the feature off,
 * unless the change came from this class. On a battery change it picks an image of the current
 * theme, either from the charge level or the plugged image. State lives in the default
 * SharedPreferences: the enabled flag, the previous value and theme, and an internal-update flag
 * that is set before each setWallpaper call and cleared by the next wallpaper-change broadcast.
 */
package org.jraf.android.batteryfun;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.BatteryManager;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

import org.jraf.android.util.GoogleAnalyticsHelper;

public class BatteryAndBootBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = BatteryAndBootBroadcastReceiver.class.getName();
    private Context mContext;
    private SharedPreferences mSharedPreferences;
    private ThemeManager mThemeManager;

    @SuppressWarnings("deprecation")
    @Override
    public void onReceive(Context context, Intent intent) {
        // Fields are reassigned on every broadcast because the private helpers read them, so
        // values left over from an earlier onReceive are overwritten.
        mContext = context;
        mThemeManager = ThemeManager.getInstance(context);
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()) || Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
            Log.d(TAG, "ACTION_BOOT_COMPLETED");
            if (mSharedPreferences.getBoolean(Constants.PREF_ENABLED, false)) {
                context.startService(new Intent(context, BatteryFunService.class));
            }
        } else if (Intent.ACTION_WALLPAPER_CHANGED.equals(intent.getAction())) {
            Log.d(TAG, "ACTION_WALLPAPER_CHANGED");
            // The flag is true only if setWallpaperPlugged or setWallpaperLevel set it and the
            // wallpaper call succeeded, since both helpers clear it on failure.
            if (!mSharedPreferences.getBoolean(Constants.PREF_WALLPAPER_UPDATE_INTERNAL, false)) {
                // The wallpaper was changed by another app: disable BatteryFun
                Log.i(TAG, "Wallpaper changed by outside app: disabling");
                Editor editor = mSharedPreferences.edit();
                editor.putBoolean(Constants.PREF_ENABLED, false);
                editor.commit();
                context.stopService(new Intent(context, BatteryFunService.class));
            }

            // Cleared in both cases so the next wallpaper change is judged afresh; a flag left
            // true would make a later outside change go unnoticed.
            Editor editor = mSharedPreferences.edit();
            editor.putBoolean(Constants.PREF_WALLPAPER_UPDATE_INTERNAL, false);
            editor.commit();
        } else if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
            // Bundle.getInt returns 0 for a missing key, so a missing plugged extra counts as on
            // battery. The level is compared against 0..100 bands below.
            int plugged = intent.getExtras().getInt(BatteryManager.EXTRA_PLUGGED);
            int level = intent.getExtras().getInt(BatteryManager.EXTRA_LEVEL);

            Log.d(TAG, "ACTION_BATTERY_CHANGED: level=" + level + " plugged=" + plugged + " this=" + this);

            if (!mSharedPreferences.getBoolean(Constants.PREF_ENABLED, false)) {
                Log.d(TAG, "enabled=false");
            } else {
                GoogleAnalyticsHelper.track(context, mSharedPreferences, Config.DEBUG_ANALYTICS_ALWAYS_TRACK, Constants.ANALYTICS_TRACKER_ID, mThemeManager
                        .getCurrentTheme().getId(), null);

                // Get the previous value (level or plugged) and theme
                int previousValue = mSharedPreferences.getInt(Constants.PREF_PREVIOUS_VALUE, Constants.PREVIOUS_VALUE_UNKNOWN);
                // The previous value is a level 0..100, PREVIOUS_VALUE_UNKNOWN before anything was
                // saved, or PREVIOUS_VALUE_PLUGGED. The new value is committed first, and the old
                // values are passed on so the comparison is against the last broadcast.
                String previousTheme = mSharedPreferences.getString(Constants.PREF_PREVIOUS_THEME, null);
                if (plugged == 0) {
                    Editor editor = mSharedPreferences.edit();
                    editor.putInt(Constants.PREF_PREVIOUS_VALUE, level);
                    editor.putString(Constants.PREF_PREVIOUS_THEME, mThemeManager.getCurrentTheme().getId());
                    editor.commit();
                    setWallpaperLevel(level, previousValue, previousTheme);
                } else {
                    Editor editor = mSharedPreferences.edit();
                    editor.putInt(Constants.PREF_PREVIOUS_VALUE, Constants.PREVIOUS_VALUE_PLUGGED);
                    editor.putString(Constants.PREF_PREVIOUS_THEME, mThemeManager.getCurrentTheme().getId());
                    editor.commit();
                    // The plugged image is set only on the switch from battery to power or after a
                    // theme change; repeated plugged broadcasts with the same theme do nothing.
                    if (previousValue != Constants.PREVIOUS_VALUE_PLUGGED || previousTheme == null
                            || !previousTheme.equals(mThemeManager.getCurrentTheme().getId())) {
                        setWallpaperPlugged();
                    }
                }
            }
        }

    }

    /**
     * Sets the sixth image (index 5). The flag is set before setWallpaper so the resulting
     * broadcast is recognised as internal.
     */
    private void setWallpaperPlugged() {
        Editor editor = mSharedPreferences.edit();
        editor.putBoolean(Constants.PREF_WALLPAPER_UPDATE_INTERNAL, true);
        editor.commit();

        InputStream is = null;
        try {
            Log.d(TAG, "setWallpaper 5 (plugged)");
            is = mThemeManager.getCurrentTheme().getBitmapInputStream(5);
            if (is != null) {
                mContext.setWallpaper(is);
            } else {
                // No stream means no wallpaper change and no broadcast to clear the flag, so it is
                // cleared here.
                editor.putBoolean(Constants.PREF_WALLPAPER_UPDATE_INTERNAL, false).commit();
            }
        } catch (IOException e) {
            Log.e(TAG, "setWallpaperPlugged", e);
            editor.putBoolean(Constants.PREF_WALLPAPER_UPDATE_INTERNAL, false).commit();
        } finally {
            if (is != null) try {
                is.close();
            } catch (IOException e) {}
        }
    }

    /**
     * Maps the level into five bands, 0-10, 11-39, 40-59, 60-89 and 90-100, giving indices 0 to 4.
     * An image is set only when the theme changed, the previous level is unknown, or the previous
     * level lies outside the new band. Example: previous 45, level 38 gives band 11-39, and 45 >
     * 39, so index 1. Previous 35, level 38 matches no branch. PREVIOUS_VALUE_PLUGGED (-2) lies
     * outside every band, so unplugging always sets an image.
     */
    private void setWallpaperLevel(int level, int previousLevel, String previousTheme) {
        // A missing recorded theme or a different current theme forces the image even within the
        // same band.
        boolean force = previousTheme == null || !previousTheme.equals(mThemeManager.getCurrentTheme().getId());
        Log.d(TAG, "setWallpaperLevel level=" + level + " previousLevel=" + previousLevel + " previousTheme=" + previousTheme + " force=" + force);
        int wallpaperIdx = -1;
        if (level >= 0 && level <= 10 && (force || previousLevel == Constants.PREVIOUS_VALUE_UNKNOWN || previousLevel < 0 || previousLevel > 10)) {
            Log.d(TAG, "setWallpaper 0 (almostdead)");
            wallpaperIdx = 0;
        } else if (11 <= level && level <= 39 && (force || previousLevel == Constants.PREVIOUS_VALUE_UNKNOWN || 11 > previousLevel || previousLevel > 39)) {
            Log.d(TAG, "setWallpaper 1 (bad)");
            wallpaperIdx = 1;
        } else if (40 <= level && level <= 59 && (force || previousLevel == Constants.PREVIOUS_VALUE_UNKNOWN || 40 > previousLevel || previousLevel > 59)) {
            Log.d(TAG, "setWallpaper 2 (ok)");
            wallpaperIdx = 2;
        } else if (60 <= level && level <= 89 && (force || previousLevel == Constants.PREVIOUS_VALUE_UNKNOWN || 60 > previousLevel || previousLevel > 89)) {
            Log.d(TAG, "setWallpaper 3 (good)");
            wallpaperIdx = 3;
        } else if (90 <= level && level <= 100 && (force || previousLevel == Constants.PREVIOUS_VALUE_UNKNOWN || 90 > previousLevel || previousLevel > 100)) {
            Log.d(TAG, "setWallpaper 4 (full)");
            wallpaperIdx = 4;
        }

        // This is also reached when the level lies outside 0..100.
        if (wallpaperIdx == -1) {
            // Nothing changed, nothing to do
            Log.d(TAG, "setWallpaperLevel same value as before: don't do anything");
            return;
        }

        Editor editor = mSharedPreferences.edit();
        editor.putBoolean(Constants.PREF_WALLPAPER_UPDATE_INTERNAL, true);
        editor.commit();

        InputStream is = mThemeManager.getCurrentTheme().getBitmapInputStream(wallpaperIdx);
        if (is != null) {
            try {
                mContext.setWallpaper(is);
            } catch (IOException e) {
                Log.e(TAG, "setWallpaperLevel", e);
                // On failure no change broadcast arrives, so the flag must not stay true.
                editor.putBoolean(Constants.PREF_WALLPAPER_UPDATE_INTERNAL, false).commit();
            } finally {
                if (is != null) try {
                    is.close();
                } catch (IOException e) {}
            }
        } else {
            editor.putBoolean(Constants.PREF_WALLPAPER_UPDATE_INTERNAL, false).commit();
        }
    }
}
