/*
 * Drives BatteryFunService with battery, boot, unlock and wallpaper-change broadcasts, and checks
 * the effects through the shadow application and WallpaperManager. enabledService puts the default
 * theme on disk and starts the service. battery then clears PREF_WALLPAPER_UPDATE_INTERNAL, sends
 * one update and reads the flag back to learn whether that update set the wallpaper, then matches
 * the wallpaper bitmap against the current theme's image files.
 */
package org.jraf.android.batteryfun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.BatteryManager;

import java.io.File;

import org.jraf.android.util.GoogleAnalyticsHelper;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

public class BatteryTest extends AppSetup {
    private int batteryReceivers() {
        return shadowOf(mApp).getReceiversForIntent(new Intent(Intent.ACTION_BATTERY_CHANGED)).size();
    }

    private ServiceController<BatteryFunService> enabledService() throws Exception {
        // Brings the default theme onto disk first, so the service has image files to pick from.
        ThemeManager.getInstance(mApp).getThemes();
        mPrefs.edit().putBoolean(Constants.PREF_ENABLED, true).commit();
        return Robolectric.buildService(BatteryFunService.class).create().startCommand(0, 1);
    }

    /**
     * Sends a battery update and returns the index of the current theme's image that became the
     * wallpaper, or -1 when none was set.
     */
    private int battery(int level, int plugged) {
        mPrefs.edit().putBoolean(Constants.PREF_WALLPAPER_UPDATE_INTERNAL, false).commit();
        mApp.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
        idle();
        if (!mPrefs.getBoolean(Constants.PREF_WALLPAPER_UPDATE_INTERNAL, false)) return -1;
        // sameAs compares pixels, so the wallpaper is matched against each decoded file 0 to
        // NB_IMAGES - 1. The returned index refers to whichever theme is current at that moment.
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(mApp)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        File themeDir = ThemeManager.getInstance(mApp).getThemeDir(ThemeManager.getInstance(mApp).getCurrentTheme().getId());
        for (int i = 0; i < Constants.NB_IMAGES; i++) {
            if (wallpaper.sameAs(BitmapFactory.decodeFile(new File(themeDir, String.valueOf(i)).getPath()))) return i;
        }
        throw new AssertionError("wallpaper is no image of the theme");
    }

    @Test
    public void serviceRegistersOneBatteryReceiverAndUnregistersOnDestroy() {
        ServiceController<BatteryFunService> service = Robolectric.buildService(BatteryFunService.class).create();
        // Two start commands (start ids 1 and 2) must still leave a single battery receiver.
        service.startCommand(0, 1).startCommand(0, 2);
        assertEquals(1, batteryReceivers());
        service.destroy();
        assertEquals(0, batteryReceivers());
    }

    @Test
    public void batteryLevelSetsTheBandsWallpaperAndTellsAnalytics() throws Exception {
        enabledService();
        assertEquals(1, battery(25, 0));
        assertTrue(ShadowLog.getLogsForTag(GoogleAnalyticsHelper.class.getName()).get(0).msg.contains("page=0"));
    }

    @Test
    public void wallpaperChangesOnlyWhenTheBandChanges() throws Exception {
        enabledService();
        // Pairs of level and expected image, where -1 means unchanged. They imply these bands:
        // 0–10 gives image 0, 11–39 gives 1, 40–59 gives 2, 60–89 gives 3 and 90–100 gives 4.
        // After 5, levels 0 and 10 stay in band 0. After 100, level 10 drops back to image 0, and
        // 101 afterwards changes nothing.
        int[][] levelAndImage = {{5, 0}, {0, -1}, {10, -1}, {11, 1}, {39, -1}, {40, 2}, {59, -1}, {60, 3}, {89, -1}, {90, 4},
                {100, -1}, {10, 0}, {101, -1}};
        for (int[] step : levelAndImage) {
            assertEquals("level " + step[0], step[1], battery(step[0], 0));
        }
    }

    @Test
    public void pluggedImageOnlyOnEnteringPluggedOrThemeChange() throws Exception {
        enabledService();
        assertEquals(2, battery(50, 0));
        // Entering plugged shows image 5. Going from AC to USB at level 51 is still plugged, so
        // nothing changes.
        assertEquals(5, battery(50, BatteryManager.BATTERY_PLUGGED_AC));
        assertEquals(-1, battery(51, BatteryManager.BATTERY_PLUGGED_USB));
        ThemeManager.getInstance(mApp).downloadTheme("ocean");
        ThemeManager.getInstance(mApp).setCurrentTheme("ocean");
        // After the theme change, the next update sets the plugged image again although the plug
        // state did not change. Unplugging then gives band image 2 for level 52.
        assertEquals(5, battery(52, BatteryManager.BATTERY_PLUGGED_AC));
        assertEquals(2, battery(52, 0));
        // Switching back to theme 0 also forces a new wallpaper, even though level 53 stays in
        // band 2.
        ThemeManager.getInstance(mApp).setCurrentTheme("0");
        assertEquals(2, battery(53, 0));
    }

    @Test
    public void nothingWhenDisabled() throws Exception {
        enabledService();
        // Disabled after the service started, so neither a level change nor a plug change may
        // touch the wallpaper or log to analytics.
        mPrefs.edit().putBoolean(Constants.PREF_ENABLED, false).commit();
        assertEquals(-1, battery(50, 0));
        assertEquals(-1, battery(50, BatteryManager.BATTERY_PLUGGED_AC));
        assertTrue(ShadowLog.getLogsForTag(GoogleAnalyticsHelper.class.getName()).isEmpty());
    }

    @Test
    public void bootAndUnlockStartTheServiceOnlyWhenEnabled() {
        mApp.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertNull(shadowOf(mApp).getNextStartedService());
        mPrefs.edit().putBoolean(Constants.PREF_ENABLED, true).commit();
        // getNextStartedService removes what it returns, so each pass checks only the start caused
        // by its own broadcast.
        for (String action : new String[] {Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_USER_PRESENT}) {
            mApp.sendBroadcast(new Intent(action));
            idle();
            assertEquals(BatteryFunService.class.getName(), shadowOf(mApp).getNextStartedService().getComponent().getClassName());
        }
    }

    @Test
    public void outsideWallpaperChangeDisablesButOwnChangeIsExcusedOnce() throws Exception {
        enabledService();
        assertEquals(3, battery(70, 0));
        // The first change follows the service's own wallpaper at level 70 and is excused: the app
        // stays enabled and nothing is stopped.
        mApp.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        idle();
        assertTrue(mPrefs.getBoolean(Constants.PREF_ENABLED, false));
        assertNull(shadowOf(mApp).getNextStoppedService());

        // A second change counts as outside, so PREF_ENABLED goes off and the service is stopped.
        mApp.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        idle();
        assertFalse(mPrefs.getBoolean(Constants.PREF_ENABLED, true));
        assertEquals(BatteryFunService.class.getName(), shadowOf(mApp).getNextStoppedService().getComponent().getClassName());
    }
}
