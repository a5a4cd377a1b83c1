/*
 * Rows are inflated from banner_tile_item, and each bind sizes the row and image from the values
 * given to setItemWidth and setItemHeight, loads the image and tags the click target. setItems
 * refreshes the whole list, but the size setters do not, so the sizes are set before the items.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnora.selfcare.R;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The image tiles of the Nini and inbox pages: type 2 is the banner strip, type 1 the promotion
 * cards. Each row shows its item's "img"; a tap reports the tapped view with the item as its tag,
 * "from" holding the type. The inbox page (page 1) listens on the whole row (pc_main_layout), the
 * Nini page on the image.
 */
public class BannerAdapter extends RecyclerView.Adapter<BannerAdapter.TileHolder> {
    private final Context context;
    private final int type;
    private final int page;
    /**
     * Starts empty so getItemCount returns 0 before setItems is called.
     */
    private JSONArray items = new JSONArray();
    /**
     * Width defaults to the full parent and height to the image's own height; both setters take
     * pixel values or LayoutParams constants.
     */
    private int itemWidth = ViewGroup.LayoutParams.MATCH_PARENT;
    private int itemHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    private View.OnClickListener clickListener;

    public BannerAdapter(Context context, int type) {
        // Page 0 makes the image, not the row, the click target.
        this(context, type, 0);
    }

    public BannerAdapter(Context context, int type, int page) {
        this.context = context;
        this.type = type;
        this.page = page;
    }

    public void setItems(JSONArray items) {
        this.items = items == null ? new JSONArray() : items;
        notifyDataSetChanged();
    }

    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
    }

    public void setItemHeight(int itemHeight) {
        this.itemHeight = itemHeight;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return items.length();
    }

    @NonNull
    @Override
    public TileHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TileHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.banner_tile_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull TileHolder holder, int position) {
        try {
            JSONObject item = items.getJSONObject(position);
            // Writes "from" into the item object itself, so the caller's array carries the type
            // too, and the click listener can tell a strip tile (2) from a card (1).
            item.put("from", type);
            ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
            params.width = itemWidth;
            holder.itemView.setLayoutParams(params);
            // The width goes on the row and the height on the image, so a strip tile can be narrow
            // while the image sets the row's height.
            holder.image.getLayoutParams().height = itemHeight;
            ImageLoader.loadImageWithError(context, item.optString("img"), holder.image, R.drawable.no_banner);
            // Only page 1 uses the whole row; any other page value falls back to the image.
            View target = page == 1 ? holder.itemView : holder.image;
            target.setTag(item);
            target.setOnClickListener(clickListener);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    static class TileHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        TileHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
        }
    }
}
