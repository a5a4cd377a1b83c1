/*
 * Shows a JSON array of objects as clickable cards in a RecyclerView, each card with a title and
 * an image. setItems and setClickListener set state that every later bind reads. onBindViewHolder
 * hands each row to bindCard, which reads the object at that position, fills the title and the
 * image, and tags the card with the object. The one shared listener uses that tag to tell which
 * item was tapped. Any error while binding is logged and the card keeps whatever it showed before.
 */
package app.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnora.selfcare.R;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

public class ButtonCardAdapter extends RecyclerView.Adapter {
    private final Context context;
    /**
     * The array passed to setItems is stored as is, so later edits to it by the caller appear on
     * the next bind.
     */
    private JSONArray items;
    private View.OnClickListener clickListener;

    public static class ButtonCardHolder extends RecyclerView.ViewHolder {
        private final View card;
        private final ImageView image;
        private final TextView titleText;

        public ButtonCardHolder(View view) {
            super(view);
            this.card = view.findViewById(R.id.cv_card);
            this.titleText = view.findViewById(R.id.cb_view_more);
            this.image = view.findViewById(R.id.iv_card_image);
        }
    }

    public ButtonCardAdapter(Context context) {
        items = new JSONArray();
        this.context = context;
    }

    public void bindCard(ButtonCardHolder holder, int position) {
        try {
            JSONObject item = items.getJSONObject(position);
            // The same listener is attached to every card, and the tag set next is the only thing
            // that tells cards apart inside it.
            holder.card.setOnClickListener(clickListener);
            holder.card.setTag(item);
            // "buttontitle" wins, and "btntext" is read only when the first trims to empty; for
            // example {"buttontitle":" ","btntext":"More"} shows "More >".
            String buttonTitle = item.optString("buttontitle").trim();
            if (TextUtils.isEmpty(buttonTitle)) {
                buttonTitle = item.optString("btntext").trim();
            }

            // Without a title the view's text is cleared, so a recycled card shows no old title.
            if (!TextUtils.isEmpty(buttonTitle)) {
                // A title of "Plans" is shown as "Plans >".
                holder.titleText.setText(String.format("%s >", new Object[]{buttonTitle}));
            } else {
                holder.titleText.setText("");
            }
            String imageUrl = item.optString("img").trim();
            // Only http(s) addresses are loaded; otherwise the layout's plus icon is shown. The
            // "https" check is already covered by "http".
            if (imageUrl.startsWith("http") || imageUrl.startsWith("https")) {
                ImageLoader.loadImageWithError(this.context, imageUrl, holder.image, R.drawable.plus_icon);
            } else {
                holder.image.setImageResource(R.drawable.plus_icon);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public ButtonCardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.button_card, parent, false);
        return new ButtonCardHolder(view);
    }

    public void setItems(JSONArray items) {
        this.items = items;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        // A null array, for example after setItems(null), is replaced here by an empty one, so the
        // count reads 0 and later binds find an array.
        if (items == null) {
            items = new JSONArray();
        }
        return this.items.length();
    }

    @Override
    public long getItemId(int position) {
        // Ids are one-based positions, so row 0 gets id 1; they follow the position, not the
        // item's content.
        return (long) (position + 1);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates ButtonCardHolder instances.
        bindCard((ButtonCardHolder) holder, position);
    }
}
