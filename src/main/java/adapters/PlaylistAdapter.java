/*
 * Builds each album-art page in code, with no layout file: a fixed-height FrameLayout holding a
 * square ImageView, which onBindViewHolder fills from the track's "PreviewURL" through
 * ImageLoader2, passing ic_default_square as the fallback drawable. setItems does not notify the
 * RecyclerView, so the screen refreshes it after changing the list.
 */
package adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnora.selfcare.R;
import com.pelnora.selfcare.utils.AppUtils;

import app.core.HeaderMap;
import helpers.ImageLoader2;

import java.util.ArrayList;
import java.util.List;

/**
 * The music player's album art picker: one page per track of the playlist, its artwork centred.
 * Each page carries its position as its tag for the click listener.
 */
public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.Holder> {

    private final Context context;
    /**
     * A raw list whose elements must be HeaderMap, because onBindViewHolder casts each one and
     * fails on any other type.
     */
    private List items = new ArrayList();
    private View.OnClickListener clickListener;

    public PlaylistAdapter(Context context) {
        this.context = context;
    }

    /** null empties the picker. */
    public void setItems(List items) {
        // Keeps the list it is given rather than a copy, so later changes to it show up on the
        // next bind.
        this.items = items == null ? new ArrayList() : items;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        FrameLayout page = new FrameLayout(context);
        // The page is 120dp tall and the art 110dp square, both converted by AppUtils and rounded
        // to whole pixels, so the centred art leaves a 5dp band above and below.
        page.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.round(AppUtils.convertDpToPx(120f, context))));
        ImageView art = new ImageView(context);
        art.setScaleType(ImageView.ScaleType.CENTER_CROP);
        int size = Math.round(AppUtils.convertDpToPx(110f, context));
        page.addView(art, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
        return new Holder(page, art);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // The tag is the position at bind time, so the list must not change without a refresh, or
        // a click reports another track.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(clickListener);
        ImageLoader2.loadImage(context, ((HeaderMap) items.get(position)).getString("PreviewURL"), holder.art, R.drawable.ic_default_square);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holds the art view directly because the page is built in code and has no id to look it up
     * by.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final ImageView art;

        Holder(View itemView, ImageView art) {
            super(itemView);
            this.art = art;
        }
    }
}
