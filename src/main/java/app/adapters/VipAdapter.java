/*
 * Shows a grid of VIP offers from a JSON array fixed at construction, binding each item's
 * "offerinfo" object into a data-bound card. The card shows an icon, name, validity and amount,
 * plus an optional struck-through old amount, an optional badge and optional tier points. The
 * amount text and the card's grid layout both carry the item as a tag and share one click
 * listener, so the listener can read which offer was tapped. The hosting activity supplies the
 * context for images and sizes, and turns the "vippts" array into the points text.
 */
package app.adapters;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.databinding.GridMenuBindingBase;
import kotlin.text.StringsKt;

import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.controls.CustomTextView;
import com.pelnora.selfcare.utils.AppUtils;
import com.pelnora.selfcare.utils.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

public final class VipAdapter extends RecyclerView.Adapter<VipAdapter.VipViewHolder> {
    /**
     * Assigned once in the constructor and never replaced, so any changes must be made to that
     * same array instance.
     */
    private final JSONArray items;
    private int selectedPosition;
    private final Pelnora activity;
    private View.OnClickListener clickListener;

    public VipAdapter(JSONArray mainItems, Pelnora activity) {
        super();
        this.items = mainItems;
        this.activity = activity;
        this.selectedPosition = -1;
    }

    // Empty listener: the row root consumes taps without acting on them
    private static final void ignoreClick(View view) {
    }

    @Override
    public VipViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        GridMenuBindingBase it = GridMenuBindingBase.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        return new VipViewHolder(it);
    }

    public void bindItem(VipViewHolder holder, int position) {
        JSONObject item = this.items.optJSONObject(position);
        JSONObject offerInfo = item.optJSONObject("offerinfo");
        // Items without an offerinfo object are skipped, and their holder's views are left
        // untouched.
        if (offerInfo != null) {
            ImageLoader.loadImageWithError(this.activity, item.optString("icon"), holder.getBinding().iconOne, 2131231436);
            holder.getBinding().captionThree.setText(offerInfo.optString("name"));
            holder.getBinding().captionSix.setText(offerInfo.optString("validity"));
            holder.getBinding().captionOne.setText(offerInfo.optString("count"));
            holder.getBinding().captionFour.setText(offerInfo.optString("amount"));
            // strike-through for the original amount
            holder.getBinding().captionTwo.setPaintFlags(16);
            String high = offerInfo.optString("stramount");
            // A literal "null" in any letter case counts as missing, the same as an empty string;
            // for example, "NULL" hides the old amount.
            if (StringsKt.equals("null", high, true) || TextUtils.isEmpty(high)) {
                holder.getBinding().captionTwo.setVisibility(View.GONE);
            } else {
                CustomTextView oldAmountView = holder.getBinding().captionTwo;
                oldAmountView.setText(high);
                oldAmountView.setVisibility(View.VISIBLE);
            }
            holder.getBinding().getRoot().setOnClickListener(view -> ignoreClick(view));
            GridMenuBindingBase binding = holder.getBinding();
            // The tag is the whole item, not just offerinfo, so the listener also sees fields such
            // as icon.
            binding.captionFour.setTag(item);
            binding.gridLayout.setTag(item);
            // The listener is read at bind time, so setClickListener affects only rows bound after
            // it is called.
            binding.captionFour.setOnClickListener(this.clickListener);
            binding.gridLayout.setOnClickListener(this.clickListener);
            JSONObject badge = offerInfo.optJSONObject("badge");
            String tag = AppUtils.optTrimmedString(badge, "promotext", "");
            String bgColor = AppUtils.optTrimmedString(badge, "promobgcolor", "#F15B5B");
            String textColor = AppUtils.optTrimmedString(badge, "promocolor", "");
            // The badge row is shown only when its text is present. Each color is applied only
            // when its string is non-empty and not "null".
            if (StringsKt.equals("null", tag, true) || TextUtils.isEmpty(tag)) {
                holder.getBinding().bottomRow.setVisibility(View.GONE);
            } else {
                holder.getBinding().bottomRow.setVisibility(View.VISIBLE);
                holder.getBinding().captionFive.setText(tag);
                if (!StringsKt.equals("null", bgColor, true) && !TextUtils.isEmpty(bgColor)) {
                    ColorStateList bgColorList = ColorStateList.valueOf(Color.parseColor(bgColor));
                    holder.getBinding().iconTwo.setBackgroundTintList(bgColorList);
                }
                if (!StringsKt.equals("null", textColor, true) && !TextUtils.isEmpty(textColor)) {
                    ColorStateList textColorList = ColorStateList.valueOf(Color.parseColor(textColor));
                    holder.getBinding().captionFive.setTextColor(textColorList);
                }
            }
            // The badge row's size is set on every bind, whether or not the row is visible, from
            // the fixed inputs 74 and 26.
            holder.getBinding().bottomRow.getLayoutParams().width = AppUtils.scaleForScreenWidth(74, this.activity);
            holder.getBinding().bottomRow.getLayoutParams().height = AppUtils.scaleForScreenWidth(26, this.activity);
            JSONArray points = offerInfo.optJSONArray("vippts");
            // Missing or empty points hide both the points text and the tier icon; the return ends
            // binding because these are the last steps.
            if (points == null || points.length() <= 0) {
                holder.getBinding().captionOne.setVisibility(View.GONE);
                holder.getBinding().iconFour.setVisibility(View.GONE);
                return;
            }
            // When tier points are found, the count text set earlier in captionOne is replaced
            // with the points, a space and a label; for example, "120" becomes "120 " followed by
            // the label.
            String tierPoints = this.activity.getPointsForTier(points);
            if (TextUtils.isEmpty(tierPoints)) {
                holder.getBinding().captionOne.setVisibility(View.GONE);
                holder.getBinding().iconFour.setVisibility(View.GONE);
                return;
            }
            CustomTextView pointsView = holder.getBinding().captionOne;
            pointsView.setVisibility(View.VISIBLE);
            pointsView.setText(tierPoints + " " + this.activity.getString(2131952905));
            AppUtils.setTierImage(this.activity, holder.getBinding().iconFour);
            holder.getBinding().iconFour.setVisibility(View.VISIBLE);
        }
    }

    public int getItemCount() {
        return this.items.length();
    }

    public final void setClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    public void onBindViewHolder(@NonNull VipViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public static final class VipViewHolder extends RecyclerView.ViewHolder {
        private final GridMenuBindingBase binding;

        public VipViewHolder(GridMenuBindingBase binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        public final GridMenuBindingBase getBinding() {
            return this.binding;
        }
    }
}
