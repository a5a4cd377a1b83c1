/*
 * Shows each IpListRefresher item as an image loaded from its URL in a RecyclerView and reports
 * taps on that image to a single OnItemClickListener. setItems swaps in the whole list and redraws
 * every row, and each holder rebinds its image and click handler on every bind.
 */
package com.pelnora.selfcare.switchpacks;

import model.IpListRefresher;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.databinding.IconBinding;

import com.pelnora.selfcare.R;
import com.pelnora.selfcare.utils.ImageLoader;

import java.util.ArrayList;

public final class SwitchPackAdapter extends RecyclerView.Adapter<SwitchPackAdapter.SwitchPackViewHolder> {
    private Context context;
    /**
     * Raw list that must hold only IpListRefresher items, since onBindViewHolder casts each one.
     */
    private ArrayList items;
    private OnItemClickListener clickListener;
    private IconBinding itemBinding;


    public SwitchPackAdapter(Context aContext) {

        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(aContext, "aContext");
        this.context = aContext;
        this.items = new ArrayList();
    }

    @Override
    public void onBindViewHolder(SwitchPackViewHolder holder, int position) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(holder, "holder");
        IpListRefresher item = (IpListRefresher)this.items.get(position);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(item, "get(...)");
        holder.bind(item);
    }

    public SwitchPackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(parent, "parent");
        // A new binding is inflated for every holder and handed to it; the holder keeps its own
        // reference.
        itemBinding = IconBinding.inflate(LayoutInflater.from(parent.getContext()),null,false);
        return new SwitchPackViewHolder(itemBinding);
    }

    public int getItemCount() {
        return this.items.size();
    }

    /**
     * The given list is kept by reference, not copied, and all rows are redrawn; later changes to
     * that list need another setItems or notify call to show.
     */
    public final void setItems(ArrayList aItem) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(aItem, "aItem");
        this.items = aItem;
        notifyDataSetChanged();
    }

    public final void setOnItemClickListener(OnItemClickListener onClickListener) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(onClickListener, "onClickListener");
        this.clickListener = onClickListener;
    }



    public interface OnItemClickListener {
        void onItemClick(IpListRefresher data);
    }

    public final class SwitchPackViewHolder extends RecyclerView.ViewHolder {
        private final IconBinding binding;

        public SwitchPackViewHolder(IconBinding binding) {
            super(binding.getRoot());
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(binding, "binding");
            this.binding = binding;
        }

        /**
         * The listener is read at tap time, so one set after binding still receives taps; with no
         * listener set the tap is ignored.
         */
        private static final void onIconClick(SwitchPackAdapter adapter, IpListRefresher data, View it) {
            OnItemClickListener listener = adapter.clickListener;
            if (listener != null) {
                listener.onItemClick(data);
            }

        }

        /**
         * The click handler is reset on every bind, so a recycled view always reports the item it
         * currently shows.
         */
        public final void bind(IpListRefresher data) {
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(data, "item");
            ImageLoader.loadImageWithError( context,data.getImageUrl(), binding.icon, R.drawable.test_img);
            binding.icon.setOnClickListener((view) -> {
                SwitchPackAdapter.SwitchPackViewHolder.onIconClick(SwitchPackAdapter.this, data, view);
            });
        }
    }
}
