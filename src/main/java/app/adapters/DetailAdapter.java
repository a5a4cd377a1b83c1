/*
 * Binds a list of Detail objects into expandable category rows. Each row shows a title, an icon
 * loaded from its URL with a placeholder on error, and a background, arrow and icon tint chosen by
 * the item's expanded flag. Tapping a row flips that flag on the Detail object itself and rebinds
 * only that row, so the state lives in the list passed in rather than in the adapter.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.databinding.ItemBaseBinding;

import com.pelnora.selfcare.R;
import com.pelnora.selfcare.model.Detail;
import com.pelnora.selfcare.utils.ImageLoader;

import java.util.ArrayList;

import androidx.core.content.ContextCompat;
public class DetailAdapter extends RecyclerView.Adapter<DetailAdapter.DetailViewHolder> {
    private final Context context;
    /**
     * Raw list held by reference; every element must be a Detail, because binding casts it without
     * a check.
     */
    private final ArrayList items;
    private LayoutInflater inflater;

    public DetailAdapter(Context context, ArrayList items) {
        this.context = context;
        this.items = items;
    }

    @NonNull
    @Override
    public DetailViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (inflater == null)
            inflater = LayoutInflater.from(parent.getContext());

        ItemBaseBinding binding = DataBindingUtil.inflate(inflater, R.layout.category_item, parent, false);

        return new DetailViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(@NonNull DetailViewHolder holder, int position) {
        Detail detail = (Detail) items.get(position);

        holder.binding.titleText.setText(detail.getTitle());

        ImageLoader.loadImageWithError(context, detail.getIconUrl(), holder.binding.leftIcon, R.drawable.place_holder2);

        if (detail.isExpanded()) {
            holder.binding.container.setBackgroundResource(R.drawable.detail_item2);
            holder.binding.rightIcon.setBackgroundResource(R.drawable.down_arrow3);
            holder.binding.leftIcon.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary));
        } else {
            holder.binding.container.setBackgroundResource(R.drawable.detail_item);
            holder.binding.rightIcon.setBackgroundResource(R.drawable.next_arr3);
            holder.binding.leftIcon.setColorFilter(ContextCompat.getColor(context, R.color.primaryTextColor));
        }

        // Toggles the expanded state of the tapped item
        holder.binding.container.setOnClickListener((view) -> {
            ((Detail) items.get(position)).setExpanded(!((Detail) items.get(position)).isExpanded());
            // Rebinding only this row redraws it with the background, arrow and tint for its new
            // state.
            notifyItemChanged(position);
        });

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * One view type per position, so a holder is reused only for the position it was made for.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    static class DetailViewHolder extends RecyclerView.ViewHolder {
        private final ItemBaseBinding binding;

        DetailViewHolder(@NonNull ItemBaseBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
