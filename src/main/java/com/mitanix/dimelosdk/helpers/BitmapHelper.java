/*
 * Decodes images from content URIs, file paths or byte arrays in two passes. A bounds-only decode
 * reads the size, applySampleSize picks a power-of-two inSampleSize, and a second decode uses
 * those options. File decodes also follow the EXIF orientation tag, rotating by 90, 180 or 270
 * degrees. The byte readers return null on an I/O error, and every stream opened here is closed
 * through closeQuietly.
 */
package com.mitanix.dimelosdk.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import com.mitanix.dimelosdk.helpers.Image.ImageData;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class BitmapHelper {

    /**
     * Returns the largest power of two not above targetSize, and 1 for any targetSize below 2; for
     * example, 5 gives 4 and 8 gives 8.
     */
    private static int calculateSampleSize( int targetSize ) {
        // default value
        float size = 1;

        // Get the largest power of 2 not above targetSize
        while ( 2 * size <= targetSize ) {
            size *= 2;
        }

        return (int) size;
    }

    public static Bitmap decodeBitmapFromUri(Context ctx, Uri uri) throws FileNotFoundException {

        // The URI is opened twice, once inside the bounds pass and once here, because the first
        // stream has already been consumed.
        BitmapFactory.Options options = decodeBoundsOptionsFromUri(ctx, uri);

        InputStream inputStream = ctx.getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(
                    inputStream,
                    null,
                    options
            );
        } finally {
            closeQuietly(inputStream);
        }
    }

    public static Bitmap decodeBitmapFromFile(String path) {

        Bitmap bitmap = BitmapFactory.decodeFile(path, decodeBoundsOptionsFromFile(path));
        // Only the file path carries EXIF data here, so only this decoder applies rotation.
        return applyExifRotation(path, bitmap);
    }

    public static Bitmap decodeBitmapFromBytes(byte[] bytes) {

        BitmapFactory.Options options = decodeBoundsOptionsFromBytes(bytes);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
    }

    /**
     * FileNotFoundException is a subclass of IOException, so a missing URI is caught below and
     * returns null like any other read failure.
     */
    public static byte[] readBytesFromUri(Context ctx, Uri uri) throws FileNotFoundException {
        try {
            InputStream inputStream = ctx.getContentResolver().openInputStream(uri);
            try {
                return readStreamBytes(inputStream);
            } finally {
                closeQuietly(inputStream);
            }
        }
        catch (IOException e) {
            return null;
        }
    }

    private static byte[] readStreamBytes(InputStream inputStream) throws IOException {

        ByteArrayOutputStream result = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];

        int length;
        // Copies the stream in 1 KB chunks until read returns -1 at end of stream, writing only
        // the bytes actually read into the buffer on each pass.
        while ((length = inputStream.read(buffer)) != -1) {
            result.write(buffer, 0, length);
        }

        return result.toByteArray();
    }

    private static void closeQuietly(InputStream inputStream) {
        if (inputStream == null) {
            return;
        }
        try {
            inputStream.close();
        } catch (IOException e) {
            // nothing more to do
        }
    }

    public static byte[] readFileBytes(String path) {
        try {
            InputStream inputStream = new FileInputStream(path);
            try {
                return readStreamBytes(inputStream);
            } finally {
                closeQuietly(inputStream);
            }
        }
        catch (IOException e) {
            return null;
        }
    }

    public static ImageData loadImageData(Context ctx, Uri uri) throws FileNotFoundException {
        BitmapFactory.Options options = decodeBoundsOptionsFromUri(ctx, uri);
        // The raw bytes are kept next to the decoded bitmap, which may be downsampled and so
        // smaller than the encoded image.
        byte[] data = readBytesFromUri(ctx, uri);
        if (data == null) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        return new ImageData(bitmap, data);
    }

    private static BitmapFactory.Options decodeBoundsOptionsFromUri(Context ctx, Uri uri) throws FileNotFoundException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds fills only outWidth and outHeight without allocating pixels, so the
        // size is known before the real decode.
        options.inJustDecodeBounds = true;
        InputStream inputStream = ctx.getContentResolver().openInputStream(uri);
        try {
            BitmapFactory.decodeStream(inputStream, null, options);
        } finally {
            closeQuietly(inputStream);
        }
        return applySampleSize(options);
    }

    private static BitmapFactory.Options decodeBoundsOptionsFromFile(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return applySampleSize(options);
    }

    private static BitmapFactory.Options decodeBoundsOptionsFromBytes(byte[] bytes) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        return applySampleSize(options);
    }

    public static Bitmap applyExifRotation(String path, Bitmap bm) {
        try {
            ExifInterface ei = new ExifInterface(path);
            // A missing orientation tag reads as ORIENTATION_NORMAL and leaves the bitmap
            // unchanged.
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return rotateBitmap(bm, 90);
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return rotateBitmap(bm, 180);
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return rotateBitmap(bm, 270);
                case ExifInterface.ORIENTATION_NORMAL:
                // Flip and transpose orientations also land here and come back unrotated.
                default:
                    return bm;
            }
        } catch (IOException e) {
            // An unreadable EXIF header falls through and returns the bitmap as decoded.
            e.printStackTrace();
        }
        return bm;
    }

    /**
     * The input bitmap is recycled unless rotation fails, in which case it is returned as is.
     * Callers must use only the returned bitmap.
     */
    private static Bitmap rotateBitmap(Bitmap bm, int angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        Bitmap rotatedBitmap;
        try {
            rotatedBitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
        } catch(OutOfMemoryError e) {
            DimeLog.debug("Failed to rotate image (OutOfMemoryError)");
            rotatedBitmap = bm;
        }
        // On the OutOfMemoryError path rotatedBitmap is bm itself, and this check keeps it from
        // being recycled.
        if (rotatedBitmap != bm) {
            bm.recycle();
        }
        return rotatedBitmap;
    }

    private static BitmapFactory.Options applySampleSize(BitmapFactory.Options options) {

        // Compute inSampleSize
        options.inSampleSize = calculateSampleSize(
                Math.max(
                        Math.round(options.outWidth / 1920f),
                        Math.round(options.outHeight / 1920f)
                )
        );

        // The flag is cleared so the same options object drives the real pixel decode.
        options.inJustDecodeBounds = false;

        return options;
    }
}
