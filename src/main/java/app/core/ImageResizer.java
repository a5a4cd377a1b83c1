package app.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;

import com.pelnora.selfcare.utils.AppLogger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageResizer {

    private final Context context;

    public ImageResizer(Context context) {
        this.context = context;
    }

    /**
     * Takes the smaller of the rounded height and width ratios, then raises it until the sampled
     * pixel count is at most twice the target's. Example: 4000x3000 to 1000x750 gives ratios 4 and
     * 4, and 12,000,000/16 = 750,000 is within 1,500,000, so 4. Images already within the target
     * keep 1.
     */
    private static int calculateSampleSize(BitmapFactory.Options options, int targetWidth, int targetHeight) {
        int sampleSize = 1;
        int height = options.outHeight;
        int width = options.outWidth;
        if (height > targetHeight || width > targetWidth) {
            sampleSize = Math.round(((float) height) / ((float) targetHeight));
            int widthRatio = Math.round(((float) width) / ((float) targetWidth));
            if (sampleSize >= widthRatio) {
                sampleSize = widthRatio;
            }
        }

        while (((float) width * height) / ((float) (sampleSize * sampleSize)) > ((float) (targetWidth * targetHeight)) * 2.0f) {
            sampleSize++;
        }
        return sampleSize;
    }

    private String createImageFile() {


        String absolutePath = context.getExternalCacheDir().getAbsolutePath();
        File storageDir = new File(absolutePath);
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }

        // Names come from the current time in milliseconds, as IMG_<millis>.jpg.
        return storageDir.getAbsolutePath() + "/" + ("IMG_" + System.currentTimeMillis() + ".jpg");
    }

    public String resizeImage(String path, int size) {
        String fileName = path.replace("file:///", "/");
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds only the dimensions are read; the bitmap returned here is null.
        Bitmap bitmap = BitmapFactory.decodeFile(fileName, options);
        int targetHeight = options.outHeight;
        int targetWidth = options.outWidth;
        float aspectRatio = ((float) targetWidth) / ((float) targetHeight);
        int defaultDim = 1000;
        // Example: 3000x4000 (ratio 0.75) becomes 750x1000, 4000x3000 becomes 1000x750 and
        // 2000x2000 becomes 1000x1000; images within 1000 on both sides keep their size.
        if (targetHeight > 1000 || targetWidth > 1000) {

            if (aspectRatio < 1.0f) {
                targetWidth = (int) (1000.0f / ((float) targetHeight) * ((float) targetWidth));
                targetHeight = defaultDim;
            } else if (aspectRatio > 1.0f) {
                targetHeight = (int) (1000.0f / ((float) targetWidth) * ((float) targetHeight));
                targetWidth = defaultDim;
            } else {
                targetHeight = defaultDim;
                targetWidth = defaultDim;
            }
        }

        options.inSampleSize = calculateSampleSize(options, targetWidth, targetHeight);

        options.inJustDecodeBounds = false;
        options.inDither = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        // The size argument sets the decoder's temporary buffer in kilobytes.
        options.inTempStorage = new byte[(size * 1024)];

        try {
            bitmap = BitmapFactory.decodeFile(fileName, options);
        } catch (Exception ignored) {
            AppLogger.logException(ignored);
        }
        if (bitmap == null) {
            return fileName;
        }

        Bitmap scaleDownBitmap = null;
        Bitmap.Config inernalConfig = Bitmap.Config.RGB_565;

        try {
            // RGB_565 has no alpha and uses two bytes per pixel; an OutOfMemoryError here falls
            // back to returning the source path.
            scaleDownBitmap = Bitmap.createBitmap(targetWidth, targetHeight, inernalConfig);
        } catch (OutOfMemoryError unused) {
        }
        if (scaleDownBitmap == null) {
            return fileName;
        }
        // After a full decode the out fields hold the sampled bitmap's size, so these factors
        // stretch it to the target, scaled about the canvas centre where it is drawn centred.
        float scaleX = ((float) targetWidth) / ((float) options.outWidth);
        float scaleY = ((float) targetHeight) / ((float) options.outHeight);
        float centerX = ((float) targetWidth) / 2.0f;
        float centerY = ((float) targetHeight) / 2.0f;
        Matrix matrix = new Matrix();
        matrix.setScale(scaleX, scaleY, centerX, centerY);
        Canvas canvas = new Canvas(scaleDownBitmap);
        canvas.setMatrix(matrix);
        canvas.drawBitmap(bitmap, centerX - bitmap.getWidth() / 2.0f, centerY - bitmap.getHeight() / 2.0f, new Paint(Paint.FILTER_BITMAP_FLAG));
        bitmap.recycle();
        try {
            // Orientation comes from the source file's EXIF data; only 90, 180 and 270 rotate,
            // other values keep an identity matrix, and any failure keeps the unrotated bitmap.
            int orientation = new ExifInterface(fileName).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            Matrix rotation = new Matrix();
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                rotation.postRotate(90.0f);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                rotation.postRotate(180.0f);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                rotation.postRotate(270.0f);
            }
            scaleDownBitmap = Bitmap.createBitmap(scaleDownBitmap, 0, 0, scaleDownBitmap.getWidth(), scaleDownBitmap.getHeight(), rotation, true);
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }


        String createImageFile = createImageFile();
        // If writing fails the error is logged and the path is still returned.
        try {
            // JPEG at quality 80; the stream is closed after writing.
            FileOutputStream out = new FileOutputStream(createImageFile);
            scaleDownBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.close();
        } catch (IOException e) {
            AppLogger.logException(e);
        }

        return createImageFile;
    }

}
