/*
 * Manages theme folders under the app data directory, each holding images "0" to "5", a "thumb"
 * image and a "theme.properties" file with the theme's name. A single shared instance lists local
 * themes and caches them, creating theme "0" from raw resources when none exist, and decodes
 * bitmaps from those folders. The current theme id is kept in the default shared preferences.
 * Themes are also fetched over HTTP: a JSON index gives previews for remote themes, and
 * downloading one writes its files to a new folder and then rebuilds the cached list.
 */
package org.jraf.android.batteryfun;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Properties;

import org.jraf.android.util.HttpUtil;
import org.jraf.android.util.IoUtil;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class manages the themes. This is a singleton, so use {@link #getInstance(Context)}.
 * 
 */
public class ThemeManager {
    private static final String TAG = ThemeManager.class.getName();
    /**
     * Number of attempts downloadThemes makes before it gives up on the remote list.
     */
    private static final int DOWNLOAD_THEMES_MAX_RETRY = 5;

    private static ThemeManager sInstance;

    /**
     * Cached local themes; null means the list must be built again from disk by getThemes.
     */
    private Theme[] mThemes;
    private final Context mContext;

    public ThemeManager(Context context) {
        mContext = context;
    }

    /**
     * Lazily creates the shared instance, which keeps the context passed on the first call; later
     * contexts are ignored.
     */
    public static ThemeManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ThemeManager(context);
        }
        return sInstance;
    }

    /**
     * Builds the cache once from the subfolders of the themes directory. When none exist, the
     * default theme is created and the folder is listed again. A folder whose theme fails to load
     * with an IOException is logged and left out, so the array can be shorter than the folder
     * count.
     */
    public Theme[] getThemes() {
        if (mThemes == null) {
            File[] themeFiles = getThemesDir().listFiles();
            if (themeFiles == null || themeFiles.length == 0) {
                Log.d(TAG, "No theme available: creating default theme");
                createDefaultTheme();
                themeFiles = getThemesDir().listFiles();
                if (themeFiles == null) return new Theme[0];
            }
            ArrayList<Theme> themeList = new ArrayList<Theme>(themeFiles.length);
            for (File themeDir : themeFiles) {
                try {
                    themeList.add(new LocalTheme(this, themeDir.getName()));
                } catch (IOException e) {
                    Log.e(TAG, "Cannot load theme id=" + themeDir.getName(), e);
                }
            }
            mThemes = themeList.toArray(new Theme[themeList.size()]);
        }
        return mThemes;
    }

    /**
     * Writes the same file names that downloadTheme produces, so the default theme loads like a
     * downloaded one. mkdirs returns false if the folder exists or cannot be made, and then
     * nothing is copied.
     */
    private void createDefaultTheme() {
        File themeDir = getThemeDir("0");
        boolean ok = themeDir.mkdirs();
        if (ok) {
            copyResource(mContext, R.raw.p0, themeDir, "0");
            copyResource(mContext, R.raw.p1, themeDir, "1");
            copyResource(mContext, R.raw.p2, themeDir, "2");
            copyResource(mContext, R.raw.p3, themeDir, "3");
            copyResource(mContext, R.raw.p4, themeDir, "4");
            copyResource(mContext, R.raw.p5, themeDir, "5");
            copyResource(mContext, R.raw.thumb, themeDir, "thumb");
            copyResource(mContext, R.raw.theme, themeDir, "theme.properties");
        }
    }

    /**
     * Copies one raw resource into the theme folder; an IOException is only logged, and both
     * streams are closed in every case.
     */
    private static void copyResource(Context context, int resource, File themeDir, String themeFile) {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            inputStream = context.getResources().openRawResource(resource);
            outputStream = new FileOutputStream(new File(themeDir, themeFile));
            IoUtil.copy(inputStream, outputStream);
        } catch (IOException e) {
            Log.e(TAG, "copyResource", e);
        } finally {
            IoUtil.close(inputStream);
            IoUtil.close(outputStream);
        }
    }

    public File getThemesDir() {
        return new File(Constants.FOLDER_DATA, "themes");
    }

    public File getThemeDir(String themeId) {
        File themesDir = getThemesDir();
        return new File(themesDir, themeId);
    }

    /**
     * Returns null when the file does not exist; otherwise the caller must close the stream.
     */
    public InputStream getBitmapInputStream(String themeId, String bitmap) {
        File currentThemeDir = getThemeDir(themeId);
        File wantedBitmap = new File(currentThemeDir, bitmap);
        FileInputStream stream = null;
        try {
            stream = new FileInputStream(wantedBitmap);
        } catch (FileNotFoundException e) {}
        return stream;
    }

    public Bitmap getBitmap(String themeId, String bitmap, BitmapFactory.Options options) {
        File currentThemeDir = getThemeDir(themeId);
        File wantedBitmap = new File(currentThemeDir, bitmap);
        return BitmapFactory.decodeFile(wantedBitmap.getPath(), options);
    }

    /**
     * inSampleSize 2 decodes at half width and half height, so a 480x800 image gives a 240x400
     * preview.
     */
    public Bitmap getPreviewBitmap(String themeId, int index) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 2;
        return getBitmap(themeId, String.valueOf(index), options);
    }

    public Bitmap getBitmap(String themeId, int index) {
        return getBitmap(themeId, String.valueOf(index), null);
    }

    public Bitmap getThumbnail(String themeId) {
        return getBitmap(themeId, "thumb", null);
    }

    /**
     * Throws IOException when the properties file cannot be read; returns null when it has no
     * "name" key.
     */
    public String getName(String themeId) throws IOException {
        File themeDir = getThemeDir(themeId);
        File themeProperties = new File(themeDir, "theme.properties");
        Properties properties = new Properties();
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(themeProperties);
            properties.load(fileInputStream);
        } finally {
            if (fileInputStream != null) fileInputStream.close();
        }
        return properties.getProperty("name");
    }

    /**
     * Linear search over the cached list; null means no local theme has this id.
     */
    public Theme getThemeById(String themeId) {
        for (Theme theme : getThemes()) {
            if (themeId.equals(theme.getId())) return theme;
        }
        return null;
    }

    /**
     * Defaults to "0", the id of the built-in theme, and returns null if the stored id matches no
     * local theme.
     */
    public Theme getCurrentTheme() {
        String themeId = PreferenceManager.getDefaultSharedPreferences(mContext).getString(Constants.PREF_THEME,
                "0");
        return getThemeById(themeId);
    }

    public void setCurrentTheme(String themeId) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
        editor.putString(Constants.PREF_THEME, themeId);
        editor.commit();
    }

    /**
     * Calls doDownloadThemes until it returns a list or the attempts run out, sleeping one second
     * after each failed attempt, the last one included. A JSON error does not cause a retry,
     * because doDownloadThemes still returns a list in that case.
     */
    public ArrayList<Theme> downloadThemes() {
        ArrayList<Theme> res = null;

        int retry = 0;
        while (res == null && retry < DOWNLOAD_THEMES_MAX_RETRY) {
            try {
                res = doDownloadThemes();
            } catch (IOException e) {
                Log.e(TAG, "downloadThemes", e);

                Log.d(TAG, "Retrying " + retry);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e1) {
                    // Restores the interrupt flag so the caller can still see it, then stops
                    // retrying.
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            retry++;
        }
        // Empty once every try failed or the thread was interrupted
        return res != null ? res : new ArrayList<Theme>();
    }

    /**
     * Only an IOException from fetching the index reaches the caller. A JSON error ends parsing
     * and returns the themes read up to that point, and an entry whose preview cannot be fetched
     * is skipped.
     */
    private ArrayList<Theme> doDownloadThemes() throws IOException {
        ArrayList<Theme> res = new ArrayList<Theme>();

        String json = HttpUtil.getAsString(Config.URL_THEMES + "themes.json");
        try {
            JSONArray jsonArray = new JSONArray(json);
            int len = jsonArray.length();
            for (int i = 0; i < len; i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String id = jsonObject.getString("id");
                String name = jsonObject.getString("name");
                String location = jsonObject.getString("location");

                InputStream previewInputStream = null;
                Bitmap previewBitmap;
                try {
                    // location is used as a prefix, so it must end with a separator for the URL to
                    // be correct.
                    String previewUrl = location + "preview.png";
                    previewInputStream = HttpUtil.getAsInputStream(previewUrl);
                    previewBitmap = BitmapFactory.decodeStream(previewInputStream);
                } catch (IOException e) {
                    Log.e(TAG, "downloadThemes", e);
                    continue;
                } finally {
                    IoUtil.close(previewInputStream);
                }
                res.add(new RemoteTheme(id, name, previewBitmap));
            }

        } catch (JSONException e) {
            Log.e(TAG, "downloadThemes", e);
        }

        return res;
    }

    /**
     * Remote images carry a ".jpg" suffix but are saved without it, as getBitmap expects. If one
     * file fails, the exception propagates, files already written stay on disk and the cache is
     * not refreshed.
     */
    public void downloadTheme(String themeId) throws IOException {
        download(themeId, "theme.properties", "theme.properties");
        download(themeId, "thumb.jpg", "thumb");
        download(themeId, "0.jpg", "0");
        download(themeId, "1.jpg", "1");
        download(themeId, "2.jpg", "2");
        download(themeId, "3.jpg", "3");
        download(themeId, "4.jpg", "4");
        download(themeId, "5.jpg", "5");

        // Clears the cache and rebuilds it so the new folder shows up as a local theme.
        mThemes = null;
        getThemes();
    }

    private void download(String themeId, String remoteFileName, String localFileName) throws IOException {
        File themeDir = getDownloadThemeDir(themeId);
        // The stream is opened before the folder is created, so a failed request leaves no new
        // folder behind.
        InputStream inputStream = HttpUtil.getAsInputStream(Config.URL_THEMES + themeId
                + "/" + remoteFileName);
        themeDir.mkdirs();
        File resultFile = new File(themeDir, localFileName);
        FileOutputStream fileOutputStream = null;

        try {
            fileOutputStream = new FileOutputStream(resultFile);
            IoUtil.copy(inputStream, fileOutputStream);
        } finally {
            IoUtil.close(inputStream);
            IoUtil.close(fileOutputStream);
        }
    }

    /**
     * Compares canonical paths so that only a direct child of the themes directory is accepted.
     * For example, "../x" resolves to a sibling of the themes directory and "a/b" to a grandchild,
     * and both throw IOException.
     */
    private File getDownloadThemeDir(String themeId) throws IOException {
        File themesDir = getThemesDir().getCanonicalFile();
        File themeDir = getThemeDir(themeId).getCanonicalFile();
        if (!themesDir.equals(themeDir.getParentFile())) {
            throw new IOException("Invalid theme id: " + themeId);
        }
        return themeDir;
    }
}
