/*
 * A theme contract: id, name, thumbnail, and index-addressed preview bitmaps and image streams.
 */
package org.jraf.android.batteryfun;

import android.graphics.Bitmap;

import java.io.InputStream;

public interface Theme {
    Bitmap getPreviewBitmap(int idx);
    InputStream getBitmapInputStream(int idx);

    String getId();
    String getName();
    Bitmap getThumbnail();
}
