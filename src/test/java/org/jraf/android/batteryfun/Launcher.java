package org.jraf.android.batteryfun;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import org.jraf.android.batteryfun.activity.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import themeserver.ThemeServer;

/**
 * Starts the app as its host would: the theme server stand-in, a mounted SD card, then MainActivity
 * from the launcher intent. Prints what the screen shows. Run with: mvn -q test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    public void launch() throws Exception {
        ThemeServer.start(80);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Title: " + ((TextView) activity.findViewById(android.R.id.title)).getText());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog: " + shadowOf(dialog).getTitle());
        } else {
            System.out.println("Tabs: " + ((TextView) activity.findViewById(R.id.button_select)).getText() + " | "
                    + ((TextView) activity.findViewById(R.id.button_download)).getText());
            System.out.println("Select tab: " + ((TextView) activity.findViewById(R.id.select_currentWallpaper)).getText());
        }
    }
}
