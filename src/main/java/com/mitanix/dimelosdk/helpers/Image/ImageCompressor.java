/*
 * Re-encodes an image's bitmap with a chosen format and quality, either updating an ImageData in
 * place or returning the raw encoded bytes. compress swaps the bitmap for one decoded from the new
 * encoding, so the in-memory image shows the same loss as the stored bytes.
 */
package com.mitanix.dimelosdk.helpers.Image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

public class ImageCompressor {

    public static ImageData compress(final ImageData imageD, Bitmap.CompressFormat format, int quality) {

        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        imageD.bitmap.compress(format, quality, baos);
        final byte[] bytes = baos.toByteArray();

        // GIF data keeps its original bytes, because re-encoding a single bitmap frame would
        // replace the GIF file; only its bitmap is swapped.
        if (!imageD.isGif()) {
            imageD.bytes = baos.toByteArray();
        }
        imageD.bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

        return imageD;
    }

    public static byte[] toBytes(final Bitmap bitmap, final Bitmap.CompressFormat format, int quality) {

        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(format, quality, baos);
        return baos.toByteArray();
    }
}
