/*
 * Holds typed references to the eleven views of a camera-preview screen and inflates that screen
 * from R.layout.activity_liveness. A subclass supplies the views through the protected
 * constructor, which stores them once the base binding is set up. The static inflate methods hand
 * inflation to the data binding runtime, which builds the concrete binding and returns it cast to
 * this type. The one-argument inflate forwards to the two-argument one with a null component.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import de.hdodenhof.circleimageview.CircleImageView;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.controls.CustomTextView;

public abstract class CameraPreviewBinding extends ViewDataBinding {

    public final LinearLayout actionBar;
    public final PreviewView cameraPreview;
    public final TextView statusText;
    public final ImageView captureButton;
    public final CircleImageView avatarImage;
    public final RelativeLayout footerLayout;
    public final CustomTextView nameText;
    public final CustomTextView phoneText;
    public final CustomTextView emailText;
    public final CustomTextView amountText;
    public final CustomTextView dateText;
    /**
     * Parameters arrive in whatever order the subclass casts them. localFieldCount goes straight
     * to the base class, which uses it for the number of observable fields it tracks.
     */
    protected CameraPreviewBinding(Object bindingComponent, View root, int localFieldCount, LinearLayout actionBar, PreviewView cameraPreview, TextView statusText, ImageView captureButton, CircleImageView avatarImage, RelativeLayout footerLayout, CustomTextView nameText, CustomTextView phoneText, CustomTextView emailText, CustomTextView amountText, CustomTextView dateText) {
        super(bindingComponent, root, localFieldCount);
        this.actionBar = actionBar;
        this.cameraPreview = cameraPreview;
        this.statusText = statusText;
        this.captureButton = captureButton;
        this.avatarImage = avatarImage;
        this.footerLayout = footerLayout;
        this.nameText = nameText;
        this.phoneText = phoneText;
        this.emailText = emailText;
        this.amountText = amountText;
        this.dateText = dateText;
    }

    @NonNull
    public static CameraPreviewBinding inflate(@NonNull LayoutInflater inflater) {
        DataBindingUtil.getDefaultComponent();
        // With two arguments and a null, only the (LayoutInflater, Object) overload matches, so
        // this call inflates with no parent.
        return inflate(inflater, null);
    }

    @NonNull
    @Deprecated
    public static CameraPreviewBinding inflate(@NonNull LayoutInflater inflater,
                                               @Nullable Object bindingComponent) {
        // A null parent and attachToRoot false mean the returned root is not added to any
        // container. With no parent, the inflater also builds no layout parameters from the
        // layout's root element.
        return (CameraPreviewBinding) ViewDataBinding.inflateInternal(inflater, R.layout.activity_liveness,
                null, false, bindingComponent);
    }
}
