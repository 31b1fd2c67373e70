/*
 * Tests the helpers in org.jraf.android.util against the application context that AppSetup
 * provides as mApp and against the local HTTP server in the themeserver package. The HTTP tests
 * reach that server through the Config URLs, and the multipart test reads back what it received
 * from ThemeServer.REQUESTS. The media test registers its own ContentProvider under the media
 * authority so that the scan request has somewhere to land and can be checked. Each test builds
 * its own inputs and needs no particular order.
 */
package org.jraf.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Date;
import java.util.TimeZone;

import org.apache.http.client.HttpResponseException;
import org.jraf.android.batteryfun.AppSetup;
import org.jraf.android.batteryfun.Config;
import org.jraf.android.batteryfun.R;
import org.junit.Test;
import org.robolectric.Robolectric;

import themeserver.ThemeServer;

public class UtilTest extends AppSetup {
    @Test
    public void httpGetReturnsBodiesAndRejectsErrorStatuses() throws Exception {
        // The server builds themes.json from the theme folders, so this only passes while a folder
        // whose properties name it Ocean exists.
        assertTrue(HttpUtil.getAsString(Config.URL_THEMES + "themes.json").contains("\"name\":\"Ocean\""));
        InputStream in = HttpUtil.getAsInputStream(Config.URL_THEMES + "ocean/theme.properties");
        // The properties file is served byte for byte, so the text must match the file exactly,
        // trailing newline included.
        assertEquals("name=Ocean\n", IoUtil.inputStreamToString(in));
        // Both a missing top-level file and a missing file inside a theme folder must come back as
        // a 404 that is raised, not as an empty body.
        for (String missing : new String[] {"nothing.json", "ocean/nothing"}) {
            try {
                HttpUtil.getAsInputStream(Config.URL_THEMES + missing);
                fail();
            } catch (HttpResponseException e) {
                assertEquals(404, e.getStatusCode());
            }
        }
        // Checks that the string variant raises the status error too, not only the stream variant.
        try {
            HttpUtil.getAsString(Config.URL_THEMES + "nothing.json");
            fail();
        } catch (HttpResponseException e) {
            assertEquals(404, e.getStatusCode());
        }
    }

    @Test
    public void multipartPostSendsParamsAndFile() throws Exception {
        InputStream file = new ByteArrayInputStream("file body".getBytes("utf-8"));
        HttpUtil.post(Config.URL_CRASH_REPORT, Collections.singletonMap("key", "value"), file, "text/plain", "agent");
        // The server adds each request to REQUESTS before it answers, so once post returns, the
        // last entry is this request, with its POST body URL-decoded after a newline.
        String body = ThemeServer.REQUESTS.get(ThemeServer.REQUESTS.size() - 1);
        assertTrue(body.contains("Content-Disposition: form-data; name=\"key\"\r\n\r\nvalue\r\n"));
        assertTrue(body.contains("filename=\"data\"\r\nContent-Type: text/plain\r\n\r\nfile body\r\n"));
        // The boundary followed by two dashes is the multipart closing delimiter, so the body must
        // end there.
        assertTrue(body.endsWith("----------------------------------boundary--\r\n"));
        // With a null file, the body must end right after the key part, with no file part between
        // it and the closing boundary.
        HttpUtil.post(Config.URL_CRASH_REPORT, Collections.singletonMap("key", "value"), null, null, null);
        body = ThemeServer.REQUESTS.get(ThemeServer.REQUESTS.size() - 1);
        assertTrue(body.endsWith("name=\"key\"\r\n\r\nvalue\r\n----------------------------------boundary--\r\n"));
        try {
            // A null parameter map posted to this URL is expected to fail as an IOException.
            HttpUtil.post(Config.URL_THEMES, null, null, null, null);
            fail();
        } catch (IOException e) {
        }
    }

    @Test
    public void ioUtilCopiesAndClosesNull() throws Exception {
        byte[] data = new byte[10000];
        // Only the last of the 10000 bytes is nonzero, so a copy that stops early leaves 0 there
        // and fails.
        data[9999] = 7;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        IoUtil.copy(new ByteArrayInputStream(data), out);
        assertEquals(7, out.toByteArray()[9999]);
        IoUtil.close(null);
    }

    @Test
    public void imageSniffingLeavesTheStreamUnread() throws Exception {
        // BufferedInputStream supports mark and reset, so the sniffers can peek, and the read of
        // 0xFF below proves the stream was put back at its first byte.
        InputStream jpeg = new BufferedInputStream(mApp.getResources().openRawResource(R.raw.p0));
        assertTrue(ImageUtil.isJpeg(jpeg));
        assertFalse(ImageUtil.isGif(jpeg));
        assertEquals(0xFF, jpeg.read());
        InputStream gif = new ByteArrayInputStream("GIF89a".getBytes("utf-8"));
        assertTrue(ImageUtil.isGif(gif));
        assertFalse(ImageUtil.isJpeg(gif));
        // A lone 0xFF byte is only the start of a JPEG header, so the truncated input must give
        // false rather than an error.
        assertFalse(ImageUtil.isJpeg(new ByteArrayInputStream(new byte[] {(byte) 0xFF})));
    }

    @Test
    public void timeInAnotherZoneLeavesTheDefaultFormat() {
        Date date = new Date(0);
        String local = DateTimeUtil.formatTime(mApp, date);
        String tokyo = DateTimeUtil.formatTime(mApp, date, TimeZone.getTimeZone("Asia/Tokyo"));
        // Epoch zero is 09:00 in Tokyo and 19:00 the day before in New York, so the two formatted
        // times differ.
        assertNotEquals(DateTimeUtil.formatTime(mApp, date, TimeZone.getTimeZone("America/New_York")), tokyo);
        // Formatting in another zone must not change the zone used by later default calls.
        assertEquals(local, DateTimeUtil.formatTime(mApp, date));
        assertEquals(android.text.format.DateFormat.getDateFormat(mApp).format(date), DateTimeUtil.formatDate(mApp, date));
    }

    @Test
    public void compatibilityInvokesWhatExistsAndSwallowsTheRest() {
        View view = new View(mApp);
        // setEnabled returns void, so the reflective call yields null even though it ran.
        assertNull(Compatibility.invokeIfPossible(view, "setEnabled", false));
        assertFalse(view.isEnabled());
        StringBuilder builder = new StringBuilder("a");
        // append returns its builder, so the invoked method's return value is passed through.
        assertSame(builder, Compatibility.invokeIfPossible(builder, "append", "b"));
        assertEquals("ab", builder.toString());
        assertNull(Compatibility.invokeIfPossible(builder, "noSuchMethod", "b"));
    }

    @Test
    public void screenUtilReadsTheDisplay() {
        assertEquals(mApp.getResources().getDisplayMetrics().widthPixels, ScreenUtil.getWidthPixels(mApp));
        assertEquals(mApp.getResources().getDisplayMetrics().heightPixels, ScreenUtil.getHeightPixels(mApp));
        assertFalse(ScreenUtil.isHdpi(mApp) || ScreenUtil.isLdpi(mApp));
    }

    @Test
    public void lowPriorityThreadIsADaemonAtMinimumPriority() throws Exception {
        // A one-element array lets the lambda set a flag, since a captured local must be
        // effectively final.
        final boolean[] ran = new boolean[1];
        LowPriorityThread thread = new LowPriorityThread(() -> ran[0] = true, "name");
        assertTrue(thread.isDaemon());
        assertEquals(Thread.MIN_PRIORITY, thread.getPriority());
        thread.start();
        // join waits for run to finish and makes its write to ran visible here.
        thread.join();
        assertTrue(ran[0]);
    }

    /**
     * The media provider, which the host does not have.
     */
    public static class MediaProvider extends ContentProvider {
        /**
         * volatile because the provider call and the test's polling may run on different threads.
         */
        volatile String mScanned;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            mScanned = method + " " + arg;
            // Returns an empty, non-null bundle as the answer to each call.
            return new Bundle();
        }

        /**
         * The remaining methods exist only to satisfy ContentProvider's abstract members and
         * return empty results.
         */
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void mediaScannerNotifierScansTheFile() throws Exception {
        // Registering under MediaStore.AUTHORITY routes the notifier's calls to the media provider
        // into this class.
        MediaProvider provider = Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        File file = new File(mApp.getCacheDir(), "image.jpg");
        file.createNewFile();
        new MediaScannerNotifier(mApp, file.getPath(), "image/jpeg");
        // Polls until the provider records a call instead of checking right after the constructor.
        waitFor(() -> provider.mScanned != null);
        assertTrue(provider.mScanned.contains(file.getName()));
    }
}
