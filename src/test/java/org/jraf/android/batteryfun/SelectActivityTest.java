/*
 * Tests the select tab: the first-use copy of the default theme, the enable/disable toggle with
 * its preview, and the theme chooser with its get-more row. openSelectTab launches with the
 * license accepted, takes the tab's view from the frame and waits until its ViewAnimator holds all
 * six images. label reads the current-wallpaper text, and batteryIcon reads the resource the
 * battery icon came from.
 */
package org.jraf.android.batteryfun;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.ViewAnimator;

import java.io.File;
import java.util.Arrays;

import org.jraf.android.batteryfun.activity.MainActivity;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class SelectActivityTest extends AppSetup {
    private View mSelect;

    private View openSelectTab() throws Exception {
        MainActivity activity = launchAccepted();
        // Host gap: Robolectric's ShadowActivity.getParent hides the parent that the local activity
        // manager gave the child.
        shadowOf(activity.getLocalActivityManager().getCurrentActivity()).setParent(activity);
        // The select tab is the frame's first child, being the tab opened at launch.
        mSelect = ((FrameLayout) activity.findViewById(R.id.frameLayout)).getChildAt(0);
        // Six children, matching image files 0 to 5.
        waitFor(() -> ((ViewAnimator) mSelect.findViewById(R.id.viewAnimator)).getChildCount() == 6);
        return mSelect;
    }

    private String label() {
        return ((TextView) mSelect.findViewById(R.id.select_currentWallpaper)).getText().toString();
    }

    private int batteryIcon() {
        return shadowOf(((ImageView) mSelect.findViewById(R.id.select_batteryLevel)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void firstUseCopiesDefaultThemeAndLoadsPreviewBehindProgressDialog() throws Exception {
        MainActivity activity = launchAccepted();
        // Taken right after launch: the progress dialog shows while the default theme is copied
        // and its previews load.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        openSelectTab();
        String[] files = new File(Constants.FOLDER_DATA, "themes/0").list();
        Arrays.sort(files);
        assertArrayEquals(new String[] {"0", "1", "2", "3", "4", "5", "theme.properties", "thumb"}, files);
        waitFor(() -> !progress.isShowing());
        // The app starts disabled, so the label says so, select_disabled shows, and the preview
        // rests on image 5 with the battery_5 icon.
        assertEquals("current wallpaper: Classic (disabled)", label());
        assertEquals(View.VISIBLE, mSelect.findViewById(R.id.select_disabled).getVisibility());
        assertEquals(R.drawable.battery_5, batteryIcon());
        ViewAnimator animator = (ViewAnimator) mSelect.findViewById(R.id.viewAnimator);
        assertEquals(5, animator.getDisplayedChild());
        assertEquals(View.VISIBLE, animator.getChildAt(5).getVisibility());
        assertEquals("Enable", ((Button) mSelect.findViewById(R.id.button_disable)).getText().toString());
    }

    @Test
    public void enableStartsServiceAndStepsPreviewThenDisableStops() throws Exception {
        openSelectTab();
        Button toggle = (Button) mSelect.findViewById(R.id.button_disable);
        ViewAnimator animator = (ViewAnimator) mSelect.findViewById(R.id.viewAnimator);
        // Enabling stores PREF_ENABLED, starts the service and drops "(disabled)" from the label.
        toggle.performClick();
        assertTrue(mPrefs.getBoolean(Constants.PREF_ENABLED, false));
        assertEquals(BatteryFunService.class.getName(), shadowOf(mApp).getNextStartedService().getComponent().getClassName());
        assertEquals("Disable", toggle.getText().toString());
        assertEquals("current wallpaper: Classic", label());
        assertEquals(View.INVISIBLE, mSelect.findViewById(R.id.select_disabled).getVisibility());
        // The preview then steps down on its own: image 4 with battery_4, then image 3 with
        // battery_3, in that order.
        waitFor(() -> batteryIcon() == R.drawable.battery_4 && animator.getDisplayedChild() == 4);
        waitFor(() -> batteryIcon() == R.drawable.battery_3 && animator.getDisplayedChild() == 3);

        // Disabling writes the flag off and stops the service.
        toggle.performClick();
        assertFalse(mPrefs.getBoolean(Constants.PREF_ENABLED, true));
        assertEquals(BatteryFunService.class.getName(), shadowOf(mApp).getNextStoppedService().getComponent().getClassName());
        assertEquals("Enable", toggle.getText().toString());
    }

    @Test
    public void chooserListsLocalThemesAndPickingOneMakesItCurrent() throws Exception {
        // Prepares two local themes, the default and Ocean, before launch. The app is enabled so
        // that a new pick restarts the service.
        ThemeManager.getInstance(mApp).getThemes();
        ThemeManager.getInstance(mApp).downloadTheme("ocean");
        mPrefs.edit().putBoolean(Constants.PREF_ENABLED, true).commit();
        openSelectTab();
        mSelect.findViewById(R.id.button_choose).performClick();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter adapter = chooser.getListView().getAdapter();
        assertEquals(3, adapter.getCount());
        // Row 2 is the null item that ThemeListAdapter draws as the get-more row.
        assertNull(adapter.getItem(2));
        TextView getMore = (TextView) adapter.getView(2, null, chooser.getListView()).findViewById(R.id.name);
        assertEquals("Get more themes…", getMore.getText().toString());
        // The test does not rely on the order of the two themes, so it looks up Ocean's row.
        int ocean = ((Theme) adapter.getItem(0)).getId().equals("ocean") ? 0 : 1;

        shadowOf(chooser).clickOnItem(ocean);
        waitFor(() -> label().equals("current wallpaper: Ocean"));
        assertEquals("ocean", mPrefs.getString(Constants.PREF_THEME, null));
        // Picking a theme while enabled stops the service and then starts it again with the same
        // intent.
        Intent stopped = shadowOf(mApp).getNextStoppedService();
        assertEquals(BatteryFunService.class.getName(), stopped.getComponent().getClassName());
        assertEquals(stopped, shadowOf(mApp).getNextStartedService());
    }

    @Test
    public void getMoreSwitchesToTheDownloadTab() throws Exception {
        openSelectTab();
        mSelect.findViewById(R.id.button_choose).performClick();
        // With only the default theme present, row 1 is the get-more row. Clicking it hides the
        // select tab and shows the download tab, which is frame child 1.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle();
        assertEquals(View.GONE, mSelect.getVisibility());
        FrameLayout frame = (FrameLayout) mSelect.getParent();
        assertEquals(View.VISIBLE, frame.getChildAt(1).getVisibility());
    }
}
