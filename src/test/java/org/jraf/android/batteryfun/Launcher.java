package org.jraf.android.batteryfun;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.jraf.android.batteryfun.activity.MainActivity;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as its host would: the theme server stand-in, a mounted SD card, then MainActivity
 * from the launcher intent. Prints what the screen shows. Run with: mvn -q test -Dtest=Launcher
 */
public class Launcher extends AppSetup {
    @Test
    public void start() throws Exception {
        MainActivity activity = launch();
        Thread.sleep(1000);
        idle();
        System.out.println("Title: " + ((TextView) activity.findViewById(android.R.id.title)).getText());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog: " + shadowOf(dialog).getTitle());
        } else {
            System.out.println("Tabs: " + ((TextView) activity.findViewById(R.id.button_select)).getText() + " | "
                    + ((TextView) activity.findViewById(R.id.button_download)).getText());
            System.out.println("Select tab: " + ((TextView) ((FrameLayout) activity.findViewById(R.id.frameLayout)).getChildAt(0)
                    .findViewById(R.id.select_currentWallpaper)).getText());
        }
    }
}
