/*
 * Builds the pages of an endless ViewPager, one card per customer tier taken from a JSON array and
 * repeated in a cycle. bindTierPage fills each page in a fixed order: labels, then the customer
 * header, whose returned tier id drives the colors, logo and footer message. It then adds the
 * special benefits list, the transaction points table and finally the short link cards, which are
 * added only after the scroll area has been measured. setTiers and setOnTierClickListener supply
 * the data and one click listener, shared by the footer link and every short link card.
 */
package app.adapters;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.viewpager.widget.PagerAdapter;

import app.databinding.VipDetailsBinding;

import app.core.AppStringsManager;
import app.core.SecurePrefs;
import app.core.TypefaceCache;

import com.facebook.FacebookSdk;
import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.controls.CustomTextView;
import com.pelnora.selfcare.rfgaemtns.vipnew.BenefitsFragment;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.ImageLoader;

import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import androidx.core.content.ContextCompat;
public class TierPagerAdapter extends PagerAdapter implements BenefitsFragment.PositionProvider {

    /**
     * The activity serves as the context for inflating and image loading, and as the source of
     * getVipData, the language and screen scaling.
     */
    private final Pelnora activity;
    private JSONArray tiers = new JSONArray();
    private View.OnClickListener clickListener = null;
    /**
     * The color is resolved once in the constructor and applied to the transaction points header
     * texts.
     */
    private final int primaryColor;

    public TierPagerAdapter(Pelnora activity){
        this.activity = activity;
        primaryColor = ContextCompat.getColor(activity, R.color.primaryColor);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The page is inflated with no parent, from the application context held by FacebookSdk;
        // requireNonNull fails fast, outside the try, if no inflater is returned.
        LayoutInflater inflater =
                (LayoutInflater) FacebookSdk.getApplicationContext().
                        getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Objects.requireNonNull(inflater);
        VipDetailsBinding fbox = DataBindingUtil.inflate(inflater, R.layout.benefits_item, null, false);
        try{
            bindTierPage(position, fbox);
            // bindTierPage catches its own failures, so the page is added even when binding
            // stopped part way.
            container.addView(fbox.getRoot());
        }catch (Exception e){
            AppLogger.logException(e);
        }

        return fbox.getRoot();
    }

    private void bindTierPage(int position, final VipDetailsBinding holder) {
        try{
            // Positions run far past the tier count because getCount is Integer.MAX_VALUE, and the
            // remainder folds them back, so with 3 tiers position 7 shows tier 1. With no tiers
            // the remainder divides by zero, the catch logs it and the page stays unfilled.
            final int pos = position % tiers.length();

            JSONObject tier = tiers.getJSONObject(pos);

            holder.labelText.setText(tier.optString("customer_tier"));
            holder.noteText.setText(tier.optString("headertitle"));

            // The id returned here is the tier's customer_id, which the color and message steps
            // compare against.
            String tierValue = bindCustomerHeader(holder, tier);
            applyTierColors(holder, tierValue);
            bindTierMessages(holder, tier, tierValue);
            bindSpecialBenefits(holder, tier);
            // bindSpecialBenefits and bindTransPoints throw JSONException for missing header keys,
            // which skips every remaining step, short links included.
            bindTransPoints(holder, tier);

            final JSONArray shortLinks = tier.optJSONArray("shortlinks");

            // Card widths depend on the scroll area's measured width, which is zero until the
            // first layout pass, so the cards are built in a layout listener.
            holder.scrollArea.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {

                            // The listener removes itself first, so later layout passes do not
                            // append the cards again.
                            holder.scrollArea.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                            int width = holder.scrollArea.getMeasuredWidth();

                            int size;
                            if (width != 0) {
                                // Four cards share the width: a 1080 px scroll area gives 270 px
                                // per card.
                                size = (width / 4);
                            } else {
                                size = 0;
                            }


                            // A missing shortlinks array adds no cards.
                            for (int i = 0; shortLinks != null && i < shortLinks.length(); i++) {
                                View view   = View.inflate(activity, R.layout.fav_card_item, null);

                                LinearLayout card = view.findViewById(R.id.imagebox);

                                card.setOnClickListener(clickListener);
                                // The tag carries the link's JSON object to the shared click
                                // listener.
                                card.setTag(shortLinks.optJSONObject(i));

                                JSONObject shortLinkObj = shortLinks.optJSONObject(i);

                                TextView cardTitle = view.findViewById(R.id.textSubTitle);

                                cardTitle.setText(shortLinkObj.optString("title"));

                                ImageView thumbnail = (ImageView) view.findViewById(R.id.thumbnail);

                                ImageLoader.loadImageWithError(activity, shortLinkObj.optString("imageicon"), thumbnail, R.drawable.bg_package_square);

                                if(size!=0){
                                    try{
                                        // Fixed widths apply only with at least four links, and
                                        // fewer links keep the card layout's own size. A failure
                                        // here is logged per card, and the card is still added.
                                        if(shortLinks.length()>=4){
                                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new LinearLayout.LayoutParams(size, ViewGroup.LayoutParams.WRAP_CONTENT));

                                            card.setLayoutParams(params);
                                            int pad = (int) activity.getResources().getDimension(R.dimen.horizontal_pading);

                                            card.setPadding(pad, 0, pad, 0);

                                        }
                                    }catch (Exception e){
                                        AppLogger.logException(e);
                                    }
                                }
                                holder.rowFour.addView(view);
                            }

                        }
                    }
            );

        }catch (Exception e){
            AppLogger.logException(e);
        }

    }

    @Override
    public int position() {
        // Reports the tier count through the provider interface, or 0 for a null array.
        return (tiers != null ? tiers.length() : 0);
    }

    // Effectively endless paging; positions wrap around the tier list
    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        try{
            container.removeView((View) object);
        }catch (Exception e){
            AppLogger.logException(e);
        }
    }

    public void setTiers(JSONArray tiers) {
        // Pages already built keep their old content, since getItemPosition keeps its default of
        // treating pages as unchanged.
        this.tiers = tiers;
    }

    public void setOnTierClickListener(View.OnClickListener clickListener){
        this.clickListener = clickListener;
    }

    private String bindCustomerHeader(final VipDetailsBinding holder, final JSONObject tier){
        final String tierId = tier.optString("customer_id");

        // A tier whose customer_id matches the one in getVipData counts as the customer's own tier
        // and shows available points, the title and the earned points text. Any other tier shows
        // only the points it needs, with those two views hidden.
        if (tierId.equalsIgnoreCase(activity.getVipData().optString("customer_id"))) {
            holder.dateText.setText(AppStringsManager.getInstance().getFormattedString(activity, "availablepoints", R.string.str_available_points, SecurePrefs.getInstance(activity).getString("current_om_points")));
            holder.typeText.setText(tier.optString("title"));
            // !TOTAL_POINTS! is replaced with total_points from SecurePrefs, so "You have
            // !TOTAL_POINTS! points" with 1200 stored becomes "You have 1200 points".
            holder.codeText.setText(tier.optString("earned_points").replace("!TOTAL_POINTS!", SecurePrefs.getInstance(activity).getString("total_points")));
            holder.codeText.setVisibility(View.VISIBLE);
            holder.typeText.setVisibility(View.VISIBLE);


        } else {

            holder.dateText.setText(activity.getString(R.string.str_eligible_points, tier.optString("tier_points")));
            holder.typeText.setVisibility(View.GONE);
            holder.codeText.setVisibility(View.GONE);


        }

        return tierId;
    }

    private void applyTierColors(final VipDetailsBinding holder, final String tierId){
        // The bordered row's height is fixed at 488 before scaling.
        holder.rowTwo.getLayoutParams().height = activity.scaleToScreen(488);

        int color;

        // mutate gives this page its own copy of the background state, so recoloring here does not
        // change other pages built from the same drawable.
        GradientDrawable border = (GradientDrawable) holder.rowTwo.getBackground().mutate();
        GradientDrawable bg     = (GradientDrawable) holder.rowOne.getBackground().mutate();

        // Ids 2 and 3 each get their own color and logo, while 4 and 5 share a color but differ in
        // logo. Any other id, the empty string included, falls back to the tier_1 color and logo.
        if (tierId.equalsIgnoreCase("2")) {
            color = ContextCompat.getColor(activity, R.color.tier_2);

            holder.logoImage.setImageResource(R.drawable.ic_tier_silver_en);
        } else if (tierId.equalsIgnoreCase("3")) {
            color = ContextCompat.getColor(activity, R.color.tier_3);

            holder.logoImage.setImageResource(R.drawable.ic_tier_gold_en);
        } else if (tierId.equalsIgnoreCase("4") || tierId.equalsIgnoreCase("5")) {
            color = ContextCompat.getColor(activity, R.color.tier_4_5);

            if (tierId.equalsIgnoreCase("5")) {
                holder.logoImage.setImageResource(R.drawable.ic_tier_elite_platinum_en);

            } else {
                holder.logoImage.setImageResource(R.drawable.ic_tier_platinum_en);
            }
        } else {
            color = ContextCompat.getColor(activity, R.color.tier_1);

            holder.logoImage.setImageResource(R.drawable.ic_tier_red_en);
        }

        // The same color draws a 4 px border around rowTwo and fills rowOne.
        border.setStroke(4, color);
        bg.setColor(color);

        holder.rowTwo.setBackground(border);
        holder.rowOne.setBackground(bg);
    }

    private void bindTierMessages(final VipDetailsBinding holder, final JSONObject tier, final String tierId){
        // The footer has three states: with no tier_messages array it is invisible but still takes
        // space, and an empty array or another customer's tier removes it. Otherwise the first
        // message fills it.
        final JSONArray tierMessages = tier.optJSONArray("tier_messages");
        try {
            if (tierMessages != null) {
                // Here tierId is compared with customer_id from SecurePrefs, while the header
                // compares against getVipData.
                if (tierMessages.length() > 0 && SecurePrefs.getInstance(activity).getString("customer_id").equalsIgnoreCase(tierId)) {
                    holder.footerBar.setVisibility(View.VISIBLE);
                    holder.valueText.setOnClickListener(clickListener);
                    holder.valueText.setText(activity.getString(R.string.str_show_more, tierMessages.getJSONObject(0).optString("btntext"), " >"));
                    // The tag holds the message url for the shared click listener to read.
                    holder.valueText.setTag(tierMessages.getJSONObject(0).optString("url"));

                    String pointsToNextTier = Objects.requireNonNull(activity.getVipData()).optString("points_to_next_tier");
                    // !POINTS_TO_NEXT_TIER! is replaced with the value from getVipData, so "Earn
                    // !POINTS_TO_NEXT_TIER! more" with 500 becomes "Earn 500 more".
                    String message = tierMessages.getJSONObject(0).optString("message").replace("!POINTS_TO_NEXT_TIER!", pointsToNextTier);
                    holder.statusText.setText(message);
                } else {
                    holder.footerBar.setVisibility(View.GONE);
                }
            } else {
                holder.footerBar.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    private void bindSpecialBenefits(final VipDetailsBinding holder, final JSONObject tier) throws JSONException{
        JSONObject specialBenefits = tier.optJSONObject("specialbenefits");
        // A missing specialbenefits object, a missing list or an empty list each hide both the
        // block and its rows.
        if (specialBenefits != null) {
            JSONArray benefits = specialBenefits.optJSONArray("special_benefits");

            if (benefits != null) {
                if (benefits.length() != 0) {
                    holder.detailsBlock.setVisibility(View.VISIBLE);
                    holder.rowFive.setVisibility(View.VISIBLE);

                    holder.priceText.setText(specialBenefits.getString("headerTitle"));
                    holder.nameText.setText(specialBenefits.getString("headerTitleValue"));

                    for (int j = 0; j < benefits.length(); j++) {
                        View       view  = View.inflate(activity, R.layout.kv_view2, null);
                        CustomTextView key   = view.findViewById(R.id.benefitName);
                        CustomTextView value = view.findViewById(R.id.benefitValue);

                        JSONObject benefit = benefits.getJSONObject(j);

                        if (benefit != null) {
                            key.setText(benefit.getString("benefit_name"));
                            value.setText(benefit.getString("benefit_value"));
                            holder.rowFive.addView(view);
                        }

                        // Dividers go only between rows, so three benefits give row, divider, row,
                        // divider, row.
                        if (j != benefits.length() - 1) {
                            View divider = View.inflate(activity, R.layout.divider, null);
                            holder.rowFive.addView(divider);
                        }
                    }
                } else {
                    holder.rowFive.setVisibility(View.GONE);
                    holder.detailsBlock.setVisibility(View.GONE);
                }
            } else {
                holder.detailsBlock.setVisibility(View.GONE);
                holder.rowFive.setVisibility(View.GONE);
            }
        } else {
            holder.rowFive.setVisibility(View.GONE);
            holder.detailsBlock.setVisibility(View.GONE);
        }

    }

    private void bindTransPoints(final VipDetailsBinding holder, final JSONObject tier) throws JSONException{
        JSONObject transPoints = tier.optJSONObject("transpoints");

        if (transPoints != null) {

            // getString makes all three header keys required; a missing one throws out of the page
            // bind before any rows are added.
            holder.includedItem.primaryText.setText(transPoints.getString("headerTitleValue1"));
            holder.includedItem.primaryText.setTextColor(primaryColor);
            holder.includedItem.secondaryText.setText(transPoints.getString("headerTitleValue2"));
            holder.includedItem.secondaryText.setTextColor(primaryColor);

            holder.includedItem.tertiaryText.setVisibility(View.VISIBLE);
            holder.includedItem.tertiaryText.setText(transPoints.getString("headerTitle"));
            holder.includedItem.tertiaryText.setTextColor(primaryColor);

            holder.includedItem.secondaryText.setTypeface(TypefaceCache.getInstance(activity).getRegularFontForLanguage());

            JSONArray transPointsArray = transPoints.optJSONArray("trans_points");
            // Each group adds one row per entry in its values array, and only the first row shows
            // the group title.
            for (int j = 0; transPointsArray != null && j < transPointsArray.length(); j++) {
                JSONObject transObj = transPointsArray.optJSONObject(j);

                String     title   = transObj.optString("title");
                JSONArray  values  = transObj.optJSONArray("values");
                if (values != null) {
                    for (int k = 0; k < values.length(); k++) {
                        View   valueRow    = View.inflate(activity, R.layout.kv_view3, null);

                        // Later rows use INVISIBLE rather than GONE, so the title still takes its
                        // space in those rows.
                        if (k == 0) {
                            bindPointsValue(j, title, valueRow);
                        } else {
                            (valueRow.findViewById(R.id.textSubTitle)).setVisibility(View.INVISIBLE);
                        }
                        TextView key   = valueRow.findViewById(R.id.textAmount);
                        TextView value = valueRow.findViewById(R.id.textPoints);
                        key.setText(values.optJSONObject(k).optString("amount"));
                        value.setText(values.optJSONObject(k).optString("points"));
                        holder.rowThree.addView(valueRow);
                    }
                }
                // Dividers separate groups, not the rows within one group.
                if (j != transPointsArray.length() - 1) {
                    View divider = View.inflate(activity, R.layout.divider, null);
                    holder.rowThree.addView(divider);
                }
            }
        }
    }

    /**
     * This is called only for the first row of each group, and index is the group number.
     */
    private void bindPointsValue(int index, String title, View v){
        (v.findViewById(R.id.textSubTitle)).setVisibility(View.VISIBLE);
        // For language "2" the second row's title is split after its first word
        if (index == 1 && "2".equalsIgnoreCase(activity.getLanguage())) {
            // An empty title in this branch leaves the row's title text as the layout set it.
            if (!TextUtils.isEmpty(title)) {
                // The split is at the first space only, so "Top up bonus" becomes "Top" and "up
                // bonus" on the next line; a title without spaces is shown unchanged.
                int    idx   = title.indexOf(" ");
                String splitTitle = title;
                if (idx != -1) {
                    splitTitle = title.substring(0, idx) + "\n";
                    splitTitle = splitTitle + title.substring(idx).trim();
                }
                TextView textSubTitle = v.findViewById(R.id.textSubTitle);
                textSubTitle.setText(splitTitle);
            }
        } else {
            TextView textSubTitle = v.findViewById(R.id.textSubTitle);
            textSubTitle.setText(title);
        }
    }


}
