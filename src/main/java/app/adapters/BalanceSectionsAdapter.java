/*
 * Binds a JSON array of balance sections into RecyclerView rows, and each row's "sectype" (19, 20,
 * 26 or any other) decides which of its two panels shows, what text and colours appear, and which
 * row view goes to the BalanceCardsView callback. One selected row is tracked in selectedIndex,
 * which the bind method, the image callback and findDefaultIndex all share. The selected row gets
 * a highlight background and, 100 ms after binding, is reported to the BalanceItemListener as if
 * it had been tapped. Taps on the offer area go to the item listener, and taps on the action,
 * chevron and info views go to the click listener. Neither listener is null-checked, so both must
 * be set before rows are bound or tapped.
 */
package app.adapters;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import balance.cards.BalanceCardsView;

import com.bumptech.glide.Glide;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.controls.BalanceTextView;
import com.pelnora.selfcare.controls.Triangle;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;
import com.pelnora.selfcare.utils.ImageLoader;

import app.core.AppStringsManager;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.bumptech.glide.request.target.CustomTarget;

import com.bumptech.glide.request.transition.Transition;

import org.json.JSONArray;
import org.json.JSONObject;

public class BalanceSectionsAdapter extends RecyclerView.Adapter {

    /**
     * Used for screen-width scaling, string and colour lookups, operator checks and the image
     * loader context.
     */
    private final Activity activity;
    /**
     * Starts empty, so getItemCount returns 0 until setItems supplies data.
     */
    private JSONArray items = new JSONArray();
    private BalanceItemListener itemListener;
    private View.OnClickListener clickListener;
    /**
     * Receives the row view of each type 19, 20 or 26 section as it is bound.
     */
    private BalanceCardsView sectionCallback;
    /**
     * -1 means no section selected yet. The first bind after that falls back to the default section.
     */
    private int selectedIndex = -1;
    private int defaultPosition = 1;

    /**
     * Only the activity and the section callback are set here; items and both listeners come from
     * their setters.
     */
    public BalanceSectionsAdapter(AppCompatActivity ctx, BalanceCardsView callback) {
        activity = ctx;
        sectionCallback = callback;
    }

    // Toggles between the balance panel and the status panel of a section.
    private static void setPanelVisibility(BalanceViewHolder holder, int primaryVisibility, int secondaryVisibility) {
        holder.primaryPanel.setVisibility(primaryVisibility);
        holder.secondaryPanel.setVisibility(secondaryVisibility);
    }


    @Override
    public int getItemCount() {
        return items.length();
    }

    @Override
    public long getItemId(int position) {
        // Ids start at 1, so position 0 gives id 1 and position 4 gives id 5.
        return position + 1L;
    }

    /**
     * Reads the section at position, resets the sizes and state that recycled holders carry over,
     * fills the row by section type, loads the logo, then applies selection and click handling.
     * Any exception, such as a malformed entry, is logged and the rest of this row's binding is
     * skipped.
     */
    public void bindBalanceItem(BalanceViewHolder holder, int position) {
        try {
            JSONObject item = items.getJSONObject(position);
            JSONObject metadata = item.optJSONObject("metadata");
            int sectionType = item.optInt("sectype");
            // Records which panel holds the title: "ShowBalance" means the primary panel, and any
            // other value means the secondary panel.
            String shownBalance = "ShowStatus";
            // Logo and offer area sizes are scaled to the screen from base sizes of 35 by 45 and
            // 140 by 57.
            holder.logoImage.getLayoutParams().width = AppUtils.scaleForScreenWidth(35, activity);
            holder.logoImage.getLayoutParams().height = AppUtils.scaleForScreenWidth(45, activity);
            holder.offerLayout.getLayoutParams().width = AppUtils.scaleForScreenWidth(140, activity);
            holder.offerLayout.getLayoutParams().height = AppUtils.scaleForScreenWidth(57, activity);
            // Resets the bottom divider and restores the background captured when the holder was
            // created, so a recycled holder does not keep another row's red or highlight
            // background.
            holder.dividerBottom.setVisibility(View.GONE);
            holder.offerLayout.setBackground(holder.offerBackground);
            // The click listener can read the section's metadata from this tag.
            holder.actionText.setTag(metadata);
            // Type 19 is the main balance. Operator users see the balance panel and this row
            // becomes selected, while other users see the status panel.
            if (19 == sectionType) {
                sectionCallback.setMainBalanceView(holder.itemView);
                if (AppUtils.isPelnoraOperator(activity)) {
                    setSelectedIndex(position);
                    setPanelVisibility(holder, View.VISIBLE, View.GONE);
                    shownBalance = "ShowBalance";
                    holder.cardLayout.setVisibility(View.VISIBLE);
                    holder.dividerTop.setVisibility(View.GONE);
                } else {
                    setPanelVisibility(holder, View.GONE, View.VISIBLE);
                    String actionLabel = metadata != null ? metadata.optString("title") : null;
                    holder.titleText.setText(actionLabel);
                    holder.actionText.setOnClickListener(clickedView -> clickListener.onClick(clickedView));
                    String msisdn = AppUtils.getMsisdn(activity);
                    // Shows the last four characters of the MSISDN, for example "5678" from
                    // "0912345678". A number shorter than four characters throws here, and the
                    // outer catch logs it.
                    holder.actionText.setText(activity.getString(R.string.lbl_menu_number_balance, msisdn.substring(msisdn.length() - 4)));
                    holder.actionText.setPaintFlags(holder.actionText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                }

                holder.chevronImage.setVisibility(View.GONE);
                holder.infoIcon.setVisibility(View.GONE);
            } else if (20 == sectionType) {
                holder.arrowImage.setVisibility(View.GONE);
                holder.chevronImage.setVisibility(View.GONE);
                holder.infoIcon.setVisibility(View.GONE);
                sectionCallback.setBalanceCardView(holder.itemView);
                String status = AppUtils.getBalanceSectionStatus(activity);
                AppLogger.logInfo("BalanceSections Adapter", "BalanceSections Adapter mpt status::" + status);
                holder.cardLayout.setVisibility(View.VISIBLE);
                holder.dividerTop.setVisibility(View.GONE);
                // Both "rejected" and "nompt" show the not-activated message in red; only the
                // label inside it differs, rejected versus error.
                if ("rejected".equalsIgnoreCase(status) || "nompt".equalsIgnoreCase(status)) {
                    setPanelVisibility(holder, View.GONE, View.VISIBLE);
                    String label = "rejected".equalsIgnoreCase(status) ? AppStringsManager.getInstance().getStringOrResource(activity, "rejected", R.string.rejected) : AppStringsManager.getInstance().getStringOrResource(activity, "error", R.string.error);
                    holder.dividerBottom.setVisibility(View.GONE);
                    holder.actionText.setText(activity.getString(R.string.mpt_not_activated, label));
                    holder.actionText.setTextColor(ResourcesCompat.getColor(activity.getResources(), R.color.offer_select_red, null));
                    holder.offerLayout.setBackgroundResource(R.drawable.reminder_circle_red);
                } else if ("inprogress".equalsIgnoreCase(status)) {
                    setPanelVisibility(holder, View.GONE, View.VISIBLE);
                    holder.dividerBottom.setVisibility(View.GONE);
                    holder.actionText.setText(AppStringsManager.getInstance().getStringOrResource(activity, "pending", R.string.pending));
                    holder.actionText.setTextColor(ResourcesCompat.getColor(activity.getResources(), R.color.new_amber_6, null));
                    holder.offerLayout.setBackgroundTintList(ColorStateList.valueOf(ResourcesCompat.getColor(activity.getResources(), R.color.new_amber_6_50, null)));
                } else if ("activate".equalsIgnoreCase(status)) {
                    setPanelVisibility(holder, View.VISIBLE, View.GONE);
                    holder.balanceView.setShowCurrency(false);
                    holder.balanceView.setBalanceValue(AppStringsManager.getInstance().getStringOrResource(activity, "activenow", R.string.activenow));
                    holder.balanceView.setMainTextColor(ResourcesCompat.getColor(activity.getResources(), R.color.new_green_8, null));
                    holder.subtitleText.setVisibility(View.GONE);
                    holder.chevronImage.setVisibility(View.GONE);
                    AppUtils.setMargins(holder.titleText, -35, activity.getResources().getDimensionPixelSize(R.dimen.margin_6), activity.getResources().getDimensionPixelSize(R.dimen.margin_14), 0);
                    AppUtils.setMargins(holder.balanceView, -35, activity.getResources().getDimensionPixelSize(R.dimen.margin_5), 0, activity.getResources().getDimensionPixelSize(R.dimen.margin_9));
                    shownBalance = "ShowBalance";
                } else {
                    if (!AppUtils.isPelnoraOperator(activity)) {
                        setSelectedIndex(position);
                    }
                    setPanelVisibility(holder, View.VISIBLE, View.GONE);
                    shownBalance = "ShowBalance";
                    holder.chevronImage.setVisibility(View.VISIBLE);
                    holder.balanceView.setBalanceValue(activity.getString(R.string.mptnotactivatedlabel));
                    holder.subtitleText.setText(activity.getString(R.string.activatenoworbyrefill));
                    // The "hide" tag travels with the chevron view to the click listener.
                    holder.chevronImage.setTag("hide");
                    holder.chevronImage.setOnClickListener(clickedView -> clickListener.onClick(clickedView));
                }
            } else {
                if (26 == sectionType) {
                    sectionCallback.setOCoinsView(holder.itemView);
                    holder.cardLayout.setVisibility(View.VISIBLE);
                    holder.dividerTop.setVisibility(View.GONE);
                    holder.arrowImage.setVisibility(View.GONE);
                    holder.chevronImage.setVisibility(View.GONE);
                    holder.infoIcon.setVisibility(View.VISIBLE);
                    holder.infoIcon.setOnClickListener(clickedView -> clickListener.onClick(clickedView));
                    setPanelVisibility(holder, View.VISIBLE, View.GONE);
                    holder.logoImage.setVisibility(View.VISIBLE);
                    holder.balanceView.setShowCurrency(false);
                    holder.balanceView.setBalanceValue("0");
                    holder.actionText.setVisibility(View.GONE);
                }
                shownBalance = "ShowBalance";
            }

            // An item without "metadata" loads no image and keeps the placeholder.
            Glide.with(activity.getApplicationContext())
                    .load(metadata != null ? ImageLoader.resolveIpDomain(activity, metadata.optString("imgurl")) : null)
                    .placeholder(R.drawable.ic_card_operator)
                    .into(new CustomTarget<Drawable>() {

                        // Glide calls this when the load is cleared, and the parameter holds
                        // whatever drawable it passes at that point.
                        @Override
                        public void onLoadCleared(Drawable errorDrawable) {
                            holder.logoImage.setImageDrawable(errorDrawable);
                        }

                        @Override
                        public void onResourceReady(Drawable resource,
                                                    Transition<? super Drawable> transition) {
                            applyResource(resource, transition);
                        }


                        // selectedIndex is read when the image arrives rather than at bind time,
                        // so the gradient goes to whichever row is selected by then.
                        public void applyResource(Drawable resource, Transition<? super Drawable> transition) {
                            holder.logoImage.setImageDrawable(resource);
                            if (selectedIndex == position) {
                                AppUtils.applyGradientToImage(activity, holder.logoImage, R.color.color_storke_start, R.color.new_green_8, sectionType);
                            }
                        }
                    });
            holder.logoImage.setClipToOutline(true);
            AppLogger.logInfo("BalanceSections Adapter", "BalanceSections Adapter metadata::" + shownBalance);
            TextView titleView;
            // Both panels contain a view with the id title_textView, so the title view is looked
            // up inside the panel chosen above, not taken from holder.titleText.
            if (shownBalance.equalsIgnoreCase("ShowBalance"))
                titleView = holder.primaryPanel.findViewById(R.id.title_textView);
            else titleView = holder.secondaryPanel.findViewById(R.id.title_textView);
            // A missing metadata object or an empty "title" hides the title view.
            if (metadata != null && !TextUtils.isEmpty(metadata.optString("title"))) {
                titleView.setVisibility(View.VISIBLE);
                // Both branches set the same title text.
                if (!AppUtils.isPelnoraOperator(activity) && 19 == sectionType) {
                    titleView.setText(metadata.optString("title"));
                } else {
                    titleView.setText(metadata.optString("title"));
                }
            } else {
                titleView.setVisibility(View.GONE);
            }
            // Runs after the type-specific branches. A 19 or 20 section may already have set the
            // index, and otherwise the default section is selected.
            if (selectedIndex == -1) {
                selectedIndex = findDefaultIndex();
            }
            // For example, with an operator user and a type 19 section at index 2, that row gets
            // the highlight and is reported after 100 ms.
            if (selectedIndex == position) {
                holder.offerLayout.setBackground(ContextCompat.getDrawable(activity, R.drawable.edittext_theme_bg));
                // Report the selected section to the listener after a short delay.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The post runs on every bind of the selected row, so scrolling it back
                        // into view reports it again.
                        itemListener.onSectionItemClick(item, position, holder.itemView, holder.triangle, items);
                    }
                }, 100);
            }
            // Tapping the offer area sends the same arguments as the automatic report above.
            holder.offerLayout.setOnClickListener(clickedView -> itemListener.onSectionItemClick(item, position, holder.itemView, holder.triangle, items));
            // These replace the listeners that earlier branches set on the chevron and info icon,
            // so every row ends with the same click handling on them.
            holder.chevronImage.setOnClickListener(clickedView -> clickListener.onClick(clickedView));
            holder.infoIcon.setOnClickListener(clickedView -> clickListener.onClick(clickedView));
        } catch (Exception e) {
            // Logging is the only handling, so a failed row stays partly bound.
            AppLogger.logException(e);
        }
    }

    // The main balance section for an operator user, otherwise position 0.
    private int findDefaultIndex() {
        // Operator users get the first section whose "sectype" is 19. Everyone else, and operator
        // users without such a section or with an empty list, get 0.
        if (AppUtils.isPelnoraOperator(activity)) {
            for (int i = 0; i < items.length(); i++) {
                JSONObject section = items.optJSONObject(i);
                if (section != null && 19 == section.optInt("sectype")) {
                    return i;
                }
            }
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder only creates BalanceViewHolder instances, so this cast holds.
        bindBalanceItem((BalanceViewHolder) holder, position);
    }

    @NonNull
    @Override
    public BalanceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, because the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_sections_layout, parent, false);

        return new BalanceViewHolder(view);
    }

    /**
     * Only the reference is replaced; selectedIndex is kept and nothing is redrawn here.
     */
    public void setItems(JSONArray items) {
        this.items = items;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setItemListener(BalanceItemListener itemListener) {
        this.itemListener = itemListener;
    }

    /**
     * Changes only the stored index; rows already on screen keep their highlight until they are
     * bound again.
     */
    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }

    public interface BalanceItemListener {
        void onSectionItemClick(JSONObject item, int position, View view, Triangle triangle, JSONArray items);
    }

    /**
     * Looks up each child view once per inflated row, so rebinding does not search the layout
     * again.
     */
    public static class BalanceViewHolder extends RecyclerView.ViewHolder {
        private Triangle triangle;
        private ConstraintLayout primaryPanel;
        private ConstraintLayout secondaryPanel;
        private ImageView logoImage;
        private ImageView arrowImage;
        private ImageView infoIcon;
        private TextView titleText;
        private BalanceTextView balanceView;
        private View dividerTop;
        private View dividerBottom;
        private TextView subtitleText;
        private TextView actionText;
        private ImageView chevronImage;
        LinearLayout offerLayout;
        private Drawable offerBackground;
        LinearLayout detailsLayout;
        private ConstraintLayout cardLayout;

        public BalanceViewHolder(View itemView) {
            super(itemView);
            triangle = itemView.findViewById(R.id.triangle);
            primaryPanel = itemView.findViewById(R.id.primary_layout);
            secondaryPanel = itemView.findViewById(R.id.secondary_layout);
            logoImage = itemView.findViewById(R.id.logo_imageView);
            arrowImage = itemView.findViewById(R.id.arrow_icon);
            infoIcon = itemView.findViewById(R.id.imgOCoinsIcon);
            titleText = itemView.findViewById(R.id.title_textView);
            balanceView = itemView.findViewById(R.id.balance_textView);
            subtitleText = itemView.findViewById(R.id.subtitle_textView);
            actionText = itemView.findViewById(R.id.action_textView);
            chevronImage = itemView.findViewById(R.id.imgEye);
            offerLayout = itemView.findViewById(R.id.layout_offer);
            // Holds the offer area's background as inflated so each bind can restore it.
            offerBackground = offerLayout.getBackground();
            detailsLayout = itemView.findViewById(R.id.layout_details);
            cardLayout = itemView.findViewById(R.id.card_layout);
            dividerTop = itemView.findViewById(R.id.divider_top);
            dividerBottom = itemView.findViewById(R.id.divider_bottom);
        }
    }
}
