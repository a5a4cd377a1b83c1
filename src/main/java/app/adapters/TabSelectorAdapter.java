/*
 * Lists tabs from a JSONArray, with one TextView per item showing its name, and highlights the tab
 * at selectedIndex in blue. setTabs swaps the array without refreshing, while setSelectedIndex
 * rebinds every row so the previous highlight clears. The activity passed in must be a
 * BaseActivity, because the constructor casts it.
 */
package app.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.R;
import app.core.TypefaceCache;

import com.pelnora.selfcare.BaseActivity;
import com.pelnora.selfcare.utils.AppLogger;

import org.json.JSONArray;
import org.json.JSONObject;

import androidx.core.content.ContextCompat;

public class TabSelectorAdapter extends RecyclerView.Adapter {

    private final BaseActivity activity;
    private JSONArray tabs = new JSONArray();
    private int selectedIndex = 0;

    public TabSelectorAdapter(Activity lActivity) {
        this.activity = (BaseActivity) lActivity;
    }

    public JSONArray getTabs() {
        return tabs;
    }

    public void bindTab(TabViewHolder holder, int position) {
        try {
            JSONObject lObjItem = tabs.getJSONObject(position);
            // The position tag lets a click handler on the label tell which tab was tapped.
            holder.label.setTag(position);
            holder.label.setText(lObjItem.optString("name"));

            // Both branches apply the same italic typeface, so only the color marks the selected
            // tab.
            if (position == selectedIndex) {
                holder.label.setTextColor(ContextCompat.getColor(activity, R.color.colorBlue));
                holder.label.setTypeface(TypefaceCache.getInstance(activity).getItalicFontForLanguage());
            } else {
                holder.label.setTextColor(ContextCompat.getColor(activity, R.color.colorSubtitle));
                holder.label.setTypeface(TypefaceCache.getInstance(activity).getItalicFontForLanguage());
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }

    }

    @Override
    public int getItemCount() {
        // A null array from setTabs counts as zero tabs.
        return tabs == null ? 0 : tabs.length();
    }

    @Override
    public TabViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater lLayoutInflater = LayoutInflater.from(parent.getContext());
        View lTabView = lLayoutInflater.inflate(R.layout.tabs_single_item, parent, false);
        return new TabViewHolder(lTabView);
    }

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
        // Rebinds all rows so the old selection loses its blue and the new one gains it.
        notifyDataSetChanged();
    }

    public void setTabs(JSONArray tabs) {
        this.tabs = tabs;
    }

    static class TabViewHolder extends RecyclerView.ViewHolder {
        TextView label;

        TabViewHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.tab_title);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindTab((TabViewHolder) holder, position);
    }
}
