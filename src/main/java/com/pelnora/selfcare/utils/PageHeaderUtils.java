/*
 * Reads a page JSON's "pageprops" and binds a header bar from it: visibility comes from the
 * "blankpage" options, or from AppUtils defaults when they are absent, and the "header" object
 * supplies a background color, a left icon and a middle logo or title. setupHeader is the entry
 * point; it calls bindHeaderBar, which calls bindLeftIcon and bindMiddleTitle. Exceptions from any
 * step, such as Color.parseColor rejecting a bad color string, are caught and logged in
 * setupHeader.
 */
package com.pelnora.selfcare.utils;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONObject;

public abstract class PageHeaderUtils {

    /**
     * Returns null when the input is null, the key is missing, or its value is not a JSON object.
     */
    public static JSONObject getHeader(JSONObject jsonObject) {
        if (jsonObject != null && jsonObject.has("header")) {
            return jsonObject.optJSONObject("header");
        }
        return null;
    }

    public static JSONObject getPageProps(JSONObject jsonObject) {
        if (jsonObject != null && jsonObject.has("pageprops")) {
            return jsonObject.optJSONObject("pageprops");
        }
        return null;
    }

    /**
     * Returns without changing the view when page or pageprops is missing; the footer flag is
     * forwarded to the activity only after a header decision has been made.
     */
    public static void setupHeader(JSONObject page, LinearLayout headerView, Pelnora pelnora) {

        if (page == null)
            return;

        try {
            JSONObject pageProps = getPageProps(page);
            if (pageProps == null)
                return;

            JSONObject blankPage = pageProps.optJSONObject("blankpage");
            AppLogger.logInfo("showHeaderView", "showHeaderView blankPage ::" + blankPage);
            if (blankPage == null) {
                // A missing "blankpage" falls back to AppUtils.buildDefaultPageOptions, and a null
                // from that also ends the method.
                blankPage = AppUtils.buildDefaultPageOptions();
            }

            if (blankPage == null)
                return;

            // optBoolean gives false when "showheader" is absent, so the header is hidden by
            // default.
            if (blankPage.optBoolean("showheader")) {
                headerView.setVisibility(View.VISIBLE);
                bindHeaderBar(pageProps, headerView, pelnora);

            } else {
                headerView.setVisibility(View.GONE);
            }
            pelnora.onLocaleChecked(blankPage.optBoolean("showfooter"));
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }

    }

    private static void bindLeftIcon(JSONObject header, LinearLayout headerView, Pelnora ptrActivity) {

        // The click listener forwards the whole "left" object to dispatchCallback with 36.
        if (header.has("left")) {

            JSONObject left = header.optJSONObject("left");

            if (left == null)
                return;

            String url = left.optString("icon");
            CircleImageView headerleftimage = (CircleImageView) headerView
                    .findViewById(R.id.headerleftimage);

            ImageLoader.loadImageWithError(ptrActivity, url, headerleftimage, R.drawable.im_slider_placeholder);

            headerleftimage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ptrActivity.dispatchCallback(left, 36, false);
                }
            });
        }

    }

    private static void bindMiddleTitle(JSONObject header, LinearLayout headerView, Pelnora ptrActivity) {

        if (header.has("middle")) {
            JSONObject object = header.optJSONObject("middle");
            if (object == null) {
                return;
            }

            ImageView appLogo = (ImageView) headerView.findViewById(R.id.app_logo);
            TextView headerTitle = (TextView) headerView.findViewById(R.id.title);

            String iconMiddle = object.optString("icon");

            // optString gives the text "null" for a JSON null, so both an empty string and "null"
            // count as no icon; with an icon the logo is shown and the title hidden, and without
            // one it is the other way round.
            if (!TextUtils.isEmpty(iconMiddle) && !"null".equalsIgnoreCase(iconMiddle)) {
                headerTitle.setVisibility(View.GONE);
                appLogo.setVisibility(View.VISIBLE);
                ImageLoader.loadImageWithError(ptrActivity, iconMiddle, appLogo, R.drawable.im_slider_placeholder);

            } else {
                headerTitle.setVisibility(View.VISIBLE);
                appLogo.setVisibility(View.GONE);

                String bgckground = object.optString("color");
                // Language "2" reads "title_mm"; any other language reads "title". An empty or
                // "null" title leaves the current text.
                String pageTitle = object.optString(ptrActivity.getLanguage().equalsIgnoreCase("2") ? "title_mm" : "title");

                if (!TextUtils.isEmpty(pageTitle) && !"null".equalsIgnoreCase(pageTitle)) {
                    headerTitle.setText(pageTitle);
                }

                if (!TextUtils.isEmpty(bgckground) && !"null".equalsIgnoreCase(bgckground)) {
                    headerTitle.setTextColor(Color.parseColor(bgckground));
                }
            }
        }


    }

    private static void bindHeaderBar(JSONObject pageComponents, LinearLayout headerView, Pelnora
            ptrActivity) {
        // Reads the header from the pageprops object passed in, not from the page.
        if (pageComponents != null && pageComponents.has("header")) {

            JSONObject header = getHeader(pageComponents);

            if (header == null)
                return;

            String headerbgcolor = header.optString("bgcolor");
            // The bar color is set only for a real color string; an empty or "null" value keeps
            // the layout's color.
            if (!TextUtils.isEmpty(headerbgcolor) && !"null".equalsIgnoreCase(headerbgcolor)) {
                Toolbar topToolBar = headerView.findViewById(R.id.header);
                topToolBar.setBackgroundColor(Color.parseColor(headerbgcolor));
            }

            bindLeftIcon(header, headerView, ptrActivity);
            bindMiddleTitle(header, headerView, ptrActivity);
        }
    }
}
