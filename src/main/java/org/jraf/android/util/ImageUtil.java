package org.jraf.android.util;

import java.io.IOException;
import java.io.InputStream;

public class ImageUtil {
    /**
     * Allows to identify if an InputStream corresponds to a JPEG file by checking the first two bytes, without consuming the
     * InputStream.
     */
    public static boolean isJpeg(InputStream in) throws IOException {
        // The limit of 3 covers the 2-byte read. The stream must support mark/reset, for example
        // BufferedInputStream, or reset throws.
        in.mark(3);
        byte[] header = new byte[2];
        int read = in.read(header);
        in.reset();
        // A short read, such as an empty or 1-byte stream, counts as not JPEG. One read call may
        // also return fewer bytes than are available.
        if (read != header.length) return false;
        return ((header[0] & 0xff) == 0xFF && (header[1] & 0xff) == 0xD8);
    }

    /**
     * Allows to identify if an InputStream corresponds to a GIF file by checking the first 4 bytes, without consuming the
     * InputStream.
     */
    public static boolean isGif(InputStream in) throws IOException {
        // Limit 5 covers the 4 bytes read; same mark/reset requirement as isJpeg.
        in.mark(5);
        byte[] header = new byte[4];
        int read = in.read(header);
        in.reset();
        if (read != header.length) return false;
        // Matches "GIF8", the shared prefix of the GIF87a and GIF89a signatures.
        return ((header[0] & 0xff) == 'G' && (header[1] & 0xff) == 'I' && (header[2] & 0xff) == 'F' && (header[3] & 0xff) == '8');
    }
}
