/*
 * Shows shortcut cards from a JSON array, each card with an icon and a size scaled to the screen.
 * The activity supplies the image-loading context and scaleToScreen, and setItems swaps the array.
 * setOnItemClickListener sets one listener shared by every card, which receives the card's whole
 * JSON object as the view tag. Failures while binding are logged.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.databinding.CardItemBinding2;

import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShortcutAdapter extends RecyclerView.Adapter {

    private final Pelnora     activity;
    private       LayoutInflater inflater;

    private JSONArray items;
    private View.OnClickListener clickListener;


    public ShortcutAdapter(final Pelnora activity, JSONArray items){
        this.activity = activity;
        this.items = items;
    }

    @Override
    public ShortcutViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflater is created once from the first parent's context and reused for later rows.
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }
        CardItemBinding2 binding = DataBindingUtil.inflate(inflater, R.layout.more_points_item, parent, false);

        return new ShortcutViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        bindItem((ShortcutViewHolder) holder, position);
    }

    public void bindItem(final ShortcutViewHolder holder, int position) {
        try{

            // A position without an object gives null here, and the next call then throws into the
            // catch.
            JSONObject item = items.optJSONObject(position);

            ImageLoader.loadImageWithError(activity, item.optString("image_icon"), holder.binding.iconImage, R.drawable.bg_package_square);

            holder.binding.card.setTag(item);
            holder.binding.card.setOnClickListener(clickListener);


            // Sizes are set on every bind, 170 by 90 before scaling, so a recycled card always
            // gets them again.
            holder.binding.card.getLayoutParams().width = activity.scaleToScreen(170);
            holder.binding.card.getLayoutParams().height = activity.scaleToScreen(90);

            holder.binding.card.invalidate();


        }catch (Exception e){
            AppLogger.logException(e);
        }
    }

    @Override
    public int getItemCount() {
        return items.length();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so holders are not shared between positions.
        return position;
    }

    public void setItems(JSONArray items) {
        this.items = items;
    }

    public void setOnItemClickListener(View.OnClickListener clickListener){
        this.clickListener = clickListener;
    }

    class ShortcutViewHolder extends RecyclerView.ViewHolder {

        private final CardItemBinding2 binding;

        ShortcutViewHolder(CardItemBinding2 binding) {
            super(binding.getRoot());

            this.binding = binding;

        }
    }
}
