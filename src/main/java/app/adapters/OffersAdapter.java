/*
 * Shows a list of offers, held as a JSON array, in a RecyclerView with one inflated row per offer.
 * onCreateViewHolder inflates the row, attaches the shared click listener to the four action
 * buttons and caches the views in OfferViewHolder. onBindViewHolder hands each row to bindOffer,
 * which fills the badge, title, description, validity, action buttons and tier points.
 * bindValidity must run before applyButtonState because it hides every button and tags it with the
 * row position, and applyButtonState then shows the buttons the offer asks for. The auto-renew
 * checkbox writes its state back into the shared offers array.
 */
package app.adapters;

import app.core.SecurePrefs;
import app.core.TypefaceCache;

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

import androidx.core.text.HtmlCompat;
import org.json.JSONArray;
import org.json.JSONObject;

import androidx.core.content.ContextCompat;
public class OffersAdapter extends RecyclerView.Adapter
{
    private final Pelnora pelnora;
    /**
     * Template read once from string resources; bindValidity replaces "(val)" in it with each
     * offer's validity.
     */
    private final String validityFormat;
    private final boolean vipEnabled;
    /**
     * Read once at construction under "customer_id" and matched against each entry's "tierid" in
     * findTierPoints, so later changes to the stored value are not seen by this adapter.
     */
    private final String customerTierId;
    /**
     * When true, every row gets the point-redemption buy styling and no badge, whatever the
     * offer's own "ismptoffer" flag says.
     */
    private final boolean mptMode;
    boolean visibleMode;

    /**
     * Starts empty, so getItemCount returns 0 until setOffers is called; the checkbox listener
     * changes objects inside this array in place.
     */
    private JSONArray offers = new JSONArray();
    /**
     * Attached to the buttons only in onCreateViewHolder, so rows inflated before setClickListener
     * keep the listener set at that time, or none.
     */
    private View.OnClickListener clickListener;

    public OffersAdapter(Pelnora pelnora, boolean visibleMode, boolean mptMode)
    {
        this.pelnora = pelnora;
        validityFormat = pelnora.getString(R.string.validity);
        // Taken from isSmallScreen; when true, bindOffer shrinks the text of the action buttons.
        vipEnabled = pelnora.isSmallScreen();
        customerTierId = SecurePrefs.getInstance(pelnora).getString("customer_id");
        this.mptMode = mptMode;
        this.visibleMode = visibleMode;
    }

    /**
     * Shows the one button whose type matches buttonType, ignoring case and accepting "knowmore"
     * or "know more", and gives it the primary background. The offer's "buy", "renewal" and point
     * flags then override the buy button in order, so later checks win. Example: buttontype
     * "click", buy "false", renewal "true" shows the click button; buy becomes INVISIBLE, then
     * VISIBLE again in the renewal block; the last block swaps the checkbox for renewalLabel.
     */
    private void applyButtonState(OfferViewHolder holder, JSONObject offer, String buttonType)
    {
        if (buttonType.equalsIgnoreCase("buy")) {
            holder.buyButton.setVisibility(View.VISIBLE);
            holder.buyButton.setBackground(ContextCompat.getDrawable(pelnora, R.drawable.selector_primary_button));
        } else if (buttonType.equalsIgnoreCase("click")) {
            holder.clickButton.setVisibility(View.VISIBLE);
            holder.clickButton.setBackground(ContextCompat.getDrawable(pelnora, R.drawable.selector_primary_button));
        } else if (buttonType.equalsIgnoreCase("knowmore") || buttonType.equalsIgnoreCase("know more")) {
            holder.knowMoreButton.setVisibility(View.VISIBLE);
            holder.knowMoreButton.setBackground(ContextCompat.getDrawable(pelnora, R.drawable.selector_primary_button));
        } else if (buttonType.equalsIgnoreCase("subscribe")) {
            holder.subscribeButton.setVisibility(View.VISIBLE);
            holder.subscribeButton.setBackground(ContextCompat.getDrawable(pelnora, R.drawable.selector_primary_button));
        }

        // INVISIBLE keeps the button's space in the layout, unlike GONE.
        if (offer.optString("buy").equalsIgnoreCase("false")) {
            holder.buyButton.setVisibility(View.INVISIBLE);
        } else if (offer.optString("buy").equalsIgnoreCase("true")) {
            holder.buyButton.setVisibility(View.VISIBLE);
        }

        // A renewable offer shows the checkbox and forces the buy button on, even if "buy" was
        // "false" just above.
        if (offer.optString("renewal").equalsIgnoreCase("true")) {
            holder.autoRenewCheck.setVisibility(View.VISIBLE);
            holder.renewalLabel.setVisibility(View.GONE);
            holder.buyButton.setVisibility(View.VISIBLE);
        }

        // Point offers get a leading icon, and default text only if the button has no text; the
        // buy label is hidden and the button is raised above sibling views.
        if (mptMode || "true".equalsIgnoreCase(offer.optString("ismptoffer"))) {
            holder.buyButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.pinkpoint, 0, 0, 0);
            holder.buyButton.setVisibility(View.VISIBLE);
            holder.mptLabel.setVisibility(View.GONE);
            if (android.text.TextUtils.isEmpty(holder.buyButton.getText())) {
                holder.buyButton.setText(pelnora.getString(R.string.redeem_points));
            }
            holder.buyLabel.setVisibility(View.INVISIBLE);
            holder.buyButton.bringToFront();
        } else {
            // Clears any icon that a recycled row kept from an earlier point offer.
            holder.buyButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        // Runs last so that a renewable offer that can't be bought shows the renewal label instead
        // of the checkbox, undoing the renewal block above.
        if (offer.optString("buy").equalsIgnoreCase("false") && offer.optString("renewal").equalsIgnoreCase("true")) {
            holder.autoRenewCheck.setVisibility(View.GONE);
            holder.renewalLabel.setVisibility(View.VISIBLE);
            holder.buyButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Resets a recycled holder's buttons and tags each button and the checkbox with the adapter
     * position, which click handlers and the checkbox listener read to find the offer. HtmlCompat
     * parses the filled template with flag 0 (legacy mode). Example: template "Valid for (val)"
     * with validity "30 days" gives "Valid for 30 days"; a missing validity inserts "".
     */
    private void bindValidity(OfferViewHolder holder, int position, JSONObject offer)
    {
        holder.validity.setVisibility(View.VISIBLE);
        SpannableString sb = new SpannableString(HtmlCompat.fromHtml(validityFormat.replace("(val)", offer.optString("validity")), 0));
        holder.validity.setText(sb);
        holder.buyButton.setTag(position);
        holder.clickButton.setTag(position);
        holder.knowMoreButton.setTag(position);
        holder.subscribeButton.setTag(position);
        holder.clickButton.setVisibility(View.GONE);
        holder.knowMoreButton.setVisibility(View.GONE);
        holder.buyButton.setVisibility(View.GONE);
        holder.subscribeButton.setVisibility(View.GONE);
        holder.autoRenewCheck.setVisibility(View.GONE);
        holder.renewalLabel.setVisibility(View.GONE);
        holder.autoRenewCheck.setTag(position);
        // Restores the saved choice from the offer's JSON, defaulting to unchecked.
        holder.autoRenewCheck.setChecked(offer.optBoolean("isautorenewalselected", false));
    }

    /**
     * Returns the live array, including checkbox choices written by the listener, not a copy.
     */
    public JSONArray getOffers()
    {
        return offers;
    }

    /**
     * Scans in order and returns the "points" string of the first entry whose "tierid" equals the
     * stored customer id, ignoring case. A null array, non-object entries or no match all give "".
     */
    public String findTierPoints(JSONArray tierPoints)
    {
        if (tierPoints == null) return "";
        for (int i = 0; i < tierPoints.length(); i++) {
            JSONObject point = tierPoints.optJSONObject(i);
            if (point != null && customerTierId.equalsIgnoreCase(point.optString("tierid"))) {
                return point.optString("points");
            }
        }
        return "";
    }

    @Override
    public int getItemCount()
    {
        return offers.length();
    }

    @Override
    public long getItemId(int position)
    {
        // Ids follow the position, not the offer, and start at 1: position 0 gives 1.
        return position + 1L;
    }

    /**
     * Any exception, from JSON access or colour parsing, is logged and the remaining steps for
     * that row are skipped.
     */
    public void bindOffer(OfferViewHolder holder, int position)
    {
        try {
            JSONObject offer = offers.getJSONObject(position);
            String offerName = offer.optString("offername").trim();

            JSONObject badge = offer.optJSONObject("badge");
            // The badge is hidden in mpt mode, or when the badge object is absent or its promotext
            // is empty or the literal text "null".
            if (mptMode || badge == null || TextUtils.isEmpty(badge.optString("promotext")) || "null".equalsIgnoreCase(badge.optString("promotext"))) {
                if (holder.badge != null) {
                    holder.badge.setVisibility(View.GONE);
                    holder.badge.bringToFront();
                }
            } else {
                if (holder.badge != null) {
                    holder.badge.setVisibility(View.VISIBLE);
                    holder.badge.setText(badge.optString("promotext"));
                    String promoColor = badge.optString("promocolor");
                    String promoBgColor = badge.optString("promobgcolor");
                    if (!TextUtils.isEmpty(promoBgColor)) {
                        // mutate() keeps the tint from changing a drawable shared with other rows;
                        // Color.parseColor throws on a malformed colour, which ends binding
                        // through the catch below.
                        holder.badge.getBackground().mutate().setTint(Color.parseColor(promoBgColor));
                    }
                    if (!TextUtils.isEmpty(promoColor)) {
                        holder.badge.setTextColor(Color.parseColor(promoColor));
                    }
                }
            }

            holder.title.setText(offerName);

            if (!TextUtils.isEmpty(offer.optString("offerdesc"))) {
                holder.description.setVisibility(View.VISIBLE);
                holder.description.setText(offer.optString("offerdesc"));
            } else {
                holder.description.setVisibility(View.GONE);
            }

            bindValidity(holder, position, offer);

            // Button text size is set in sp: 6 when the language code is "2", 8 otherwise.
            if (vipEnabled) {
                if ("2".equalsIgnoreCase(pelnora.getLanguage())) {
                    holder.buyButton.setTextSize(6f);
                    holder.clickButton.setTextSize(6f);
                    holder.subscribeButton.setTextSize(6f);
                } else {
                    holder.buyButton.setTextSize(8f);
                    holder.clickButton.setTextSize(8f);
                    holder.subscribeButton.setTextSize(8f);
                }
            }

            // Keeps the auto-renewal choice in the offer's JSON, found by the checkbox's position tag
            holder.autoRenewCheck.setOnCheckedChangeListener((buttonView, isChecked) -> {
                try {
                    // Reads the position from the tag instead of capturing it, because the holder
                    // may have been rebound to another row; notifyDataSetChanged then rebinds
                    // every row.
                    int pos = (int) buttonView.getTag();
                    offers.getJSONObject(pos).put("isautorenewalselected", isChecked);
                    notifyDataSetChanged();
                } catch (Exception e) {
                    AppLogger.logException(e);
                }
            });

            String buttonType = offer.optString("buttontype");
            // Every bind resets these three buttons to the secondary style, and applyButtonState
            // upgrades the chosen one.
            holder.knowMoreButton.setBackground(ContextCompat.getDrawable(pelnora, R.drawable.selector_secondary_button));
            holder.clickButton.setBackground(ContextCompat.getDrawable(pelnora, R.drawable.selector_secondary_button));
            holder.subscribeButton.setBackground(ContextCompat.getDrawable(pelnora, R.drawable.selector_secondary_button));

            applyButtonState(holder, offer, buttonType);

            // The tier row shows only when the operator check passes and a matching tier entry has
            // non-empty points.
            if (!AppUtils.isPelnoraOperator(pelnora)) {
                holder.vipLayout.setVisibility(View.GONE);
            } else {
                JSONArray vipPoints = offer.optJSONArray("vippoints");
                if (vipPoints != null && vipPoints.length() > 0) {
                    String points = findTierPoints(vipPoints);
                    if (!TextUtils.isEmpty(points)) {
                        holder.vipLayout.setVisibility(View.VISIBLE);
                        holder.vipPoints.setText(pelnora.getString(R.string.tier_wise_points, points));
                        AppUtils.setTierImage(pelnora, holder.vipIcon);
                    } else {
                        holder.vipLayout.setVisibility(View.GONE);
                    }
                } else {
                    holder.vipLayout.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public OfferViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_offer, parent, false);
        // The listener is read now, at inflation, so later setClickListener calls do not reach
        // rows that already exist.
        view.findViewById(R.id.buyButton).setOnClickListener(clickListener);
        view.findViewById(R.id.clickButton).setOnClickListener(clickListener);
        view.findViewById(R.id.knowMoreButton).setOnClickListener(clickListener);
        view.findViewById(R.id.subscribeButton).setOnClickListener(clickListener);
        ((TextView) view.findViewById(R.id.validity)).setTypeface(TypefaceCache.getInstance(pelnora).getRegularFontForLanguage());
        ((TextView) view.findViewById(R.id.description)).setTypeface(TypefaceCache.getInstance(pelnora).getRegularFontForLanguage());
        return new OfferViewHolder(view);
    }

    public void setOffers(JSONArray offers)
    {
        // Replaces the array without notifying the RecyclerView, so the list does not refresh
        // until a notify method is called.
        this.offers = offers;
    }

    public void setClickListener(View.OnClickListener clickListener)
    {
        this.clickListener = clickListener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // The cast holds because onCreateViewHolder only creates OfferViewHolder instances.
        bindOffer((OfferViewHolder) holder, position);
    }

    /**
     * Caches the row's views once per inflation; bindOffer checks badge for null before using it.
     */
    public static class OfferViewHolder extends RecyclerView.ViewHolder
    {
        private final TextView title;
        private final TextView badge;
        private final TextView description;
        private final TextView buyButton;
        private final TextView buyLabel;
        private final TextView mptLabel;
        private final TextView clickButton;
        private final TextView knowMoreButton;
        private final TextView subscribeButton;
        private final CheckBox autoRenewCheck;
        private final TextView renewalLabel;
        private final TextView validity;
        private final TextView vipPoints;
        private final LinearLayout vipLayout;
        private final ImageView vipIcon;

        public OfferViewHolder(final View view)
        {
            super(view);
            title = view.findViewById(R.id.title);
            badge = view.findViewById(R.id.offerBadge);
            description = view.findViewById(R.id.description);
            buyButton = view.findViewById(R.id.buyButton);
            buyLabel = view.findViewById(R.id.buyLabel);
            mptLabel = view.findViewById(R.id.mptLabel);
            clickButton = view.findViewById(R.id.clickButton);
            knowMoreButton = view.findViewById(R.id.knowMoreButton);
            subscribeButton = view.findViewById(R.id.subscribeButton);
            autoRenewCheck = view.findViewById(R.id.autoRenewCheck);
            renewalLabel = view.findViewById(R.id.renewalLabel);
            validity = view.findViewById(R.id.validity);
            vipPoints = view.findViewById(R.id.vipPoints);
            vipLayout = view.findViewById(R.id.vipLayout);
            vipIcon = view.findViewById(R.id.vipIcon);
        }
    }
}
