/*
 * Launches a camera, gallery or place picker chosen by the int "param" extra, then hands the
 * picked image or place back through static fields and a RESULT_OK intent. onCreate maps param 0,
 * 1 and 2 to camera, gallery and place. When the MitanixPermission check returns true the picker
 * starts at once; otherwise onRequestPermissionsResult maps the request code back to a
 * PermissionType by ordinal and starts it after a grant. onActivityResult stores the result both
 * in a static field and in a RetainedFragment, and returnResult then finishes the activity. Every
 * denial, cancel or load failure finishes with RESULT_CANCELED. The result methods look the
 * RetainedFragment up by tag, so they rely on onCreate having added it.
 */
package com.mitanix.dimelosdk.main;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.mitanix.dimelosdk.helpers.Image.ImageData;
import com.mitanix.dimelosdk.helpers.Image.ImageCompressor;
import com.mitanix.dimelosdk.helpers.attachments.AttachmentsState;
import media.MediaHelper;
import com.mitanix.dimelosdk.helpers.RetainedFragment;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.libraries.places.compat.Place;
import com.google.android.libraries.places.compat.ui.PlacePicker;
import com.mitanix.dimelosdk.Models.Location;
import com.mitanix.dimelosdk.helpers.BitmapHelper;
import com.mitanix.dimelosdk.helpers.DimeLog;

import java.io.IOException;

public class StartAndValidateAttachmentProvider extends AppCompatActivity {

    /**
     * Static, so the picked image outlives this activity and the caller can read it after finish;
     * getPendingAttachment reads it without clearing it.
     */
    private static ImageData pendingAttachment;
    private static Location pendingPlace;

    public static ImageData getPendingAttachment() {
        return pendingAttachment;
    }

    /**
     * Hands back the place once: a second call returns null until another place is picked.
     */
    public static Location consumePendingPlace() {
        Location r = pendingPlace;
        pendingPlace = null;
        return r;
    }

    /**
     * Chosen from the "param" extra: 0 is camera, 1 gallery, 2 place. It is -1 when the intent has
     * no extras, which matches no case, so nothing is launched.
     */
    int requestType;


    /**
     * Set only by gallery picks. It becomes the data of the result intent and is written to the
     * saved state under "bitmap_uri_key".
     */
    private String imageUri;

    /**
     * Used as request codes for startActivityForResult and requestCamera, and matched again in
     * onActivityResult.
     */
    static final int REQUEST_CODE_CAM = 2;
    static final int REQUEST_CODE_GALLERY = 3;
    static final int REQUEST_CODE_PLACE = 4;

    private void returnResult() {

        Intent data = new Intent();
        if (imageUri != null) {
            data.setData(Uri.parse(imageUri));
        }

        // Compress the pending image before handing it back
        if (pendingAttachment != null && pendingAttachment.hasImage() && !pendingAttachment.bitmap.isRecycled()) {
            try {
                // An OutOfMemoryError here is caught, so the image is still returned uncompressed
                // rather than failing the pick.
                ImageCompressor.compress(pendingAttachment, Bitmap.CompressFormat.JPEG, 100);
            } catch (OutOfMemoryError e) {
                DimeLog.warn("Failed to compress image (OutOfMemoryError), it will be sent without compression");
            }
        }


        setResult(Activity.RESULT_OK, data);
        // Drops the fragment's reference before finishing; the static pendingAttachment or
        // pendingPlace still holds the result for the caller.
        clearRetainedFragment();
        finish();
    }

    void clearRetainedFragment() {
        RetainedFragment dataFragment = (RetainedFragment) getSupportFragmentManager()
                .findFragmentByTag("mitanix_start_and_validate_attachment_retained_fragment");
        // Casts and dereferences without a null check, so the fragment added in onCreate must
        // already be attached.
        dataFragment.setRetained(null);
    }

    int getRequestParam() {
        Bundle b = getIntent().getExtras();
        int result = -1;
        if (b != null) {
            // With extras present but no "param" key, getInt yields 0, so the camera is launched.
            result = b.getInt("param");
        }
        return result;
    }

    void launchCamera() {
        MediaHelper.requestCamera(this, REQUEST_CODE_CAM);
    }

    void launchGalleryPicker() {
        Intent choosePhotoIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(choosePhotoIntent, REQUEST_CODE_GALLERY);
    }

    void launchPlacePicker() {
        try {
            Intent intent = new PlacePicker.IntentBuilder().build(this);
            startActivityForResult(intent, REQUEST_CODE_PLACE);
        } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {

            switch (requestCode) {
                case REQUEST_CODE_CAM:
                case REQUEST_CODE_GALLERY:
                    // Release the previous one
                    if (pendingAttachment != null && pendingAttachment.hasImage()) {
                        if (!pendingAttachment.bitmap.isRecycled()) {
                            pendingAttachment.bitmap.recycle();
                        }
                    }
                    // Cleared first so that a failed gallery load leaves null and reaches the
                    // cancel branch below.
                    pendingAttachment = null;

                    if (requestCode == REQUEST_CODE_GALLERY) {
                        try {
                            // An IOException is only printed, leaving pendingAttachment null,
                            // which then cancels.
                            pendingAttachment = BitmapHelper.loadImageData(this, data.getData());
                            imageUri = data.getDataString();
                        }
                        catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // The camera path always builds an ImageData. finishCapture runs only
                        // after the captured image has been read.
                        pendingAttachment = new ImageData(
                                MediaHelper.getCapturedImage(), null);
                        MediaHelper.finishCapture(this);
                    }

                    // Null here only on the gallery path, when the load threw or returned null.
                    if (pendingAttachment == null) {
                        setResult(Activity.RESULT_CANCELED);
                        finish();
                    } else {
                        RetainedFragment dataFragment = (RetainedFragment) getSupportFragmentManager()
                                .findFragmentByTag("mitanix_start_and_validate_attachment_retained_fragment");
                        // Keeps the image in the retained fragment so it survives a configuration
                        // change while the result is returned.
                        dataFragment.setRetained(pendingAttachment);
                        returnResult();
                    }

                    break;

                case REQUEST_CODE_PLACE:

                    Place place = PlacePicker.getPlace(data, this);
                    LatLngBounds viewPort = PlacePicker.getLatLngBounds(data);
                    // Both the place and its viewport are needed to build a Location. If
                    // either is missing, the result is treated as a cancel.
                    if (place == null || viewPort == null) {
                        setResult(Activity.RESULT_CANCELED);
                        finish();
                    } else {
                        pendingPlace = new Location(place, viewPort);
                        RetainedFragment dataFragment = (RetainedFragment) getSupportFragmentManager()
                                .findFragmentByTag("mitanix_start_and_validate_attachment_retained_fragment");
                        dataFragment.setRetained(pendingPlace);
                        returnResult();
                    }
                    break;
            }
        }
        else {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Recycles the bitmap but keeps the static reference; the hasImage and isRecycled checks
        // elsewhere guard against reusing it.
        if (pendingAttachment != null && pendingAttachment.hasImage()) {
            if (!pendingAttachment.bitmap.isRecycled()) {
                pendingAttachment.bitmap.recycle();
            }
        }

        pendingPlace = null;
        clearRetainedFragment();
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the switch below; see the requestType field for how each value maps.
        requestType = getRequestParam();

        // find the retained fragment holding the attachment across configuration changes
        FragmentManager fm = getSupportFragmentManager();
        RetainedFragment dataFragment = (RetainedFragment) fm
                .findFragmentByTag("mitanix_start_and_validate_attachment_retained_fragment");
        if (dataFragment == null) {
            // add the fragment
            dataFragment = new RetainedFragment();
            // commitAllowingStateLoss lets the add go through even if state has already been
            // saved.
            fm.beginTransaction().add(dataFragment, "mitanix_start_and_validate_attachment_retained_fragment")
                    .commitAllowingStateLoss();
        }

        // On recreation after a configuration change the saved state is non-null, so the picker is
        // not launched a second time.
        if (savedInstanceState == null) {
            switch (requestType) {
                case 0:
                    // If a capability check or the permission call returns false, nothing launches
                    // here and the activity waits for onRequestPermissionsResult or stays open.
                    if (AttachmentsState.canUseCamera(this)
                            && MitanixPermission
                            .requestPermission(
                                    this,
                                    MitanixPermission.PermissionType.CAMERA)) {
                        launchCamera();
                    }
                    break;
                case 1:
                    if (AttachmentsState.isForced()
                            && MitanixPermission
                            .requestPermission(
                                    this,
                                    MitanixPermission.PermissionType.WRITE_EXTERNAL_STORAGE)) {
                        launchGalleryPicker();
                    }
                    break;
                case 2:
                    if (AttachmentsState.canUseMaps(this)
                            && MitanixPermission.requestPermission(this,
                            MitanixPermission.PermissionType.LOCATION)) {
                        launchPlacePicker();
                    }
                    break;
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        MitanixPermission.PermissionType requestedPermissionType = MitanixPermission.PermissionType
                .values()[requestCode];
        // An empty grantResults, as when the request is interrupted, counts as a denial and
        // cancels.
        boolean authorized = grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (!authorized) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        } else {
            switch (requestedPermissionType) {
                case CAMERA:
                    this.launchCamera();
                    break;
                case LOCATION:
                    this.launchPlacePicker();
                    break;
                case WRITE_EXTERNAL_STORAGE:
                    this.launchGalleryPicker();
                    break;
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.imageUri != null) {
            outState.putString("bitmap_uri_key", this.imageUri);
        }
    }
}
