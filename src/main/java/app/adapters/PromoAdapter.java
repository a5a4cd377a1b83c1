/*
 * Shows promotion cards from a JSON array in one data-bound layout whose panels and labels are
 * switched by a template number and by each item's tmplid. Template 2 shows the short discount
 * text and the name in the left panel only. Any other template shows name and points, and tmplid
 * 29 or 28 switches to the right panel with its own sizing. Both panels get the shared click
 * listener and carry the item's JSONObject as tag, so the listener reads the clicked promotion
 * from the view. setTemplate and setOnItemClickListener take effect on the next bind; setItems
 * redraws.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnora.selfcare.R;
import com.pelnora.selfcare.utils.AppUtils;
import com.pelnora.selfcare.utils.ImageLoader;

import app.databinding.DetailRowsBinding;

import org.json.JSONArray;
import org.json.JSONObject;

public class PromoAdapter extends RecyclerView.Adapter {

    private final Context context;
    private final Activity activity;
    private JSONArray items;
    private LayoutInflater inflater;
    private View.OnClickListener clickListener;
    /**
     * Defaults to 0, which takes the non-template-2 path.
     */
    private int template;

    public PromoAdapter(Context context) {
        this.context = context;
        // Only an Activity works as context here; it is cast for the screen-width scaling calls.
        this.activity = (Activity) context;
    }


    @Override
    public PromoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (inflater == null)
            inflater = LayoutInflater.from(parent.getContext());

        DetailRowsBinding viewBinding = DataBindingUtil.inflate(inflater,R.layout.redeem_item,parent,false);

        return new PromoViewHolder(viewBinding);
    }

    public void setTemplate(int template) {
        this.template = template;
    }

    public void setItems(JSONArray items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items != null ? items.length() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so holders are never shared between rows. This keeps
        // the per-row size, margin, padding and visibility changes made in bindPromo tied to one
        // row.
        return position;
    }

    public void setOnItemClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void bindPromo(PromoViewHolder holder, int position) {
        JSONObject jsonObject = items.optJSONObject(position);
        if (this.template == 2) {
            holder.binding.label5Text.setVisibility(View.VISIBLE);
            holder.binding.label4Text.setVisibility(View.GONE);
            holder.binding.label1Text.setText(jsonObject.optString("promo_short_discount_text"));
            holder.binding.label5Text.setText(jsonObject.optString("promo_name"));
            holder.binding.rightPanel.setVisibility(View.GONE);

        } else {
            holder.binding.label5Text.setVisibility(View.GONE);
            holder.binding.label4Text.setVisibility(View.VISIBLE);
            holder.binding.label1Text.setText(jsonObject.optString("promo_name"));
            holder.binding.label4Text.setText(context.getString(R.string.msg_offer_points, jsonObject.optString("points")));

            // tmplid is compared as a string, so both "29" and a numeric 29 in the JSON match. Any
            // other value, or a missing tmplid, falls to the plain left-panel layout.
            if (jsonObject.optString("tmplid").equalsIgnoreCase(String.valueOf(29)) || jsonObject.optString("tmplid").equalsIgnoreCase(String.valueOf(28))) {
                holder.binding.rightPanel.setVisibility(View.VISIBLE);
                holder.binding.leftPanel.setVisibility(View.GONE);

                holder.binding.label2Text.setText(jsonObject.optString("promo_name"));
                holder.binding.label3Text.setText(jsonObject.optString("promo_name"));

                if (jsonObject.optString("tmplid").equalsIgnoreCase(String.valueOf(29))) {
                    // tmplid 29 makes the whole card a width-scaled tile, 98 by 145 before
                    // scaling. The right panel's card_margin on every side is copied onto the item
                    // itself, label6 shows the points next to an icon, and the panel loses its
                    // padding and background.
                    holder.itemView.getLayoutParams().height = AppUtils.scaleForScreenWidth(145, activity);
                    holder.itemView.getLayoutParams().width = AppUtils.scaleForScreenWidth(98, activity);

                    RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) holder.binding.rightPanel.getLayoutParams();
                    params1.setMargins(
                            (int) context.getResources().getDimension(R.dimen.card_margin),
                            (int) context.getResources().getDimension(R.dimen.card_margin),
                            (int) context.getResources().getDimension(R.dimen.card_margin),
                            (int) context.getResources().getDimension(R.dimen.card_margin)
                    );
                    // The right panel's margins are copied onto the item view's own params, which
                    // keep the width-scaled size set above.
                    ViewGroup.MarginLayoutParams itemParams = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
                    itemParams.setMargins(params1.leftMargin, params1.topMargin, params1.rightMargin, params1.bottomMargin);
                    holder.itemView.setLayoutParams(itemParams);

                    holder.binding.label6Text.setVisibility(View.VISIBLE);
                    holder.binding.label6Text.setText(context.getString(R.string.msg_offer_points, jsonObject.optString("points")));
                    holder.binding.rightIcon.setVisibility(View.VISIBLE);
                    String image = jsonObject.optString("image_icon");
                    ImageLoader.loadImageWithError(context, image, holder.binding.rightIcon, R.drawable.ic_loader_slider_img);
                    holder.binding.label7Text.setVisibility(View.GONE);
                    holder.binding.label8Text.setVisibility(View.GONE);
                    holder.binding.label3Text.setVisibility(View.VISIBLE);
                    holder.binding.label2Text.setVisibility(View.GONE);

                    holder.binding.rightPanel.setPadding(0, 0, 0, 0);
                    holder.binding.rightPanel.setBackground(null);

                } else if (jsonObject.optString("tmplid").equalsIgnoreCase(String.valueOf(28))) {
                    // tmplid 28 sizes only the right panel, 100 by 120 before scaling. It shows
                    // validity in label8 and the name in label2, hides the icon, and pads the
                    // panel's bottom by sd_margin_bottom.
                    holder.binding.rightPanel.getLayoutParams().height = AppUtils.scaleForScreenWidth(120, activity);
                    holder.binding.rightPanel.getLayoutParams().width = AppUtils.scaleForScreenWidth(100, activity);
                    holder.binding.label6Text.setVisibility(View.GONE);

                    holder.binding.rightIcon.setVisibility(View.GONE);
                    holder.binding.label7Text.setVisibility(View.VISIBLE);
                    holder.binding.label8Text.setVisibility(View.VISIBLE);
                    holder.binding.label8Text.setText(jsonObject.optString("validity"));
                    holder.binding.label3Text.setVisibility(View.GONE);
                    holder.binding.label2Text.setVisibility(View.VISIBLE);
                    holder.binding.rightPanel.setPadding(0, 0, 0, (int) context.getResources().getDimension(R.dimen.sd_margin_bottom));
                }
            } else {
                holder.binding.rightPanel.setVisibility(View.GONE);
                holder.binding.leftPanel.setVisibility(View.VISIBLE);
                holder.binding.label4Text.setText(context.getString(R.string.msg_offer_points, jsonObject.optString("points")));
            }
        }

        // Listener and tag are set on both panels whatever layout is chosen, so a click on
        // whichever panel is visible reports the same JSONObject.
        holder.binding.leftPanel.setOnClickListener(clickListener);
        holder.binding.leftPanel.setTag(jsonObject);

        holder.binding.rightPanel.setOnClickListener(clickListener);
        holder.binding.rightPanel.setTag(jsonObject);

        String image = jsonObject.optString("image_icon");
        // The left icon is loaded for every item, even when the left panel is hidden.
        ImageLoader.loadImageWithError(context, image, holder.binding.leftIcon, R.drawable.ic_loader_slider_img);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPromo((PromoViewHolder) holder, position);
    }

    class PromoViewHolder extends RecyclerView.ViewHolder {
        private final DetailRowsBinding binding;

        PromoViewHolder(DetailRowsBinding viewBinding) {
            super(viewBinding.getRoot());
            binding = viewBinding;
        }
    }
}
