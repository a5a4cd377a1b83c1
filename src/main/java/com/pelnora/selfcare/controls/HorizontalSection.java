/*
 * Shows a titled, horizontally scrolling list of JSON items and passes each tapped item to an
 * ItemClickListener. The order of calls matters: setLayoutId, setItemWidth and setItemHeight must
 * come before buildView, which inflates the layout and creates the adapter. setItems and setViewId
 * are only useful after buildView. Taps come back from the adapter into onClick, which finds the
 * tapped item and adds section fields before handing it to the listener.
 */
package com.pelnora.selfcare.controls;

import app.adapters.OfferAdapter2;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnora.selfcare.R;
import com.pelnora.selfcare.utils.AppLogger;

import org.json.JSONArray;
import org.json.JSONObject;

public class HorizontalSection implements View.OnClickListener
{
    public interface ItemClickListener
    {
        void onItemClick(JSONObject item);
    }

    private final Context context;
    private final String title;
    private final int sectionId;
    private final JSONObject sectionJson;
    private final int fromPageId;
    private int itemWidth;
    private View rootView;
    private OfferAdapter2 adapter;
    private RecyclerView recyclerView;
    private int layoutId;
    private ItemClickListener listener = null;
    private int itemHeight;

    public HorizontalSection(Context context, String title, int sectionId,int fromPageId, JSONObject sectionJson)
    {
        rootView = null;
        adapter = null;
        recyclerView = null;
        this.context = context;
        this.title = title;
        this.sectionId = sectionId;
        this.fromPageId = fromPageId;
        this.sectionJson = sectionJson;
    }

    /**
     * The adapter is created only on the first call, and itemWidth and itemHeight are read at that
     * moment, so setting them later does not reach it.
     */
    private void setupAdapter()
    {
        if(adapter == null){
            adapter = new OfferAdapter2(context, sectionId);
            // This object is registered as the row click handler so that onClick can map the row
            // view back to its item.
            adapter.setClickListener(this);
            adapter.setOfferWidth(itemWidth);
            adapter.onOfferChanged(itemHeight);
            recyclerView.setAdapter(adapter);
        }
    }

    public View getRootView()
    {
        return rootView;
    }

    public void buildView()
    {
        rootView = View.inflate(context, layoutId, null);
        TextView tv = rootView.findViewById(R.id.home_rv_title);
        tv.setText(title);
        // The title view is hidden when the title is null or empty.
        if(TextUtils.isEmpty(title))
            tv.setVisibility(View.GONE);
        else
            tv.setVisibility(View.VISIBLE);
        recyclerView = rootView.findViewById(R.id.items_list_2);

        // Nested scrolling is turned off so that the row does not pass scroll gestures on to a
        // scrolling parent.
        recyclerView.setNestedScrollingEnabled(false);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(manager);
        setupAdapter();
    }

    public void setItemHeight(int itemHeight)
    {
        this.itemHeight = itemHeight;
    }

    public void setViewId(int  viewId)
    {
        // This needs buildView first, because rootView is null until then.
        rootView.setId(viewId);
    }

    public void setItems(JSONArray items)
    {
        // If this is called before buildView, the items are dropped.
        if(adapter == null) return;

        // A null or empty array clears the list instead of setting it.
        if(items == null || items.length() <= 0) {
            adapter.clear();
            adapter.notifyDataSetChanged();
            return;
        }

        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    public void setLayoutId(int layoutId)
    {
        this.layoutId = layoutId;
    }

    public void setItemClickListener(ItemClickListener listener)
    {
        this.listener = listener;
    }

    public void setItemWidth(int itemWidth)
    {
        this.itemWidth = itemWidth;
    }

    @Override
    public void onClick(View v)
    {
        try{
            // A view that is not a child gives RecyclerView.NO_POSITION (-1), so getJSONObject
            // throws, and the catch below logs it.
            int position = recyclerView.getChildAdapterPosition(v);
            if(listener != null) {
                JSONArray items = adapter.getItems();
                // The adapter has no header row: the row's position is its item's index.
                JSONObject item = items.getJSONObject(position);
                // Adds the section's secid, the origin page and the section title to the item, as
                // its logRemarks, before it goes to the listener.
                item.put("secid", sectionJson.optString("secid"));
                item.put("fromPageId", fromPageId);
                item.put("logRemarks", sectionJson.optString("title"));
                listener.onItemClick(item);
            }
        }catch (Exception e){
            AppLogger.logException(e);
        }
    }
}
