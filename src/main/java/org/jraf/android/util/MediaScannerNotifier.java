/*
 * Asks the Android media scanner to index one file. The constructor connects,
 * onMediaScannerConnected requests the scan, and onScanCompleted disconnects. Creating the object
 * is enough to run the whole sequence.
 */
package org.jraf.android.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

public class MediaScannerNotifier implements MediaScannerConnection.MediaScannerConnectionClient {
    private final String                 path;
    private final String                 mimeType;
    private final MediaScannerConnection mediaScannerConnection;

    public MediaScannerNotifier(Context context, String path, String mimeType) {
        this.path = path;
        this.mimeType = mimeType;
        this.mediaScannerConnection = new MediaScannerConnection(context, this);
        mediaScannerConnection.connect();
    }

    public void onMediaScannerConnected() {
        mediaScannerConnection.scanFile(path, mimeType);
    }

    public void onScanCompleted(String path, Uri uri) {
        mediaScannerConnection.disconnect();
    }
}
