/*
 * Shows a grid of images from a JSON array whose objects carry an img path and a bname. setImages
 * swaps the array, and onCreateViewHolder inflates image_item rows. bindImage either loads the
 * remote image or falls back to the placeholder, then stores bname as the view's tag next to the
 * click listener. A failure while binding, such as a position beyond the array, is logged and
 * leaves the holder unchanged.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnora.selfcare.R;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Image grid. Only absolute http or https paths are loaded; other paths show the placeholder
 * image.
 */
public class ImageListAdapter2 extends RecyclerView.Adapter {

    private final Context context;

    private JSONArray images = new JSONArray();
    private View.OnClickListener clickListener;

    public ImageListAdapter2(Context context){
        this.context = context;
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_item, parent, false);
        return new ImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindImage((ImageViewHolder) holder, position);
    }

    public void bindImage(final ImageViewHolder holder, int position){
        try{
            JSONObject  image = images.getJSONObject(position);
            // optString gives an empty string for a missing img, which then takes the placeholder
            // branch.
            String path  = image.optString("img");

            // A holder whose new path fails this check shows the placeholder image.
            if (path.startsWith("http://") || path.startsWith("https://")) {
                ImageLoader.loadImageWithError(context, path, holder.image, R.drawable.bg_package_square);

            } else {
                holder.image.setImageResource(R.drawable.bg_package_square);
            }

            // The tag lets a click handler read the tapped image's bname from the view.
            holder.image.setTag(image.optString("bname"));
            holder.image.setOnClickListener(clickListener);

        }catch (Exception e){
            AppLogger.logException(e);
        }
    }

    public int getImageCount() {
        return images.length();
    }

    @Override
    public long getItemId(int position) {
        // Ids start at 1: position 0 gets id 1, and position 5 gets id 6.
        return position + 1L;
    }

    @Override
    public int getItemCount() {
        return images.length();
    }

    public void setImages(JSONArray images) {
        this.images = images;
    }

    static class ImageViewHolder extends RecyclerView.ViewHolder {

        protected ImageView image;

        public ImageViewHolder(View view) {
            super(view);

            image = view.findViewById(R.id.image);
        }
    }
}
