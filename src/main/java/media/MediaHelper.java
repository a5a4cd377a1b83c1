package media;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.mitanix.dimelosdk.helpers.BitmapHelper;

import java.io.File;
import java.io.IOException;

/**
 * Taking a photo for an attachment: the camera app writes to a temporary file shared through the
 * SDK's FileProvider; the picture is read back from it, then the file is deleted.
 */
public class MediaHelper {
    private static String path;

    public static void requestCamera(Activity activity, int requestCode) {
        try {
            File file = File.createTempFile("mitanix_capture", ".jpg", activity.getExternalCacheDir());
            path = file.getAbsolutePath();
            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".mitanix.fileprovider", file);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            activity.startActivityForResult(intent, requestCode);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static String getPath() {
        return path;
    }

    public static Bitmap getCapturedImage() {
        return path == null ? null : BitmapHelper.applyExifRotation(path, BitmapHelper.decodeBitmapFromFile(path));
    }

    public static void finishCapture(Context context) {
        if (path != null) {
            new File(path).delete();
        }
    }
}
