/*
 * A Theme holding only the id, name and thumbnail given at construction. Preview bitmaps and image
 * streams are always null, so callers get no images from it.
 */
package org.jraf.android.batteryfun;

import android.graphics.Bitmap;

import java.io.InputStream;

public class RemoteTheme implements Theme {
    private final String mId;
    private final String mName;
    private final Bitmap mThumbnail;

    public RemoteTheme(String id, String name, Bitmap thumbnail) {
        mId = id;
        mName = name;
        mThumbnail = thumbnail;
    }

    @Override
    public Bitmap getPreviewBitmap(int idx) {
        return null;
    }

    @Override
    public InputStream getBitmapInputStream(int idx) {
        return null;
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
