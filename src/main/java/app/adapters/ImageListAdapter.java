/*
 * Shows a JSON array of image entries as image cards, loading each entry's "imgurl" through
 * ImageLoader with a placeholder drawable as the fallback. Every image view gets the shared click
 * listener and is tagged with its JSON object, so the listener can tell which entry was tapped.
 * setImageHeight can force one height on all images, and it is applied when each row is bound.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImageListAdapter extends RecyclerView.Adapter {
    private final Pelnora activity;
    /**
     * The array starts empty, so getItemCount works before setItems is called.
     */
    private JSONArray items = new JSONArray();
    private final int placeholderRes;
    private View.OnClickListener clickListener;
    private int imageHeight;

    public static class ImageHolder extends RecyclerView.ViewHolder {
        private final ImageView image;

        public ImageHolder(View itemView) {
            super(itemView);
            this.image = itemView.findViewById(R.id.iv_logo);
        }
    }

    public ImageListAdapter(Pelnora activity) {
        this.activity = activity;
        this.placeholderRes = R.drawable.image_placeholder;
    }

    public void bindImage(ImageHolder holder, int position) {
        try {
            JSONObject item = this.items.getJSONObject(position);
            // optString gives "" for a missing "imgurl", and the placeholder is passed as the
            // fallback for loading.
            ImageLoader.loadImageWithError(this.activity, item.optString("imgurl"), holder.image, this.placeholderRes);
            // Only positive heights are applied, so the default 0 keeps the height from the
            // layout.
            if (this.imageHeight > 0) {
                holder.image.getLayoutParams().height = this.imageHeight;
            }
            holder.image.setOnClickListener(this.clickListener);
            // The tag holds the whole JSON object, which the shared listener reads to tell which
            // image was tapped.
            holder.image.setTag(item);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_card, parent, false);
        return new ImageHolder(view);
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    public void setItems(JSONArray items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return this.items.length();
    }

    @Override
    public long getItemId(int position) {
        // Ids are one-based positions, so row 0 gets id 1.
        return (long) (position + 1);
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindImage((ImageHolder) holder, position);
    }
}
