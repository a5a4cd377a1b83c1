/*
 * Shows a small progress dialog with no title, a transparent background, a logo image and two text
 * lines, which the user cannot dismiss with back or by touching outside it. onCreate first sets up
 * the window through configureWindow, then inflates the layout, fills in its views and installs it
 * as the content.
 */
package com.pelnora.selfcare.controls;

import app.core.AppStringsManager;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnora.selfcare.R;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.ImageLoader;

public class LoadingDialog extends Dialog {


    /**
     * Kept so that onCreate can inflate the layout and look up strings with the context passed in.
     */
    private final Context context;
    private View dialogView;

    public LoadingDialog(Context context) {
        super(context);
        this.context = context;

    }

    /**
     * Must run before setContentView, because requestFeature throws once content has been added,
     * which is why onCreate calls it first.
     */
    public void configureWindow() {
        try {
            // Prevent dialog from filling the entire screen
            Window window = getWindow();

            if(window != null) {

                window.requestFeature(Window.FEATURE_NO_TITLE);
                window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                layoutParams.copyFrom(window.getAttributes());
                // The window size is in raw pixels, not dp, so the box appears smaller on denser
                // screens.
                layoutParams.width = 130;
                layoutParams.height = 130;
                layoutParams.gravity = Gravity.CENTER;
                window.setAttributes(layoutParams);

            }


            setCanceledOnTouchOutside(false);
            setCancelable(false);
        }
        catch (Exception e) {
            AppLogger.logException(e);
        }
    }





    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        configureWindow();
        dialogView = View.inflate(context, R.layout.modal_loading, null);

        ImageView imageView = dialogView.findViewById(R.id.imageView);
        TextView headingTextView = dialogView.findViewById(R.id.headingTextView);
        TextView subTextView = dialogView.findViewById(R.id.subTextView);

        // Each text view gets the text found for its key, with the string resource passed
        // alongside the key.
        headingTextView.setText(AppStringsManager.getInstance().getStringOrResource(context, "loading", R.string.loading));
        subTextView.setText(AppStringsManager.getInstance().getStringOrResource(context, "pleasewait", R.string.pleasewait));

        ImageLoader.loadResourceImage(context, imageView, R.mipmap.app_logo_anim);


        setContentView(dialogView);


    }



}
