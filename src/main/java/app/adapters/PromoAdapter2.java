/*
 * Lists promotional offers from a JSON array, showing each object's name, its amount passed
 * through AppUtils.sanitizeString, and an optional message line. The click listener is given to
 * each row's root view at bind time, so a listener set later reaches rows when they are bound
 * again.
 */
package app.adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class PromoAdapter2 extends RecyclerView.Adapter<PromoAdapter2.PromoViewHolder> {

    private JSONArray items;
    private View.OnClickListener clickListener;



    public static class PromoViewHolder extends RecyclerView.ViewHolder {

        private final TextView titleView;
        private final TextView amountView;
        private final TextView messageView;

        public PromoViewHolder(View view) {
            super(view);
            titleView = view.findViewById(2131364349);
            amountView = view.findViewById(2131364217);
            messageView = view.findViewById(2131364096);
        }
    }

    public PromoAdapter2() {
        this.items = new JSONArray();
    }

    public void bindItem(PromoViewHolder holder, int position) {
        try {

            // A position that is not a JSON object throws here; the catch logs it, and the row
            // keeps its previous contents.
            JSONObject promo = this.items.getJSONObject(position);

            holder.titleView.setText(promo.optString("offername").trim());
            holder.amountView.setText(AppUtils.sanitizeString(promo.optString("amount").trim()));

            String playMsg = AppUtils.sanitizeString(promo.optString("playmsg"));
            // Visibility is set in both branches, so a recycled row that hid its message shows it
            // again, and the other way round.
            if(!TextUtils.isEmpty(playMsg)) {
                holder.messageView.setVisibility(View.VISIBLE);
                holder.messageView.setText(playMsg);
            }
            else
                holder.messageView.setVisibility(View.GONE);

        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    @Override
    public int getItemCount() {
        return this.items.length();
    }

    @Override
    public long getItemId(int position) {
        // Ids are position plus one, so the first row has id 1.
        return position + 1L;
    }

    @Override
    public void onBindViewHolder(@NonNull PromoViewHolder holder, int position) {
        bindItem(holder, position);
        // The same listener goes to every row and this adapter sets no tag, so the listener
        // receives only the tapped view.
        holder.itemView.setOnClickListener(this.clickListener);
    }

    @NonNull
    @Override
    public PromoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(2131558723, parent, false);
        PromoViewHolder holder = new PromoViewHolder(view);
        return holder;
    }

    public void setItems(JSONArray items) {
        // Replaces the array without notifying the view, so the caller must request the redraw.
        this.items = items;
    }

    public void setClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }



}
