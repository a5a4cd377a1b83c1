/*
 * Response handler for a promo banner request made on the main Pelnora screen. It shows the given
 * MessageDialog, then fills the dialog's image, texts and action button from the first banner that
 * BannerLoader keeps. An error response shows the same dialog without filling it.
 */
package com.pelnora.selfcare;

import ApiCallbacks.ResponseListener;

import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

import com.pelnora.selfcare.dialogfragments.MessageDialog;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

class PromoBannerListener implements ResponseListener {

    final Pelnora activity;
    final MessageDialog dialog;

    PromoBannerListener(Pelnora activity, MessageDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onApiResponse(int requestCode, Object response, boolean cached, Object callbackData) {
        try {
            dialog.show(activity.getSupportFragmentManager(), "dialog");
            // Filling waits 100 ms after show because DialogFragment.show commits a transaction,
            // so the dialog's view may not exist yet. A null view throws and is logged below.
            activity.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        ImageView imgPromo = (ImageView)dialog.getView().findViewById(R.id.imageview_promo);

                        LinearLayout llDetailsContainer = (LinearLayout)dialog.getView().findViewById(R.id.details_container);
                        TextView tvLongText = (TextView)dialog.getView().findViewById(R.id.textview_longtext);
                        TextView tvShortText = (TextView)llDetailsContainer.findViewById(R.id.textview_shorttext);
                        TextView tvAction = (TextView)dialog.getView().findViewById(R.id.textview_action);

                        JSONObject joResponse = (JSONObject)response;
                        // Content is filled only for status_code "0" with a promobanners entry;
                        // otherwise the dialog stays as it was built.
                        if (joResponse.optString("status_code").equalsIgnoreCase("0") && joResponse.has("promobanners")) {
                            JSONArray ja = new app.core.BannerLoader(activity).filterBanners(joResponse.optJSONArray("promobanners"));
                            if (ja != null && ja.length() > 0) {
                                llDetailsContainer.setVisibility(View.VISIBLE);
                                // Only the first filtered banner is used. It is also set as the
                                // image tag and the dialog payload so click handlers can read it.
                                JSONObject joBanner = ja.getJSONObject(0);
                                imgPromo.setTag(joBanner);
                                imgPromo.setOnClickListener(activity);
                                String imgSrc = joBanner.optString("img");
                                tvLongText.setText(HtmlCompat.fromHtml(joBanner.optString("longtext"), HtmlCompat.FROM_HTML_MODE_LEGACY));

                                String info = joBanner.optString("shorttext").trim();
                                if (!TextUtils.isEmpty(info)) {
                                    // The short text may arrive with escaped angle brackets, so
                                    // &lt; and &gt; are turned back into tags before parsing.
                                    // Empty text leaves the view unchanged.
                                    tvShortText.setText(Html.fromHtml(info.replace("&lt;", "<").replace("&gt;", ">").trim(), Html.FROM_HTML_MODE_LEGACY));
                                }
                                dialog.setPayload(joBanner);
                                tvAction.setText(HtmlCompat.fromHtml(joBanner.optString("btntext"), HtmlCompat.FROM_HTML_MODE_LEGACY));
                                // The image is loaded only for http or https addresses, with
                                // offerbackground shown on error; any other value keeps the
                                // layout's image.
                                if (imgSrc.startsWith("http://") || imgSrc.startsWith("https://")) {
                                    ImageLoader.loadImageWithError(activity, imgSrc, imgPromo, R.drawable.offerbackground);
                                }
                            }
                        }
                    } catch (Exception e) {
                        AppLogger.logException(e);
                    }
                }
            }, 100);
        }catch (Exception e){
            AppLogger.logException(e);
        }
    }

    @Override
    public void onError2(int requestCode, String errorMessage) {
        // The dialog is still shown on error, with the layout's default content.
        dialog.show(activity.getSupportFragmentManager(), "dialog");
    }

}
