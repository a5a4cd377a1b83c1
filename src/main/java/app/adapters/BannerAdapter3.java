/*
 * Shows a list of banner images from a JSON array, each row loading the "img" URL of its object
 * into an image card and reporting taps with that object. setItems swaps the array and redraws
 * every row, while setClickListener supplies the handler that each row's tap calls when it
 * happens. Holders are inflated through data binding with one layout inflater that is created once
 * and kept.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.databinding.ImageCardBindingBase;

import com.pelnora.selfcare.utils.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BannerAdapter3 extends RecyclerView.Adapter {

    /**
     * Starts as an empty array, so the count is zero until setItems is called.
     */
    private JSONArray items;
    private final Context context;
    /**
     * Created lazily from the first parent's context and reused for all later rows.
     */
    private LayoutInflater inflater;

    public BannerAdapter3(Context context) {
        this.context = context;
        this.items = new JSONArray();
    }

    static class BannerViewHolder extends RecyclerView.ViewHolder {

        private final ImageCardBindingBase binding;

        BannerViewHolder(ImageCardBindingBase itemBinding) {
            super(itemBinding.getRoot());
            this.binding = itemBinding;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItem((BannerViewHolder) holder, position);
    }

    public void bindItem(BannerViewHolder holder, int position) {

        try {
            final JSONObject item = this.items.getJSONObject(position);
            final String imgUrl = item.optString("img");

            ImageLoader.loadImageWithError(context, imgUrl, holder.binding.image, 2131231783);

            // The lambda captures this row's object, so a tap reports the item the row was last
            // bound to, even after scrolling.
            holder.binding.image.setOnClickListener(v -> {
                // clickListener must be set on this adapter before any tap; with none set this
                // throws.
                clickListener.onItemClick(item);
            });

        } catch (JSONException e) {
            // A position that does not hold a JSON object ends the bind with an unchecked
            // exception instead of a logged, half-filled row.
            throw new RuntimeException(e);
        }
    }

    @NonNull
    @Override
    public BannerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (inflater == null)
            inflater = LayoutInflater.from(parent.getContext());

        ImageCardBindingBase binding = DataBindingUtil.inflate(inflater, 2131558764, parent, false);
        return new BannerViewHolder(binding);
    }

    public void setItems(JSONArray items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.items.length();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so RecyclerView only reuses a holder for the same
        // position it was built for.
        return position;
    }

    public interface BannerClickListener{
        public void onItemClick(JSONObject item);
    }

    /**
     * Held per adapter instance, so it is released together with the adapter.
     */
    private BannerClickListener clickListener;

    public void setClickListener(BannerClickListener listener) {
        this.clickListener = listener;
    }

}
