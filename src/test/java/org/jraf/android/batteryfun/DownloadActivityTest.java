/*
 * Tests the download tab and ThemeManager's network side against the local HTTP server.
 * openDownloadTab launches with the license already accepted and clicks the download tab. It then
 * takes the hosted child activity from the LocalActivityManager and waits until both remote themes
 * are listed. row reads the adapter's Theme at a given position.
 */
package org.jraf.android.batteryfun;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jraf.android.batteryfun.activity.DownloadActivity;
import org.jraf.android.batteryfun.activity.MainActivity;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import themeserver.ThemeServer;

public class DownloadActivityTest extends AppSetup {
    private MainActivity mMain;
    private DownloadActivity mDownload;

    private void openDownloadTab() throws Exception {
        mMain = launchAccepted();
        mMain.findViewById(R.id.button_download).performClick();
        mDownload = (DownloadActivity) mMain.getLocalActivityManager().getCurrentActivity();
        // Two rows are expected: Ocean and Sunset.
        waitFor(() -> mDownload.getListAdapter().getCount() == 2);
    }

    private Theme row(int position) {
        return (Theme) mDownload.getListAdapter().getItem(position);
    }

    @Test
    public void listsRemoteThemesWithPreviewsAndCheckTextLeaves() throws Exception {
        openDownloadTab();
        assertEquals("Ocean", row(0).getName());
        assertEquals("Sunset", row(1).getName());
        // Previews come from each theme's preview.png on the server; Sunset's decodes 64 pixels
        // wide.
        assertEquals(64, row(1).getThumbnail().getWidth());
        assertTrue(ThemeServer.REQUESTS.contains("GET /batteryfun/themes/sunset/preview.png"));
        View check = mDownload.findViewById(R.id.check);
        assertEquals(View.VISIBLE, check.getVisibility());
        // idleFor advances the looper clock by four seconds, past the point where the check view
        // is hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(View.GONE, check.getVisibility());
    }

    @Test
    public void tappingARowDownloadsTheThemeOnceIntoTheChooser() throws Exception {
        openDownloadTab();
        shadowOf(mDownload.getListView()).performItemClick(0);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        waitFor(() -> "Theme downloaded".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // A downloaded theme lands in themes/<id> with images 0 to 5, theme.properties and thumb.
        String[] files = new File(Constants.FOLDER_DATA, "themes/ocean").list();
        Arrays.sort(files);
        assertArrayEquals(new String[] {"0", "1", "2", "3", "4", "5", "theme.properties", "thumb"}, files);

        mMain.findViewById(R.id.button_select).performClick();
        mMain.getLocalActivityManager().getCurrentActivity().findViewById(R.id.button_choose).performClick();
        ListAdapter chooser = ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
        // Three chooser rows: the default theme, Ocean, and the null "get more" row.
        assertEquals(3, chooser.getCount());

        mMain.findViewById(R.id.button_download).performClick();
        // Tapping Ocean again must not download it twice; an "Already there" dialog shows instead.
        shadowOf(mDownload.getListView()).performItemClick(0);
        assertEquals("Already there", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void themeIdLeavingTheThemesFolderIsRefused() throws Exception {
        ThemeManager themeManager = ThemeManager.getInstance(mApp);
        // Each id would resolve outside the themes folder or onto the folder itself: a parent
        // step, a path that climbs back above the folder, and ".".
        for (String id : new String[] {"../escape", "ocean/../../escape", "."}) {
            try {
                themeManager.downloadTheme(id);
                fail(id);
            } catch (IOException e) {
                assertTrue(e.getMessage().startsWith("Invalid theme id"));
            }
        }
        assertFalse(new File(Constants.FOLDER_DATA, "escape").exists());
    }

    @Test
    public void themeListIsRetriedEverySecondThenGivenUp() throws Exception {
        // With the server down, the call must still be running after 1.5 s, so it retries instead
        // of failing. The finally restarts the server even if the assertion throws, and the thread
        // then has 10 s to return both themes.
        sServer.stop(0);
        final List<Theme> themes = new ArrayList<Theme>();
        Thread thread = new Thread(() -> themes.addAll(ThemeManager.getInstance(mApp).downloadThemes()));
        try {
            thread.start();
            Thread.sleep(1500);
            assertTrue(thread.isAlive());
        } finally {
            sServer = ThemeServer.start(80);
        }
        thread.join(10000);
        assertEquals(2, themes.size());
        assertNotNull(themes.get(0).getThumbnail());

        themes.clear();
        // This time the server stays down: downloadThemes must give up and return no themes within
        // 15 s. The thread is a daemon so a hanging call cannot keep the JVM alive.
        sServer.stop(0);
        try {
            Thread offline = new Thread(() -> themes.addAll(ThemeManager.getInstance(mApp).downloadThemes()));
            offline.setDaemon(true);
            offline.start();
            offline.join(15000);
            assertFalse(offline.isAlive());
            assertTrue(themes.isEmpty());
        } finally {
            sServer = ThemeServer.start(80);
        }
    }
}
