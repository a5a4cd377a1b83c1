/*
 * Tab strip built from a JSON array of objects whose name key, lower-cased, becomes each tab's
 * centred TextView label. It registers itself as its own selection listener in both constructors.
 * The listener colours the selected tab orange and unselected tabs light grey.
 */
package com.pelnora.selfcare.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.tabs.TabLayout;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.utils.AppLogger;

import org.json.JSONArray;
import org.json.JSONObject;

import androidx.core.content.ContextCompat;
public class CustomTabLayoutPager extends TabLayout implements TabLayout.OnTabSelectedListener{

    Context context;

    public CustomTabLayoutPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        addOnTabSelectedListener(this);

    }
    public CustomTabLayoutPager(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        addOnTabSelectedListener(this);
    }
    @Override
    public void onTabSelected(Tab tab) {
        try {
            // A custom view that is not a TextView throws a ClassCastException, which is caught
            // and logged rather than escaping the selection change.
            if (tab.getCustomView() != null) {
                ((TextView) tab.getCustomView()).setTextColor(ContextCompat.getColor(context, R.color.orange));
            }
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    @Override
    public void onTabUnselected(Tab tab) {
        try {
            if (tab.getCustomView() != null) {

                ((TextView) tab.getCustomView()).setTextColor(ContextCompat.getColor(context, R.color.grey_light));

            }
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    @Override
    public void onTabReselected(Tab tab) {
    }

    public void setTabsFromJsonArray(JSONArray tabs){
        // Existing tabs are cleared first, so each call replaces the whole set.
        removeAllTabs();
        if(tabs!=null){
            for (int i = 0; i<tabs.length();i++){
                JSONObject tabObj = tabs.optJSONObject(i);
                // Entries that are not JSON objects are skipped.
                if(tabObj == null) continue;
                TextView tv = (TextView) View.inflate(context, R.layout.layout_rtextview, null);
                tv.setGravity(Gravity.CENTER);
                // Tabs are built light grey, white for the first; the listener applies the
                // selected and unselected colours on each selection change.
                tv.setTextColor(ContextCompat.getColor(context, R.color.grey_light));
                // toLowerCase uses the default locale, so the label depends on the device
                // language. A missing name gives an empty label.
                tv.setText(tabObj.optString("name").toLowerCase());
                if (getTabCount() == 0) {
                    tv.setTextColor(ContextCompat.getColor(context, R.color.white));
                }
                addTab(newTab().setCustomView(tv));
            }
        }
    }
}
