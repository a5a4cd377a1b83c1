/*
 * Tab strip that fills its tabs from a JSON array and recolours each tab's TextView custom view as
 * the selection changes. The selected tab is white, and unselected tabs are black or orange
 * according to the tab_style attribute. The layout registers itself as its own selection listener
 * in both constructors. setTabsFromJsonArray builds the views with the matching starting colours.
 */
package com.pelnora.selfcare.controls;

import android.content.Context;
import android.content.res.TypedArray;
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
/**
 * A custom widget - tablayout that colours the text of the selected tab
 */
public class CustomTabLayout extends TabLayout implements TabLayout.OnTabSelectedListener{

    Context context;

    /**
     * A value of 1 means black unselected text. Any other value, including the default -1, means
     * orange.
     */
    private int tabStyle = -1;

    public CustomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        addOnTabSelectedListener(this);

        applyStyle(context, attrs);
    }

    public void applyStyle(Context context, AttributeSet attributeSets){

        // The TypedArray is recycled once the style has been read.
        TypedArray a = context.obtainStyledAttributes(attributeSets, R.styleable.CustomTabLayout);
        tabStyle = a.getInteger(R.styleable.CustomTabLayout_tab_style,-1);
        a.recycle();
        AppLogger.logInfo("Custom Tab", "Custom Tab Color : "+tabStyle );
    }

    @Override
    public void onTabSelected(Tab tab) {
        try {
            // Only tabs with a custom view are recoloured. A custom view that is not a TextView
            // throws a ClassCastException, which is caught and logged.
            if (tab.getCustomView() != null) {
                ((TextView) tab.getCustomView()).setTextColor(ContextCompat.getColor(context, R.color.white));
            }
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    @Override
    public void onTabUnselected(Tab tab) {
        try {
            if (tab.getCustomView() != null) {
                if(tabStyle == 1)
                    ((TextView) tab.getCustomView()).setTextColor(ContextCompat.getColor(context, R.color.black));
                else
                    ((TextView) tab.getCustomView()).setTextColor(ContextCompat.getColor(context, R.color.orange));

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
                // Entries that are not JSON objects are skipped, and a missing name gives an empty
                // label.
                if(tabObj == null) continue;
                TextView tv = (TextView) View.inflate(context, R.layout.layout_rtextview, null);
                tv.setGravity(Gravity.CENTER);
                tv.setTextColor(ContextCompat.getColor(context, tabStyle == 1 ? R.color.black : R.color.orange));
                tv.setText(tabObj.optString("name"));
                // The first tab added is drawn white because it starts out selected; unselected
                // tabs start orange or black according to tabStyle.
                if (getTabCount() == 0) {
                    tv.setTextColor(ContextCompat.getColor(context, R.color.white));
                }
                addTab(newTab().setCustomView(tv));
            }
        }
    }

    /**
     * This constructor does not call applyStyle, so tabStyle stays -1 and unselected tabs are
     * orange.
     */
    public CustomTabLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        addOnTabSelectedListener(this);
    }
}
