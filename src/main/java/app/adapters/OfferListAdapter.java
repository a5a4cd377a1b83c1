/*
 * Renders offer cards from a JSONArray and decides, per offer, which action buttons, promo label,
 * renewal views and loyalty-points line are shown. bindItem drives each row: it sets the promo and
 * title, then bindOffer hides every button and fills the validity text. After that, bindItem
 * decides gifting and grays the button backgrounds, and applyButtonState turns on the button named
 * by "buttontype" and applies the buy, renewal and promo flags. All five buttons share one click
 * listener and carry their row position as tag, so the listener can find the offer through
 * getOffers. Toggling the auto-renew box writes the flag back into the offer JSON and rebinds
 * every row.
 */
package app.adapters;

import app.core.SecurePrefs;
import app.core.TypefaceCache;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;
public class OfferListAdapter extends RecyclerView.Adapter<OfferListAdapter.ViewHolder> {
    private final Pelnora activity;
    private View.OnClickListener clickListener;
    /**
     * Starts as an empty array so getItemCount works before setOffers is called.
     */
    private JSONArray offers = new JSONArray();
    /**
     * Taken once from the activity; on compact screens bindItem shrinks the button text.
     */
    private final boolean isCompact;
    /**
     * Localized template whose "(val)" placeholder is replaced by each offer's validity.
     */
    private final String validityTemplate;
    /**
     * Read once from secure prefs under "customer_id"; getPoints compares it with each entry's
     * "tierid".
     */
    private final String customerTierId;
    /**
     * Read only in onCreateViewHolder, so a change affects only holders created afterwards.
     */
    boolean useAltLayout;
    /**
     * When true, the promo label stays hidden and every offer gets the same button styling as an
     * "ismptoffer" offer.
     */
    private final boolean hidePromos;

    public OfferListAdapter(Pelnora activity, boolean useAltLayout, boolean hidePromos) {
        this.activity = activity;
        this.validityTemplate = activity.getString(R.string.offer_valid_until);
        this.isCompact = activity.isSmallScreen();
        this.customerTierId = SecurePrefs.getInstance(activity).getString("customer_id");
        this.hidePromos = hidePromos;
        this.useAltLayout = useAltLayout;
    }

    /**
     * Later rules override earlier ones. For example, with buttontype "click", buy "false" and
     * renewal "true", the click button shows and buy first becomes invisible. Renewal then shows
     * buy with the checkbox, and the final buy/renewal rule swaps the checkbox for the renewal
     * badge, leaving buy visible.
     */
    private void applyButtonState(ViewHolder holder, JSONObject offer, String buttonType) {
        // An absent buttontype is an empty string from optString and matches none of these
        // branches, so no typed button is shown.
        if (buttonType.equalsIgnoreCase("buy")) {
            holder.buyButton.setVisibility(View.VISIBLE);
            holder.buyButton.setBackground(ContextCompat.getDrawable(activity, R.drawable.curve_button_primary));
        } else if (buttonType.equalsIgnoreCase("click")) {
            holder.clickButton.setVisibility(View.VISIBLE);
            holder.clickButton.setBackground(ContextCompat.getDrawable(activity, R.drawable.curve_button_primary));
        } else if (buttonType.equalsIgnoreCase("knowmore") || buttonType.equalsIgnoreCase("know more")) {
            holder.knowMoreButton.setVisibility(View.VISIBLE);
            holder.knowMoreButton.setBackground(ContextCompat.getDrawable(activity, R.drawable.curve_button_primary));
        } else if (buttonType.equalsIgnoreCase("subscribe")) {
            holder.subscribeButton.setVisibility(View.VISIBLE);
            holder.subscribeButton.setBackground(ContextCompat.getDrawable(activity, R.drawable.curve_button_primary));
        }
        // The "buy" flag overrides the buttontype decision for the buy button; any other value,
        // including absent, leaves it as set above.
        if (offer.optString("buy").equalsIgnoreCase("false")) {
            holder.buyButton.setVisibility(View.INVISIBLE);
        } else if (offer.optString("buy").equalsIgnoreCase("true")) {
            holder.buyButton.setVisibility(View.VISIBLE);
        }
        if (offer.optString("renewal").equalsIgnoreCase("true")) {
            holder.autoRenewCheck.setVisibility(View.VISIBLE);
            holder.renewalBadge.setVisibility(View.GONE);
            holder.buyButton.setVisibility(View.VISIBLE);
        }
        // Promo-free offers get an icon on buy, lose the gift button and hide the secondary
        // button; the else branch never re-shows gift, which keeps bindItem's gifting decision.
        if (hidePromos || "true".equalsIgnoreCase(offer.optString("ismptoffer"))) {
            holder.buyButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mpt_small_icon, 0, 0, 0);
            holder.giftButton.setVisibility(View.GONE);
            holder.secondaryButton.setVisibility(View.INVISIBLE);
        } else {
            holder.buyButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            holder.secondaryButton.setVisibility(View.VISIBLE);
        }
        // When buy is off but renewal is on, the renewal badge replaces the auto-renew checkbox,
        // and buy stays visible.
        if (offer.optString("buy").equalsIgnoreCase("false")
                && offer.optString("renewal").equalsIgnoreCase("true")) {
            holder.autoRenewCheck.setVisibility(View.GONE);
            holder.renewalBadge.setVisibility(View.VISIBLE);
            holder.buyButton.setVisibility(View.VISIBLE);
        }
        // Selecting auto-renewal hides the gift button whatever the gifting flags say.
        if (offer.optBoolean("isautorenewalselected")) {
            holder.giftButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Resets the row so a recycled holder keeps no visibility from another offer; it must run
     * before the gifting check and applyButtonState, which only switch views on.
     */
    private void bindOffer(ViewHolder holder, int position, JSONObject offer) {
        holder.validityView.setVisibility(View.VISIBLE);
        // For example, with validity "7 days", every "(val)" in the template becomes "7 days"; the
        // result is then parsed as HTML, so markup in either string renders as styling.
        final String validityText = validityTemplate.replace("(val)", offer.optString("validity"));
        final SpannableString formattedValidity = new SpannableString(HtmlCompat.fromHtml(validityText, 0));
        holder.validityView.setText(formattedValidity);
        holder.buyButton.setTag(position);
        holder.giftButton.setTag(position);
        holder.clickButton.setTag(position);
        holder.knowMoreButton.setTag(position);
        holder.subscribeButton.setTag(position);
        holder.giftButton.setVisibility(View.INVISIBLE);
        holder.clickButton.setVisibility(View.GONE);
        holder.knowMoreButton.setVisibility(View.GONE);
        holder.buyButton.setVisibility(View.GONE);
        holder.subscribeButton.setVisibility(View.GONE);
        holder.autoRenewCheck.setVisibility(View.GONE);
        holder.renewalBadge.setVisibility(View.GONE);
        // The tag is set before setChecked, so a listener left from an earlier bind that fires
        // here writes to this row's offer, and the value it writes is the one just read.
        holder.autoRenewCheck.setTag(position);
        holder.autoRenewCheck.setChecked(offer.optBoolean("isautorenewalselected", false));
    }

    public JSONArray getOffers() {
        return offers;
    }

    /**
     * Returns the "points" of the first entry whose "tierid" matches the stored customer value,
     * ignoring case. It returns an empty string when the array is null or nothing matches, and
     * skips non-object entries.
     */
    public String getPoints(JSONArray vippoints) {
        if (vippoints != null) {
            for (int i = 0; i < vippoints.length(); i++) {
                JSONObject vipObject = vippoints.optJSONObject(i);
                if (vipObject != null && customerTierId.equalsIgnoreCase(vipObject.optString("tierid"))) {
                    return vipObject.optString("points");

                }
            }
        }
        return "";
    }

    @Override
    public int getItemCount() {
        return offers.length();
    }

    /**
     * Ids are the position plus one, so the first row gets 1 and an id follows the slot, not the
     * offer.
     */
    @Override
    public long getItemId(int position) {
        return position + 1L;
    }

    @SuppressLint("SetTextI18n")
    public void bindItem(ViewHolder holder, int position) {
        try {
            JSONObject offer = offers.getJSONObject(position);
            String offerName = offer.optString("offername").trim();
            JSONObject promoData = offer.optJSONObject("badge");
            // The promo label is hidden when promos are suppressed, the offer has no badge object,
            // or its promotext is empty or the literal "null".
            if (hidePromos || promoData == null || TextUtils.isEmpty(promoData.optString("promotext")) || "null".equalsIgnoreCase(promoData.optString("promotext"))) {
                // promoView is null when the inflated layout has no view with that id, so both
                // branches check it.
                if (holder.promoView != null) {
                    holder.promoView.setVisibility(View.GONE);
                    holder.promoView.bringToFront();
                }

            } else {
                if (holder.promoView != null) {
                    holder.promoView.setVisibility(View.VISIBLE);
                    holder.promoView.setText(promoData.optString("promotext"));
                    String promoColor = promoData.optString("promocolor");
                    String promoBgColor = promoData.optString("promobgcolor");
                    // mutate keeps this tint from spreading to other views that share the
                    // drawable's state. A color string Color.parseColor cannot read throws
                    // IllegalArgumentException, which is caught below and leaves the rest of the
                    // row unbound.
                    if (!TextUtils.isEmpty(promoBgColor)) {
                        holder.promoView.getBackground().mutate().setTint(Color.parseColor(promoBgColor));
                    } else {
                        // Clearing the tint lets a row recycled from a tinted promo fall back to
                        // the drawable's own color.
                        holder.promoView.getBackground().setTintList(null);
                    }
                    if (!TextUtils.isEmpty(promoColor)) {
                        holder.promoView.setTextColor(Color.parseColor(promoColor));
                    } else {
                        // Restores the text colors captured when the holder was built, since an
                        // earlier offer may have set a custom color.
                        holder.promoView.setTextColor(holder.promoTextColors);
                    }
                }
            }
            holder.titleView.setText(offerName);
            // The view is made visible and then hidden again, so the description text is set but
            // never left visible.
            if (!TextUtils.isEmpty(offer.optString("offerdesc"))) {
                holder.descView.setVisibility(View.VISIBLE);
                holder.descView.setText(offer.optString("offerdesc"));
                holder.descView.setVisibility(View.GONE);
            } else {
                holder.descView.setVisibility(View.GONE);
            }
            bindOffer(holder, position, offer);
            // Compact screens use 8sp button text, or 6sp when the activity language is "2"; the
            // know-more button keeps its size.
            if (isCompact) {
                if ("2".equalsIgnoreCase(activity.getLanguage())) {
                    holder.buyButton.setTextSize(6f);
                    holder.giftButton.setTextSize(6f);
                    holder.clickButton.setTextSize(6f);
                    holder.subscribeButton.setTextSize(6f);
                } else {
                    holder.buyButton.setTextSize(8f);
                    holder.giftButton.setTextSize(8f);
                    holder.clickButton.setTextSize(8f);
                    holder.subscribeButton.setTextSize(8f);
                }
            }
            // The listener is replaced on every bind and reads the row from the tag. It stores the
            // new flag in the offer JSON and redraws every row, so applyButtonState can re-hide
            // the gift button.
            holder.autoRenewCheck.setOnCheckedChangeListener((buttonView, isChecked) -> {
                try {
                    int row = (int) buttonView.getTag();
                    offers.getJSONObject(row).put("isautorenewalselected", isChecked);
                    notifyDataSetChanged();
                } catch (Exception e) {
                    AppLogger.logException(e);
                }
            });
            // Gifting needs "bgifting" equal to "true" and a "giftpackid" that is present,
            // non-blank and not the literal "null"; applyButtonState may still hide the button
            // afterwards.
            if (offer.optString("bgifting").equalsIgnoreCase("true")
                    && offer.has("giftpackid") && !offer.optString("giftpackid").equalsIgnoreCase("null")
                    && !offer.optString("giftpackid").trim().isEmpty()) {
                holder.giftButton.setVisibility(View.VISIBLE);
            }
            String buttonType = offer.optString("buttontype");
            // Gray backgrounds are reapplied on every bind, so only the button chosen in
            // applyButtonState ends up with the primary background.
            holder.knowMoreButton.setBackground(ContextCompat.getDrawable(activity, R.drawable.curve_button_gray));
            holder.giftButton.setBackground(ContextCompat.getDrawable(activity, R.drawable.curve_button_gray));
            holder.clickButton.setBackground(ContextCompat.getDrawable(activity, R.drawable.curve_button_gray));
            holder.subscribeButton.setBackground(ContextCompat.getDrawable(activity, R.drawable.curve_button_gray));
            applyButtonState(holder, offer, buttonType);
            // The points line shows only when getPoints finds an entry for this customer; an empty
            // array or no match hides it.
            final JSONArray vippointsArray = offer.optJSONArray("vippoints");
            if (vippointsArray != null && vippointsArray.length() > 0) {
                final String points = getPoints(vippointsArray);
                if (!TextUtils.isEmpty(points)) {
                    holder.vipLayout.setVisibility(View.VISIBLE);
                    holder.vipPointsView.setText(activity.getString(R.string.earn_points, points));
                    AppUtils.setTierImage(activity, holder.vipIcon);
                } else {
                    holder.vipLayout.setVisibility(View.GONE);
                }

            } else {
                holder.vipLayout.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public OfferListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                          int viewType) {
        View view;
        // Both layouts must contain the same ids, because the code below and the ViewHolder look
        // them up by id regardless of layout.
        if (useAltLayout) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.simple_list_item2, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.simple_list_item, parent, false);
        }
        // The shared listener is attached once per inflated view, so setClickListener must come
        // before rows are created; buttons are told apart by id and by their position tag.
        view.findViewById(R.id.button2).setOnClickListener(clickListener);
        view.findViewById(R.id.button4).setOnClickListener(clickListener);
        view.findViewById(R.id.button1).setOnClickListener(clickListener);
        view.findViewById(R.id.button5).setOnClickListener(clickListener);
        view.findViewById(R.id.button6).setOnClickListener(clickListener);
        ((TextView) view.findViewById(R.id.validity)).setTypeface(TypefaceCache.getInstance(activity).getRegularFontForLanguage());
        ((TextView) view.findViewById(R.id.desc)).setTypeface(TypefaceCache.getInstance(activity).getRegularFontForLanguage());
        return new ViewHolder(view);
    }

    /**
     * Does not notify the RecyclerView, and a null array makes getItemCount throw.
     */
    public void setOffers(JSONArray offers) {
        this.offers = offers;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onBindViewHolder(OfferListAdapter.ViewHolder holder, int position) {
        bindItem(holder, position);
    }

    /**
     * Button ids map as: button1 click, button2 buy, button3 secondary, button4 gift, button5
     * know-more, button6 subscribe.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView titleView;
        private final TextView promoView;
        private final ColorStateList promoTextColors;
        private final TextView descView;
        private final TextView buyButton;
        private final TextView secondaryButton;
        private final TextView giftButton;
        private final TextView clickButton;
        private final TextView knowMoreButton;
        private final TextView subscribeButton;
        private final TextView validityView;
        private final CheckBox autoRenewCheck;
        private final TextView renewalBadge;
        private final TextView vipPointsView;
        private final LinearLayout vipLayout;
        private final ImageView vipIcon;

        public ViewHolder(View view) {
            super(view);

            titleView = view.findViewById(R.id.title);
            promoView = view.findViewById(R.id.promo);
            // Keeps the layout's original promo text colors so bindItem can restore them on
            // recycled rows.
            promoTextColors = promoView != null ? promoView.getTextColors() : null;
            descView = view.findViewById(R.id.desc);
            buyButton = view.findViewById(R.id.button2);
            secondaryButton = view.findViewById(R.id.button3);
            vipPointsView = view.findViewById(R.id.vipPointsView);
            vipLayout = view.findViewById(R.id.vipLayout);
            giftButton = view.findViewById(R.id.button4);
            clickButton = view.findViewById(R.id.button1);
            knowMoreButton = view.findViewById(R.id.button5);
            subscribeButton = view.findViewById(R.id.button6);
            autoRenewCheck = view.findViewById(R.id.autorenewOffer);
            renewalBadge = view.findViewById(R.id.renewalbadge);
            validityView = view.findViewById(R.id.validity);
            vipIcon = view.findViewById(R.id.imageView9);

        }
    }
}
