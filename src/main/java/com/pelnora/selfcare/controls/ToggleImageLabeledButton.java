package com.pelnora.selfcare.controls;

import com.pelnora.selfcare.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;


import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Button whose icon toggles (stateful) between an ON image and an OFF image
 * with every tap.
 */
public class ToggleImageLabeledButton extends androidx.appcompat.widget.AppCompatImageView {
    /**
     * Both image ids stay 0 when the view is built without attributes, and setImageResource(0)
     * then shows no image until setImageOn and setImageOff are called.
     */
    private int imageOn;
    private int imageOff;
    private final AtomicBoolean state = new AtomicBoolean(false);

    public ToggleImageLabeledButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Attributes for this custom view are separated into two styleable groups.
        // The image labeled button group holds the image used as 'imageOn'.
        if (null != attrs) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.image_labeled_button, 0, 0);

            this.imageOn = ta.getResourceId(R.styleable.image_labeled_button_imageOn, 0);
            ta.recycle();

            // This is the 'imageOff' that we toggle to when the button is clicked.
            ta = context.obtainStyledAttributes(attrs, R.styleable.toggle_image_labeled_button, 0, 0);
            this.imageOff = ta.getResourceId(R.styleable.toggle_image_labeled_button_imageOff, 0);

            ta.recycle();

            // Initialize with the OFF image by default.
            this.setImageResource(this.imageOff);
        }
    }

    /**
     * Updates the image that shows in the button depending on the value of the bool flag passed to it.
     *
     * @param newState new toggle state
     */
    private void updateImage(boolean newState) {
        if (newState) {
            this.setImageResource(this.imageOn);
        } else {
            this.setImageResource(this.imageOff);
        }
    }

    /**
     * Sets the image to be shown when the toggle is OFF.
     *
     * @param imageResId drawable
     */
    public void setImageOff(int imageResId) {
        this.imageOff = imageResId;
    }

    /**
     * Sets the image to be shown when the toggle is ON.
     *
     * @param imageResId drawable
     */
    public void setImageOn(int imageResId) {
        this.imageOn = imageResId;
    }

    @Override
    public void setOnClickListener(final OnClickListener listener) {
        super.setOnClickListener(v -> {
            // The state flips before the wrapped listener runs, so the listener already sees the
            // new image and state.
            boolean old = state.get();
            boolean current = !old;
            state.set(current);
            updateImage(current);

            // A null listener is skipped; the image still toggles.
            if (listener != null) {
                listener.onClick(v);
            }
        });
    }

    /**
     * Sets the state and image directly without calling the click listener, so restoring a saved
     * state does not look like a tap.
     */
    public void setState(boolean state) {
        this.state.set(state);
        this.updateImage(state);
    }
}
