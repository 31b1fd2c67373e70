/*
 * Tests MainActivity from launch onward: the title and tab font, the no-SD-card dialog, the
 * license dialog on first run and from About, and tab switching. It also tests crash reporting and
 * the one-time ping, both checked through the requests logged by the local HTTP server. click
 * presses a dialog button and then idles, so any work the button posted has run before the
 * assertions.
 */
package org.jraf.android.batteryfun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.jraf.android.batteryfun.activity.MainActivity;
import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import themeserver.ThemeServer;

public class MainActivityTest extends AppSetup {
    private static AlertDialog latestDialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle();
    }

    @Test
    public void launchShowsTitleInCustomFontAndTabs() {
        MainActivity activity = launchAccepted();
        TextView title = (TextView) activity.findViewById(android.R.id.title);
        assertEquals("BatteryFun", title.getText().toString());
        // The typeface's family name comes from the font asset that FontUtil loads.
        assertTrue(shadowOf(title.getTypeface()).getFontDescription().getFamilyName().contains("DejaVuSansCondensed-Bold"));
        Button select = (Button) activity.findViewById(R.id.button_select);
        assertEquals("Select", select.getText().toString());
        assertEquals("Download", ((Button) activity.findViewById(R.id.button_download)).getText().toString());
        // Title and button share the same Typeface object, since FontUtil creates it once and
        // reuses it.
        assertEquals(title.getTypeface(), select.getTypeface());
    }

    @Test
    public void withoutSdCardOnlyTheErrorDialogShowsAndOkFinishes() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        MainActivity activity = launch();
        AlertDialog dialog = latestDialog();
        assertEquals("No SD card", shadowOf(dialog).getTitle().toString());
        // Without storage, no tab bar is built at all; the negative button finishes the activity.
        assertNull(activity.findViewById(R.id.tabBar));
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void eulaOnFirstRunAcceptOpensSelectTabAndIsRemembered() {
        MainActivity activity = launch();
        AlertDialog dialog = latestDialog();
        assertEquals("License agreement", shadowOf(dialog).getTitle().toString());
        // Not cancelable, so the dialog can only be left by accepting or refusing.
        assertFalse(shadowOf(dialog).isCancelable());
        WebView webView = (WebView) dialog.findViewById(R.id.webView);
        assertTrue(shadowOf(webView).getLastLoadData().data.contains("license agreement"));
        // No tab content exists until the license is accepted.
        assertEquals(0, ((FrameLayout) activity.findViewById(R.id.frameLayout)).getChildCount());

        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(mPrefs.getBoolean(Constants.PREF_EULA_ACCEPTED, false));
        // Accepting stores PREF_EULA_ACCEPTED and opens the select tab, whose view holds
        // select_currentWallpaper.
        assertNotNull(((FrameLayout) activity.findViewById(R.id.frameLayout)).getChildAt(0).findViewById(R.id.select_currentWallpaper));

        MainActivity next = launch();
        // The stored flag makes the next launch show its tab content straight away.
        assertEquals(1, ((FrameLayout) next.findViewById(R.id.frameLayout)).getChildCount());
    }

    @Test
    public void eulaCancelFinishes() {
        MainActivity activity = launch();
        click(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
        assertFalse(mPrefs.getBoolean(Constants.PREF_EULA_ACCEPTED, false));
    }

    @Test
    public void aboutFromMenuShowsLinksAndReadOnlyEula() {
        MainActivity activity = launchAccepted();
        // RoboMenu lets the test build and select the options menu directly.
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertEquals("About", menu.getItem(0).getTitle().toString());
        activity.onOptionsItemSelected(menu.getItem(0));
        AlertDialog about = latestDialog();
        assertEquals("About BatteryFun", shadowOf(about).getTitle().toString());
        TextView message = (TextView) about.findViewById(R.id.aboutTextView);
        URLSpan[] links = ((Spanned) message.getText()).getSpans(0, message.length(), URLSpan.class);
        // Exactly one link, plus a movement method so the link can be followed.
        assertEquals(1, links.length);
        assertNotNull(message.getMovementMethod());

        // The neutral button opens the license again as a separate, read-only dialog: only OK
        // shows and the refusal button is hidden.
        click(about, DialogInterface.BUTTON_NEUTRAL);
        AlertDialog eula = latestDialog();
        assertNotEquals(about, eula);
        assertEquals("License agreement", shadowOf(eula).getTitle().toString());
        assertEquals("OK", eula.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals(View.GONE, eula.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
    }

    @Test
    public void tabsAddEachChildViewOnceThenShowAndHide() {
        MainActivity activity = launchAccepted();
        FrameLayout frame = (FrameLayout) activity.findViewById(R.id.frameLayout);
        Button select = (Button) activity.findViewById(R.id.button_select);
        Button download = (Button) activity.findViewById(R.id.button_download);
        assertEquals(1, frame.getChildCount());
        assertTrue(select.isSelected());

        download.performClick();
        idle();
        // Download, select, then download again still leaves two children, so each tab's view is
        // added once and afterwards only shown or hidden.
        select.performClick();
        download.performClick();
        idle();
        assertEquals(2, frame.getChildCount());
        assertTrue(download.isSelected());
        assertFalse(select.isSelected());
        assertEquals(View.GONE, frame.getChildAt(0).getVisibility());
        assertEquals(View.VISIBLE, frame.getChildAt(1).getVisibility());
        assertNotNull(frame.getChildAt(1).findViewById(R.id.check));
    }

    @Test
    public void uncaughtExceptionIsReportedThenHandedOn() throws Exception {
        final List<Throwable> handedOn = new ArrayList<Throwable>();
        // Installed before launch so the app's handler wraps this one.
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> handedOn.add(throwable));
        launchAccepted();
        RuntimeException crash = new RuntimeException("boom");
        // Calls whatever the app installed as default. It must post a crash report and pass the
        // throwable on exactly once.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        assertEquals(1, handedOn.size());
        // The logged request holds the exception message and this test class, which appears in the
        // stack trace.
        assertTrue(ThemeServer.REQUESTS.stream().anyMatch(r -> r.startsWith("POST /crashreport/") && r.contains("boom")
                && r.contains("MainActivityTest")));
    }

    @Test
    public void pingIsSentOnceAndRemembered() throws Exception {
        launchAccepted();
        // The ping counts as done once org.jraf.android.util.Ads.OK appears in the preferences;
        // the ping is a HEAD of /ads/x.
        waitFor(() -> mPrefs.contains("org.jraf.android.util.Ads.OK"));
        assertTrue(ThemeServer.REQUESTS.contains("HEAD /ads/x"));
        // seen marks where the second launch's requests begin, so the check looks only at those.
        int seen = ThemeServer.REQUESTS.size();
        launch();
        Thread.sleep(500);
        assertFalse(ThemeServer.REQUESTS.subList(seen, ThemeServer.REQUESTS.size()).contains("HEAD /ads/x"));
    }
}
