/*
 * Shows one image full screen. The content view is a fit-centred ImageView. The action bar title
 * is the file name, in the passed font when one came through. Glide loads the data URL with the
 * chat user's token appended as a jwt parameter.
 */
package com.mitanix.dimelosdk.main;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.IBinder;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.MenuItem;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

import app.media.TypefaceSpan;
import media.TypefaceBinder;

/**
 * Shows an image attachment full screen, loaded from its url with the user's JWT, titled with the
 * file name in the chat's navigation bar font.
 */
public class AttachmentActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Set before the extras check, so an intent without extras still shows an empty view.
        setContentView(imageView);
        if (extras == null) {
            return;
        }

        if (getSupportActionBar() != null) {
            String fileName = extras.getString("fileName", "");
            SpannableString title = new SpannableString(fileName);
            IBinder binder = extras.getBinder("navigationBarTitleFont");
            // A missing binder, or one of another type, yields null, and the title keeps the
            // default font.
            Typeface typeface = binder instanceof TypefaceBinder ? ((TypefaceBinder) binder).getTypeface() : null;
            if (typeface != null) {
                // The span covers the whole title; for an empty file name it spans zero
                // characters.
                title.setSpan(new TypefaceSpan(typeface), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            getSupportActionBar().setTitle(title);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        Glide.with(this)
                .load(extras.getString("dataURL") + "?jwt=" + ChatSdk.getOrCreate(this).getUserToken())
                .into(imageView);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled above finishes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
