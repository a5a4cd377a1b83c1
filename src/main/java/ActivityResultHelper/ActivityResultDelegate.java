package ActivityResultHelper;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.pelnora.selfcare.BaseActivity;
import com.pelnora.selfcare.utils.AppLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import listeners.ApiListener;

/**
 * One picker request of a screen: start takes a photo with the camera, dispatch picks an image from
 * the gallery (BaseActivity's photo picker hands the result back through onResult), startFlow hands
 * its result on at once (nothing to pick) and startSession takes a document photo. The result goes to the listener with the
 * request code and the metadata given at the start, the picture saved as a file (filePath, fileName); the crop
 * settings travel with it as extras.
 * A camera request first asks for the camera permission and goes on when it is granted.
 */
public class ActivityResultDelegate {
    private final Activity activity;
    private final ApiListener listener;
    private int requestCode = -1;
    private Object metaData;
    private boolean keepAspectRatio = true;
    private boolean circleShape = false;
    private boolean freeStyleCrop = false;
    private int quality = 100;
    private boolean pendingCamera = false;

    ActivityResultDelegate(Activity activity, ApiListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public ActivityResultDelegate setKeepAspectRatio(boolean keepAspectRatio) {
        this.keepAspectRatio = keepAspectRatio;
        return this;
    }

    public ActivityResultDelegate setCircleShape(boolean circleShape) {
        this.circleShape = circleShape;
        return this;
    }

    public ActivityResultDelegate setFreeStyleCrop(boolean freeStyleCrop) {
        this.freeStyleCrop = freeStyleCrop;
        return this;
    }

    public ActivityResultDelegate setQuality(int quality) {
        this.quality = quality;
        return this;
    }

    /** Camera photo. */
    public void start(int requestCode, Object metaData) {
        remember(requestCode, metaData);
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            pendingCamera = true;
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, requestCode);
            return;
        }
        launch(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
    }

    /** Gallery image, through the screen's photo picker. */
    public void dispatch(int requestCode, Object metaData) {
        remember(requestCode, metaData);
        if (activity instanceof BaseActivity && ((BaseActivity) activity).pickContactLauncher != null) {
            ((BaseActivity) activity).pickContactLauncher.launch(new PickVisualMediaRequest.Builder()
                    .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE).build());
        } else {
            launch(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI));
        }
    }

    /** A flow that picks nothing here (the chat's share location: its screen asks the device): its result at once, with no data. */
    public void startFlow(int requestCode, Object metaData) {
        remember(requestCode, metaData);
        deliver(Activity.RESULT_OK, null);
    }

    /** Document photo: the camera as in start. */
    public void startSession(int requestCode, Object metaData) {
        start(requestCode, metaData);
    }

    private void remember(int requestCode, Object metaData) {
        this.requestCode = requestCode;
        this.metaData = metaData;
    }

    private void launch(Intent intent) {
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /** A result picked outside startActivityForResult (the photo picker): delivered as the current request's. */
    public void onResult(int resultCode, Intent data, Uri uri) {
        if (uri != null) {
            data = data == null ? new Intent() : data;
            data.setData(uri);
        }
        deliver(resultCode, data);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == this.requestCode) {
            deliver(resultCode, data);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == this.requestCode && pendingCamera) {
            pendingCamera = false;
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                launch(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
            }
        }
    }

    private void deliver(int resultCode, Intent data) {
        if (listener == null) {
            return;
        }
        Intent result = data == null ? new Intent() : data;
        String path = keepPicture(result);
        if (path != null) {
            result.putExtra("filePath", path).putExtra("fileName", new File(path).getName());
        }
        result.putExtra("keepAspectRatio", keepAspectRatio);
        result.putExtra("circleShape", circleShape);
        result.putExtra("freeStyleCrop", freeStyleCrop);
        result.putExtra("quality", quality);
        listener.onActivityResult(requestCode, resultCode, result, metaData);
    }

    /**
     * The picture the result carries, the picked image (its Uri) or the camera's photo (its "data" bitmap), saved in the
     * app's cache: its path, which the screens read as filePath; null when it carries none.
     */
    private String keepPicture(Intent result) {
        Object photo = result.getExtras() == null ? null : result.getExtras().get("data");
        if (result.getData() == null && !(photo instanceof Bitmap)) {
            return null;
        }
        File file = new File(activity.getCacheDir(), "picked_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            if (result.getData() == null) {
                ((Bitmap) photo).compress(Bitmap.CompressFormat.JPEG, quality, out);
            } else {
                try (InputStream in = activity.getContentResolver().openInputStream(result.getData())) {
                    in.transferTo(out);
                }
            }
            return file.getPath();
        } catch (Exception e) {
            AppLogger.logException(e);
            return null;
        }
    }
}
