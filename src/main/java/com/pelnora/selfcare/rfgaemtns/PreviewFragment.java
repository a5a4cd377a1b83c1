/*
 * Displays a preview item held as JSON: its "preview" object fills a header button label, two
 * title labels, an HTML description and an image pager. The host must be a Pelnora activity,
 * because onAttach casts the context to it. The fragment must also be built with the
 * three-argument constructor; the default one leaves previewData null, and onCreateView then pops
 * the page. Tapping the header label hands the data, the position set through setPosition and the
 * source id back to the listener, while tapping the header icon sends the activity a back key.
 */
package com.pelnora.selfcare.rfgaemtns;

import androidx.core.text.HtmlCompat;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;

import app.databinding.BannersBinding;

import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows a preview with a header button, title and description labels, and an image pager. The
 * data, source id and listener arrive only through the three-argument constructor; rebuilt
 * without them, the page goes back.
 */
public class PreviewFragment extends Parent {

    private Pelnora activity;
    private JSONObject previewData;
    private String sourceId;
    private PreviewListener listener;
    private BannersBinding binding;
    /**
     * Index passed back to the listener; it stays 0 unless setPosition is called before the header
     * is tapped.
     */
    private int position;

    public PreviewFragment() {
    }

    @Override
    public boolean isBlocked() {
        // Reports true to the activity before the parent decides; onCreateView reports false once
        // the view is built.
        activity.onConnectionChecked(true);
        return super.isBlocked();
    }

    public void setPosition(int index) {
        position = index;
    }

    @Override
    public void onAttach(Context ctx) {
        super.onAttach(ctx);
        activity = (Pelnora) ctx;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        // Rebuilt by the system (after a rotation) without its data, the page goes back.
        if (previewData == null) {
            activity.popFragment();
            return null;
        }
        AppUtils.toggleLanguage(activity);
        binding = DataBindingUtil.inflate(inflater, R.layout.preview_fragment, container, false);
        activity.onConnectionChecked(false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedState) {
        super.onViewCreated(view, savedState);
        try {
            JSONObject content = previewData.optJSONObject("preview");
            // A missing or empty "preview" object leaves every label blank and sets no click
            // handlers.
            if (content != null && content.length() > 0) {
                binding.headerText.setText(content.optString("btntext"));

                binding.thirdLabel.setText(content.optString("title"));
                String title = content.optString("title");

                // The description may carry HTML markup, which is rendered as styled text in
                // legacy mode.
                binding.firstLabel.setText(HtmlCompat.fromHtml(content.optString("desc"), HtmlCompat.FROM_HTML_MODE_LEGACY));

                binding.headerText.setOnClickListener(arg -> {
                    listener.onPreviewAction(previewData, position, sourceId);
                });

                binding.headerIcon.setOnClickListener(arg -> {
                    // Only the key code drives the activity's back handling here; no KeyEvent is
                    // built, so null is passed.
                    activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
                });

                binding.secondLabel.setText(title);
                JSONArray images = content.optJSONArray("images");
                // Dots and auto-scroll are set up only when there is at least one image; setItems
                // still receives the array, which is null when the key is absent.
                if (images != null && images.length() > 0) {
                    binding.banners.setDots(binding.pagerDots);
                    binding.banners.setAutoScroll(true);
                }
                binding.banners.setItems(images);
            }
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    public PreviewFragment(JSONObject previewData, String sourceId, PreviewFragment.PreviewListener listener) {
        this.previewData = previewData;
        this.sourceId = sourceId;
        this.listener = listener;
    }

    public interface PreviewListener {
        void onPreviewAction(JSONObject previewData, int position, String sourceId);
    }
}
