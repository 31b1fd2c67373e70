/*
 * A Theme backed by ThemeManager. The constructor reads the name and thumbnail once and may throw
 * IOException. Preview bitmaps and image streams are fetched from ThemeManager on each call, using
 * the stored id.
 */
package org.jraf.android.batteryfun;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.InputStream;

public class LocalTheme implements Theme {
    private final String mId;
    private final String mName;
    private final Bitmap mThumbnail;
    private final ThemeManager mThemeManager;

    public LocalTheme(ThemeManager themeManager, String themeId) throws IOException {
        mThemeManager = themeManager;
        mId = themeId;
        mName = themeManager.getName(themeId);
        mThumbnail = themeManager.getThumbnail(themeId);
    }

    @Override
    public Bitmap getPreviewBitmap(int idx) {
        return mThemeManager.getPreviewBitmap(mId, idx);
    }

    @Override
    public InputStream getBitmapInputStream(int idx) {
        // The index is passed as its decimal string, for example 5 becomes "5".
        return mThemeManager.getBitmapInputStream(mId, String.valueOf(idx));
    }

    @Override
    public String getId() {
        return mId;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public Bitmap getThumbnail() {
        return mThumbnail;
    }
}
