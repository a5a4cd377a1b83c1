/*
 * Renders a JSON array of promotion entries in a RecyclerView, where one adapter-wide view type
 * picks both the row layout and the binder that fills it. The type is set in the constructor or by
 * setViewType. onCreateViewHolder inflates either a real template or a shimmer layout, depending
 * on placeholderMode. onBindViewHolder routes each row to a bind method. The bind method reads
 * keys from the JSONObject at that position, sizes views from itemWidth, itemHeight, layoutMode
 * and screen-scaled constants, and tags clickable views with the item for the shared click
 * listener. The setters must run before rows are bound, because binders read those fields at bind
 * time. Exceptions are logged through AppLogger rather than thrown, so a failing row keeps
 * whatever it showed before.
 */
package app.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.text.HtmlCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnora.selfcare.BaseActivity;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.controls.CustomTextView;
import com.pelnora.selfcare.controls.templates.CircleCarosal;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;
import com.pelnora.selfcare.utils.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.timers.OfferCountdownTimer;

/**
 * getItemViewType returns the same value for every position, so every row in one adapter shares
 * one layout and one binder. The holder class carries the views of every template, and only those
 * present in the inflated layout are non-null.
 */
public class PromoAdapter3 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * context and activity are set to the same object in the constructor. Binders use either one
     * for resources, image loading and screen scaling.
     */
    private final AppCompatActivity context;
    private final Activity activity;
    /**
     * Starts as an empty array so counting and binding work before setItems. clear() sets it to
     * null, and getItemCount treats null as zero rows, or four rows in placeholder mode.
     */
    private JSONArray items = new JSONArray();
    private int viewType;
    /**
     * Read by bindTypedItem, bindOfferCard and bindPointsOfferCard. Mode 2 shows the overlay offer
     * card with fixed sizes. Mode 3 uses a compact 107x150 cell with a bottom margin and a top
     * margin on the card title. Any other value falls through to per-type sizing.
     */
    private int layoutMode;
    /**
     * Shared by every clickable view the binders touch. The handler gets the clicked view, whose
     * tag the binder has set to the item's JSONObject.
     */
    private View.OnClickListener itemClickListener = null;

    /**
     * Invoked directly by the More/Less tile's click handler in bindMoreLessItem, so it must be
     * set before such a tile can be tapped.
     */
    private MoreLessListener listener;

    /**
     * Zero means no width was configured. Most binders then keep the layout width or use a scaled
     * constant instead. bindOfferCard and bindDiscountCard derive image sizes from it.
     */
    private int itemWidth = 0;
    /**
     * Zero means unset for most binders. bindImageCard assigns it to the row height without that
     * check, so types 70 and 73 need a nonzero value.
     */
    private int itemHeight;

    /**
     * Consulted only in bindComboItem's non-combo branch, and there only when itemWidth is zero,
     * in which case it selects a width of zero instead of the scaled 110.
     */
    private boolean useItemWidth = false;
    /**
     * Decides the label and icon of the More/Less tile. Tapping the tile does not change it, so
     * only setExpanded or setItemsAndExpanded do.
     */
    private boolean expanded = false;
    /**
     * Decides three things: shimmer layouts at inflation, a row count of four when items is null,
     * and skipping every binder in onBindViewHolder.
     */
    private boolean placeholderMode = false;
    /**
     * The drawable shown by the image loader while loading or on error. The constructor chooses
     * it. bindBannerOrGame overwrites it for type 14, and because it is a field the watermark then
     * stays for every later bind of this adapter.
     */
    private int placeholderResId;

    /**
     * Resolves every view id of every template once per inflated row. findViewById yields null for
     * ids the chosen layout lacks, which is why several binders test a view for null before using
     * it.
     */
    private static class PromoViewHolder extends RecyclerView.ViewHolder {
        private final ImageView mainImage;
        private final View clickableView;
        private final CustomTextView moreText;
        private final AppCompatImageView moreImage;
        private final CardView cardView;
        private final TextView titleText;
        private final TextView descText;
        private final View overlayView;
        private final TextView buttonText;
        private final CustomTextView offerNameText;
        private final CustomTextView descriptionText;
        private final CustomTextView actionButton;
        private final ImageView iconImage;
        private final TextView subText;
        private final TextView headerText;
        private final View backgroundView;
        private final LinearLayout leftCard;
        private final LinearLayout rightCard;
        private final TextView pointsTextLeft;
        private final TextView validityText;
        private final TextView pointsTextRight;
        private final TextView cardTitleText;
        private final TextView cardNameText;
        private final ImageView squareIconLeft;
        private LinearLayout headerLayout;
        private final RelativeLayout leftRelative;
        private final TextView discountText;
        private final TextView pointsText;
        private final LinearLayout bottomLayout;
        private final ImageView squareImage1;
        private final ImageView squareImage2;
        private final ImageView circleIcon;
        private final RelativeLayout rightRelative;
        private final TextView tagText;
        private final TextView ribbonText;
        private final TextView tagTextRight;
        private final ImageView imageRight;
        private final TextView timerText;
        /**
         * Holds the countdown started for the item currently bound to this row. bindBannerOrGame
         * cancels it before binding a new item.
         */
        private OfferCountdownTimer countDownTimer;
        private final LinearLayout rightLayout;
        private final View leftDivider;
        private final View rightDivider;
        private final LinearLayout shortTextLayout;
        private final TextView shortText;
        private final CircleCarosal carousel;
        private CardView card;
        private final ImageView squareImage;

        /**
         * Runs once per inflation. The lookups do not depend on the adapter's view type; each
         * field is simply null when its id is absent from the layout.
         */
        private PromoViewHolder(View v) {
            super(v);
            headerLayout = v.findViewById(R.id.headerLayout);
            iconImage = v.findViewById(R.id.ivAssetImage);
            backgroundView = v.findViewById(R.id.ivBannerImage);
            headerText = v.findViewById(R.id.tvMarketType);
            mainImage = v.findViewById(R.id.ivBigImage);
            squareImage1 = v.findViewById(R.id.square2);
            squareImage2 = v.findViewById(R.id.square3);
            titleText = v.findViewById(R.id.tvProductName);
            descText = v.findViewById(R.id.tvProdusctDescription);
            subText = v.findViewById(R.id.shortDesc);
            buttonText = v.findViewById(R.id.tvProductType);
            leftCard = v.findViewById(R.id.leftLayout);
            rightCard = v.findViewById(R.id.rightLayout);
            overlayView = v.findViewById(R.id.overlay_view);
            cardTitleText = v.findViewById(R.id.tvthumb_title);
            cardNameText = v.findViewById(R.id.tvPromoName);
            pointsTextLeft = v.findViewById(R.id.tvPoints);
            validityText = v.findViewById(R.id.tvvalidity);
            pointsTextRight = v.findViewById(R.id.tvPoints1);
            squareIconLeft = v.findViewById(R.id.square);
            circleIcon = v.findViewById(R.id.circleImage);
            leftRelative = v.findViewById(R.id.leftRelative);
            rightRelative = v.findViewById(R.id.rightRelative);
            bottomLayout = v.findViewById(R.id.bottomLayout);
            discountText = v.findViewById(R.id.discountText);
            pointsText = v.findViewById(R.id.pointsText);
            timerText = v.findViewById(R.id.timerText);
            tagText = v.findViewById(R.id.tagText);
            ribbonText = v.findViewById(R.id.tvProductFeature);
            tagTextRight = v.findViewById(R.id.tagText2);
            imageRight = v.findViewById(2131362680);
            rightLayout = v.findViewById(2131363048);
            leftDivider = v.findViewById(R.id.left_divider);
            rightDivider = v.findViewById(R.id.right_divider);
            shortText = v.findViewById(R.id.shortText);
            shortTextLayout = v.findViewById(R.id.shortTextLayout);
            carousel = v.findViewById(R.id.carousel);
            card = v.findViewById(R.id.card);
            clickableView = v.findViewById(R.id.iv_circle);
            squareImage = v.findViewById(R.id.square_2);
            offerNameText = v.findViewById(R.id.tvBannerText);
            descriptionText = v.findViewById(R.id.tvBannerName);
            actionButton = v.findViewById(R.id.tvBannerBuyNow);
            moreImage = v.findViewById(R.id.closeG);
            moreText = v.findViewById(R.id.textG);
            cardView = v.findViewById(R.id.cv_more);
        }
    }


    /**
     * The view type is stored before the placeholder is chosen because the choice depends on it.
     * Layout choice happens later, in onCreateViewHolder.
     */
    public PromoAdapter3(AppCompatActivity context, int viewType) {
        this.context = context;
        this.activity = context;
        this.viewType = viewType;

        // These eight types get a portrait placeholder. Every other type gets the grey rounded
        // rectangle. For example, type 38 uses offer_portrait and type 53 uses
        // background_grey_rect_corner_10.
        if (viewType == 91 || viewType==38 || viewType==4 || viewType==12 || viewType==15 || viewType==19 || viewType==16 || viewType==43){
            placeholderResId = R.drawable.offer_portrait;
        }else {
            placeholderResId = R.drawable.background_grey_rect_corner_10;
        }



    }

    /**
     * Chooses the layout from the adapter's viewType field, not the parameter. The two agree
     * because getItemViewType returns that same field. placeholderMode is read at inflation time,
     * so the shimmer or real layout of a holder is fixed when it is created.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Types 91 and 54 share both their shimmer and their real layout. Their rows differ only
        // in the binder: 91 goes through bindBannerOrGame and 54 through bindPreviewItem.
        if(this.viewType == 91)
        {
            if(placeholderMode){
                return new PromoViewHolder(LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.shimmer_home_image_gif, parent, false));
            }
            else {
                return new PromoViewHolder(LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.template_circle_panels_test_both, parent, false));
            }
        }else if(this.viewType == 54)
        {
            if(placeholderMode){
                return new PromoViewHolder(LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.shimmer_home_image_gif, parent, false));
            }
            else {
                return new PromoViewHolder(LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.template_circle_panels_test_both, parent, false));
            }
        }else if(this.viewType == 38)
        {
            // Types 38, 4 and 10 have no shimmer variant and inflate their real layout even in
            // placeholder mode.
            return new PromoViewHolder(LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.template_circle_panels, parent, false));
        }else if(this.viewType == 4)
        {
            return new PromoViewHolder(LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.item_categories, parent, false));
        }else if(this.viewType == 10)
        {
            return new PromoViewHolder(LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.item_week, parent, false));
        }else if(this.viewType == 43)
        {
            if(placeholderMode){
                return new PromoViewHolder(LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.shimmer_home_image_gif, parent, false));
            }
            else{
                return new PromoViewHolder(LayoutInflater
                        .from(parent.getContext())
                        .inflate(2131559123, parent, false));
            }
        }else if(this.viewType == 3)
        {
            // For type 3 the placeholder is another item layout rather than a shimmer, while the
            // real row uses the circle asset template.
            if(placeholderMode){
                return new PromoViewHolder(LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.item_categories_new_round_new, parent, false));
            }
            else{
                return new PromoViewHolder(LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.template_asset_circle, parent, false));
            }
        }else if(this.viewType == 300)
        {
            return new PromoViewHolder(LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.header_item_section_red, parent, false));
        } else if(this.viewType == 105)
        {
            return new PromoViewHolder(LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.item_categories_offers_reliance, parent, false));
        } else if(this.viewType == 12)
        {
            return new PromoViewHolder(LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.template_24_icon, parent, false));
        }else if(this.viewType == 13)
        {
            return new PromoViewHolder(LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.template_25_icon, parent, false));
        }
       else{
            // Reached for every type not matched above. This nested chain continues the same
            // mapping from view type to layout.
            if(this.viewType == 14)
            {
                return new PromoViewHolder(LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.item_card, parent, false));
            }
            else if(this.viewType == 15)
            {
                return new PromoViewHolder(LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.template_ktroom_middlecategory_banner, parent, false));
            }
            else if(this.viewType == 16)
            {
                return new PromoViewHolder(LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.template_promo, parent, false));
            }
            else if(this.viewType == 17)
            {
                return new PromoViewHolder(LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.template_promo_grid_simple, parent, false));
            }
            else if(this.viewType == 18)
            {
                return new PromoViewHolder(LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.template_promo_grid_points_offer, parent, false));
            }
            else if(this.viewType == 29)
            {
                return new PromoViewHolder(LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.template_thumbnail_promo_name, parent, false));
            }
            else if(this.viewType == 28)
            {
                return new PromoViewHolder(LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.template_thumbnail_promo_simple, parent, false));
            }
            else if(this.viewType == 19)
            {
                return new PromoViewHolder(LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.template_card_offers, parent, false));
            } else if(this.viewType == 41)
            {
                if(placeholderMode){
                    return new PromoViewHolder(LayoutInflater
                            .from(parent.getContext())
                            .inflate(R.layout.shimmer_home_image, parent, false));
                }
                else{
                    return new PromoViewHolder(LayoutInflater
                            .from(parent.getContext())
                            .inflate(2131559124, parent, false));
                }
            } else if(this.viewType == 51)
            {
                if(placeholderMode){
                    return new PromoViewHolder(LayoutInflater
                            .from(parent.getContext())
                            .inflate(R.layout.shimmer_home_shortdesc_image, parent, false));
                }
                else {
                    return new PromoViewHolder(LayoutInflater
                            .from(parent.getContext())
                            .inflate(R.layout.template_ondemand_banner_with_infotext, parent, false));
                }
            }

            else if(this.viewType == 58 || this.viewType == 48 ||this.viewType == 480|| this.viewType == 99)
            {
                if(placeholderMode){
                    return new PromoViewHolder(LayoutInflater
                            .from(parent.getContext())
                            .inflate(R.layout.shimmer_home_carousel_small_edge2edge, parent, false));
                }
                else {
                    return new PromoViewHolder(LayoutInflater
                            .from(parent.getContext())
                            .inflate(R.layout.template_carousal, parent, false));
                }
            }else {
                // These if blocks each return, so the chain acts like else-if. Any type matched
                // nowhere, such as 70 or 73, reaches the final else and inflates
                // template_main_card.
                if(this.viewType == 50)
                {
                    if(placeholderMode){
                        return new PromoViewHolder(LayoutInflater
                                .from(parent.getContext())
                                .inflate(2131558801, parent, false));
                    }
                    else {
                        return new PromoViewHolder(LayoutInflater
                                .from(parent.getContext())
                                .inflate(R.layout.template_ktroom_bottom_banner, parent, false));
                    }
                }
                if(this.viewType == 64)
                {
                    return new PromoViewHolder(LayoutInflater
                            .from(parent.getContext())
                            .inflate(R.layout.template_promo_main_category_archor, parent, false));
                }
                if(this.viewType == 53)
                {
                    if(placeholderMode){
                        return new PromoViewHolder(LayoutInflater
                                .from(parent.getContext())
                                .inflate(R.layout.shimmer_home_promocatg_card, parent, false));
                    }
                    else {
                        return new PromoViewHolder(LayoutInflater
                                .from(parent.getContext())
                                .inflate(R.layout.template_promo_category, parent, false));
                    }
                }
                if(this.viewType == 49)
                {
                    if(placeholderMode){
                        return new PromoViewHolder(LayoutInflater
                                .from(parent.getContext())
                                .inflate(R.layout.shimmer_home_image_text, parent, false));
                    }
                    else {
                        return new PromoViewHolder(LayoutInflater
                                .from(parent.getContext())
                                .inflate(R.layout.template_promo_main_category, parent, false));
                    }
                }
                // Types 49, 57, 69, 72 and 74 all inflate template_promo_main_category and the
                // same shimmer. Their binders differ: 72 uses bindOfferRow and the rest use
                // bindComboItem.
                if(this.viewType == 57)
                {
                    if(placeholderMode){
                        return new PromoViewHolder(LayoutInflater
                                .from(parent.getContext())
                                .inflate(R.layout.shimmer_home_image_text, parent, false));
                    }
                    else {
                        return new PromoViewHolder(LayoutInflater
                                .from(parent.getContext())
                                .inflate(R.layout.template_promo_main_category, parent, false));
                    }
                }
                if(this.viewType == 69)
                {
                    if(placeholderMode){
                        return new PromoViewHolder(LayoutInflater
                                .from(parent.getContext())
                                .inflate(R.layout.shimmer_home_image_text, parent, false));
                    }
                    else {
                        return new PromoViewHolder(LayoutInflater
                                .from(parent.getContext())
                                .inflate(R.layout.template_promo_main_category, parent, false));
                    }
                }
                if(this.viewType == 72)
                {
                    if(placeholderMode){
                        return new PromoViewHolder(LayoutInflater
                                .from(parent.getContext())
                                .inflate(R.layout.shimmer_home_image_text, parent, false));
                    }
                    else {
                        return new PromoViewHolder(LayoutInflater
                                .from(parent.getContext())
                                .inflate(R.layout.template_promo_main_category, parent, false));
                    }
                }
                if(this.viewType == 74)
                {
                    if(placeholderMode){
                        return new PromoViewHolder(LayoutInflater
                                .from(parent.getContext())
                                .inflate(R.layout.shimmer_home_image_text, parent, false));
                    }
                    else {
                        return new PromoViewHolder(LayoutInflater
                                .from(parent.getContext())
                                .inflate(R.layout.template_promo_main_category, parent, false));
                    }
                }
                // Type 90 shares the image-text shimmer but has its own message layout, filled by
                // bindTile.
                if(this.viewType == 90)
                {
                    if(placeholderMode){
                        return new PromoViewHolder(LayoutInflater
                                .from(parent.getContext())
                                .inflate(R.layout.shimmer_home_image_text, parent, false));
                    }
                    else {
                        return new PromoViewHolder(LayoutInflater
                                .from(parent.getContext())
                                .inflate(R.layout.template_promo_main_category_message_95, parent, false));
                    }
                }
                if(this.viewType == 95)
                {
                    if(placeholderMode){
                        return new PromoViewHolder(LayoutInflater
                                .from(parent.getContext())
                                .inflate(R.layout.shimmer_home_promo_more, parent, false));
                    }
                    else {
                        return new PromoViewHolder(LayoutInflater
                                .from(parent.getContext())
                                .inflate(R.layout.item_promo_more, parent, false));
                    }
                }
                else {
                    // Fallback layouts for every unmatched type. In placeholder mode they use the
                    // bottom-banner shimmer.
                    if(placeholderMode){
                        return new PromoViewHolder(LayoutInflater
                                .from(parent.getContext())
                                .inflate(R.layout.shimmer_item_ktroom_bottom_banner, parent, false));
                    }
                    else {
                        return new PromoViewHolder(LayoutInflater
                                .from(parent.getContext())
                                .inflate(R.layout.template_main_card, parent, false));
                    }
                }
            }
        }

    }

    /**
     * In placeholder mode nothing is bound, so shimmer rows show exactly as inflated. The cast to
     * PromoViewHolder always holds because onCreateViewHolder creates no other holder type.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        try {
            if (!placeholderMode) {

                // Each branch binds and returns, so at most one binder runs per row. Types without
                // a branch, such as 91, 43, 14, 50, 13 and 3, fall through to bindBannerOrGame at
                // the end.
                if (viewType == 64) {
                    bindPromoBanner((PromoViewHolder) holder, position);
                    return;
                }
                if (viewType == 53) {
                    bindSimpleCard((PromoViewHolder) holder, position);
                    return;
                }
                if (viewType == 74) {
                    bindComboItem((PromoViewHolder) holder, position);
                    return;
                }
                if (viewType == 49) {
                    bindComboItem((PromoViewHolder) holder, position);
                    return;
                }
                if (viewType == 57) {
                    bindComboItem((PromoViewHolder) holder, position);
                    return;
                }

                if (viewType == 69) {
                    bindComboItem((PromoViewHolder) holder, position);
                    return;
                }
                if (viewType == 72) {
                    bindOfferRow((PromoViewHolder) holder, position);
                    return;
                }

                if (viewType == 15) {
                    bindTitleCard((PromoViewHolder) holder, position);
                    return;
                }

                if (viewType == 16) {
                    bindTemplateCard((PromoViewHolder) holder, position);
                    return;
                }

                if (viewType == 17) {
                    bindTypedItem(((PromoViewHolder) holder), position, viewType);
                    return;

                }
                if (viewType == 18) {
                    bindTypedItem(((PromoViewHolder) holder), position, viewType);
                    return;
                }
                if (viewType == 29) {
                    bindPointsCard(((PromoViewHolder) holder), position);
                    return;
                }
                if (viewType == 28) {
                    bindPromoText(((PromoViewHolder) holder), position);
                    return;
                }
                if (viewType == 19) {
                    bindDiscountCard(((PromoViewHolder) holder), position);
                    return;
                }
                if(viewType == 38)
                {
                    bindBannerOrGame(((PromoViewHolder) holder), position);
                    return;
                }
                if (this.viewType == 41){
                    bindBannerOrGame(((PromoViewHolder) holder), position);
                    return;
                }
                // The four carousel types bind through the carousel control itself rather than
                // through holder fields.
                if(viewType == 58 || viewType == 48 || viewType == 480 || viewType== 99){
                    bindCircleItem(((PromoViewHolder) holder), position);
                    return;
                }
                if(viewType == 54)
                {
                    bindPreviewItem(((PromoViewHolder) holder), position);
                    return;
                }
                if (viewType == 70) {
                    bindImageCard((PromoViewHolder) holder, position);
                    return;
                }
                if (viewType == 73) {
                    bindImageCard((PromoViewHolder) holder, position);
                    return;
                }
                if(viewType == 90)
                {
                    bindTile(((PromoViewHolder) holder), position);
                    return;
                }
                if (viewType == 95) {
                    bindMoreLessItem((PromoViewHolder) holder, position);
                    return;
                }
                // Default path for every type not handled above, including 14, whose
                // banner-and-squares layout is handled inside bindBannerOrGame.
                bindBannerOrGame(((PromoViewHolder) holder), position);
            }


        } catch (Exception e) {
            // Catches exceptions thrown directly from the dispatch. Binders that catch only
            // JSONException rely on this outer catch for other errors.
            AppLogger.logException(e);
        }
    }

    /**
     * One constant view type for all rows lets RecyclerView reuse any holder for any position in
     * this adapter.
     */
    @Override
    public int getItemViewType(int position) {
        return this.viewType;
    }

    /**
     * The count drives which positions are bound, and the binders index items by position.
     */
    @Override
    public int getItemCount() {
        // In placeholder mode a null list still yields four shimmer rows. A list from
        // setItems(null) holds four empty objects, which also yields four.
        if (placeholderMode)
            return items == null ? 4 : items.length();

        // Type 13 reports twice as many rows as items. Type 13 rows bind through bindBannerOrGame,
        // which wraps the position by the item count, so 5 items give 10 rows and position 7 shows
        // item 2.
        if (13 == viewType && items != null)
            return items.length() * 2;
        else
            return items == null ? 0 : items.length();
    }

    /**
     * Does not notify the RecyclerView, so the caller must trigger a refresh. placeholderMode has
     * to be set first for a null argument to produce the four dummy entries.
     */
    public void setItems(JSONArray items) {
        try {
            // The parameter itself is replaced here, so the assignment below stores the new empty
            // or dummy array rather than null.
            if (items == null) {
                items = new JSONArray();
                if (placeholderMode) {
                    items.put(new JSONObject());
                    items.put(new JSONObject());
                    items.put(new JSONObject());
                    items.put(new JSONObject());
                }
            }
            // The array is stored by reference. Binders that write tmplid into an item change the
            // caller's JSONObject as well.
            this.items = items;
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Binds type 95 tiles. Three kinds of item arrive here: a placeholder that keeps its slot but
     * shows nothing, a More/Less toggle, and a normal entry that opens through the click listener.
     */
    private void bindMoreLessItem(PromoViewHolder holder, int position) {
        try {

            JSONObject item = items.getJSONObject(position);
            // INVISIBLE rather than GONE keeps the tile's space, so the grid positions of later
            // tiles stay where they are.
            if (item.optBoolean("isplaceholder")) {
                holder.itemView.setVisibility(View.INVISIBLE);
                return;
            }
            holder.itemView.setVisibility(View.VISIBLE);
            // Every tile gets the same width, 86 units scaled to the screen width by AppUtils.
            holder.itemView.getLayoutParams().width = AppUtils.scaleForScreenWidth(86, context);
            holder.moreText.setText(item.optString("header"));
            ImageLoader.loadImageWithError(context, item.optString("img"), holder.moreImage, R.drawable.offer_portrait);


            // For the toggle tile, the header and image set above are overwritten by the label and
            // icon for the current expanded state.
            if (item.optBoolean("ismoreless")) {
                holder.moreText.setText(expanded ? "Less" : "More");
                holder.moreText.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
                holder.moreImage.setImageResource(expanded ? R.drawable.ic_ios_less : R.drawable.ic_ios_more);
                // Passes the opposite of the current state to the listener without changing
                // expanded itself. The screen is expected to answer through setItemsAndExpanded.
                holder.itemView.setOnClickListener(v -> {
                    listener.onToggle(!expanded);
                });

            } else {
                // Normal tiles carry the item as tag so the shared listener can tell which entry
                // was tapped. Their text color is set to colorPrimary to undo the accent color a
                // recycled toggle tile may have left.
                holder.itemView.setTag(item);
                holder.itemView.setOnClickListener(itemClickListener);
                holder.moreText.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));

            }

        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Replaces the list and the toggle state together and notifies, so all tiles, including the
     * toggle, rebind with matching state.
     */
    public void setItemsAndExpanded(JSONArray items, boolean expanded) {
        this.items = items;
        this.expanded = expanded;
        notifyDataSetChanged();
    }

    /**
     * Only stores the flag. Tiles already on screen keep their label until something triggers a
     * rebind.
     */
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
    }

    /**
     * Binds type 90. Its action button and its circle view both open the item through the shared
     * listener. bgcolor recolours the circle's background and txtcolor the two texts.
     */
    private void bindTile(PromoViewHolder holder, int position) {
        try {

            // The modulo equals the position whenever the row count matches the item count, which
            // holds for type 90.
            int mediaItemPosition = position % items.length();
            if (itemHeight != 0) {
                holder.itemView.getLayoutParams().height = itemHeight;
                if (holder.iconImage != null)
                    holder.iconImage.getLayoutParams().height = itemHeight;
            }

            if (itemWidth != 0) {
                holder.itemView.getLayoutParams().width = itemWidth;
                if (holder.iconImage != null) {
                    holder.iconImage.getLayoutParams().width = itemWidth;
                }
            }
            JSONObject item = items.getJSONObject(mediaItemPosition);

            holder.actionButton.setTag(item);
            holder.actionButton.setOnClickListener(itemClickListener);

            holder.clickableView.setTag(item);
            holder.clickableView.setOnClickListener(itemClickListener);

            // The circle is sized to 104x100 in screen-scaled units on every bind, whatever
            // itemWidth says. Mutating the existing params is enough because the view is measured
            // afterwards.
            ViewGroup.LayoutParams layoutParams = holder.clickableView.getLayoutParams();
            layoutParams.height= AppUtils.scaleForScreenWidth(100,context);
            layoutParams.width= AppUtils.scaleForScreenWidth(104,context);

            String iconurl = item.optString("iconurl");
            if (!TextUtils.isEmpty(iconurl)) {
                ImageLoader.loadImageWithError(context, iconurl, holder.squareImage, -1);
            }

            String language = AppUtils.getLanguageCode(context);
            // When AppUtils reports language code "2", line spacing is tightened. For example, -8
            // dp at a density of 2.0 becomes -16 px added between lines.
            if ("2".equalsIgnoreCase(language)) {

                float spacingDp = -8f; // negative to reduce gap
                float spacingPx = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        spacingDp,
                        context.getResources().getDisplayMetrics()
                );
                holder.offerNameText.setLineSpacing(spacingPx, 1f);
            }

            if(holder.offerNameText != null){
                // optString returns an empty string for a missing key, so trim never sees null. An
                // empty name keeps the text the layout or a previous item left.
                String title = item.optString("name").trim();
                if (!TextUtils.isEmpty(title)) {
                    holder.offerNameText.setText(title);
                }
            }
            if(holder.descriptionText != null){
                String short_desc = item.optString("offerdesc").trim();
                if (!TextUtils.isEmpty(short_desc)) {
                    holder.descriptionText.setText(short_desc);
                }
            }



            if(holder.actionButton != null && !TextUtils.isEmpty(item.optString("btntext")))
                holder.actionButton.setText(item.optString("btntext"));

            // The color is applied only when the background is a GradientDrawable, because only
            // that type offers setColor. Other backgrounds keep their own fill.
            if (!TextUtils.isEmpty(item.optString("bgcolor"))) {
                Drawable background = holder.clickableView.getBackground();
                if (background instanceof GradientDrawable) {
                    GradientDrawable gradientDrawable = (GradientDrawable) background;
                    // Color.parseColor throws on text it cannot parse. The bind then stops here,
                    // and the text colors below are not applied.
                    gradientDrawable.setColor(Color.parseColor(item.optString("bgcolor")));
                }
            }

            if (!TextUtils.isEmpty(item.optString("txtcolor"))) {
                if(holder.offerNameText != null){
                    holder.offerNameText.setTextColor(Color.parseColor(item.optString("txtcolor")));
                }
                if(holder.descriptionText != null){
                    holder.descriptionText.setTextColor(Color.parseColor(item.optString("txtcolor")));
                }

            }

        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Binds type 54 rows. The whole row and the image both open the item through the shared
     * listener.
     */
    private void bindPreviewItem(PromoViewHolder holder, int position) {
        try {

            int mediaItemPosition = position % items.length();
            if (itemHeight != 0) {
                holder.itemView.getLayoutParams().height = itemHeight;
                if (holder.iconImage != null)
                    holder.iconImage.getLayoutParams().height = itemHeight;
            }

            if (itemWidth != 0) {
                holder.itemView.getLayoutParams().width = itemWidth;
                if (holder.iconImage != null)
                    holder.iconImage.getLayoutParams().width = itemWidth;
            }
            JSONObject item = items.getJSONObject(mediaItemPosition);

            holder.itemView.setTag(item);
            holder.itemView.setOnClickListener(itemClickListener);

            holder.mainImage.setTag(item);
            holder.mainImage.setOnClickListener(itemClickListener);

            // PreviewURL takes priority and loads blurred. Only when it is empty does image_icon
            // load with the transform and automatic Glide disk caching. If both are empty, the
            // previous image stays.
            String downloadpath = item.optString("PreviewURL");
            if (!TextUtils.isEmpty(downloadpath)) {
                ImageLoader.loadBlurredImage(context, downloadpath, holder.mainImage, placeholderResId);
            } else {
                String img_url = item.optString("image_icon");
                if (!TextUtils.isEmpty(img_url)) {
                    ImageLoader.loadImageWithTransform(context, img_url, holder.mainImage, placeholderResId, com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC);
                }
            }

            // The title is filled and then hidden in the same step, so it never shows for this
            // type.
            if(holder.titleText != null){
                String title = item.optString("Title").trim();
                holder.titleText.setText(title);
                holder.titleText.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Binds the carousel types by giving the item to the CircleCarosal control. The control parses
     * and draws the item and receives the click listener and activity.
     */
    private void bindCircleItem(PromoViewHolder holder, int position) {

        // Only JSONException is caught here. Other failures reach the catch in onBindViewHolder.
        try {
            // Type 480 alone gets explicit carousel margins: 15sdp for the first two values, 0 for
            // the third, and a dimension resolved from a numeric resource id for the last.
            if (viewType == 480) {
                AppUtils.setMargins(holder.carousel, activity.getResources().getDimensionPixelSize(R.dimen._15sdp), activity.getResources().getDimensionPixelSize(R.dimen._15sdp), 0, activity.getResources().getDimensionPixelSize(2131166519));
            }

            // These three types hide the carousel's content part. Type 58 never changes it.
            if (viewType == 48 || viewType == 480 ||viewType== 99)
                holder.carousel.setContentVisible(false);

            JSONObject item = items.getJSONObject(position);
            // The type is set before parseData and bindView is called after, so the control parses
            // and binds with the current type and data.
            holder.carousel.setmType(viewType);
            holder.carousel.parseData(item, viewType);
            holder.carousel.bindView(itemClickListener, activity);
        } catch (JSONException e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Binds types 49, 57, 69 and 74 from keys img, title, header, shorttext, longtext and btntext.
     * Combo items are wider and show the long text.
     */
    private void bindComboItem(PromoViewHolder holder, int position) {
        try {
            JSONObject item = items.getJSONObject(position);
            // iscombo is read with optString, so both a JSON true and the string "true" in any
            // case select the combo layout.
            if ("true".equalsIgnoreCase(item.optString("iscombo"))) {
                holder.itemView.getLayoutParams().width = AppUtils.scaleForScreenWidth(200,activity);
                if(holder.subText != null)
                    holder.subText.setVisibility(View.VISIBLE);
            } else {
                // Outside combo mode, a nonzero itemWidth always wins. Otherwise the width is zero
                // when useItemWidth is set and 110 scaled when it is not. For example, itemWidth 0
                // with useItemWidth false gives scaleForScreenWidth(110).
                holder.itemView.getLayoutParams().width = useItemWidth ? itemWidth : AppUtils.scaleForScreenWidth(110,activity);
                if (itemWidth != 0) {
                    holder.itemView.getLayoutParams().width = itemWidth;
                } else {
                    holder.itemView.getLayoutParams().width = useItemWidth ? itemWidth : AppUtils.scaleForScreenWidth(110,activity);
                }
                if(holder.subText != null)
                    holder.subText.setVisibility(View.GONE);
            }
            // Writes 49 into the item for all four types. The click handler reading the tag then
            // sees tmplid 49, and so does the caller's array.
            item.put("tmplid", 49);

            String img = item.optString("img");
            String title = item.optString("title");
            String header = item.optString("header");
            String longText = item.optString("longtext");
            String shortText = item.optString("shorttext");
            String btnText= item.optString("btntext");


            if (!TextUtils.isEmpty(img)) {
                ImageLoader.loadImageWithTransform(context, img, holder.mainImage, placeholderResId, com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC);
            }
            holder.buttonText.setText(btnText);
            holder.titleText.setText(title);
            // The header key fills the view named shortText, and the shorttext key fills descText.
            // Keys and views are paired here, not by name.
            holder.shortText.setText(header);
            holder.descText.setText(shortText);

            // Only types 74 and 49 show the description in the accent color. 57 and 69 keep the
            // layout color.
            if(this.viewType == 74 || this.viewType == 49) {
                holder.descText.setTextColor(ContextCompat.getColor(context,R.color.colorAccent));
            }

            // The long text has literal backslash-n sequences turned into line breaks. The view
            // exists only in layouts that include it.
            if (holder.subText != null)
                setTextWithNewlines(holder.subText,longText);

            holder.buttonText.setTag(item);
            holder.buttonText.setOnClickListener(itemClickListener);

            holder.itemView.setTag(item);
            holder.itemView.setOnClickListener(itemClickListener);

            holder.mainImage.setTag(item);
            holder.mainImage.setOnClickListener(itemClickListener);

        } catch (Exception e) {
            AppLogger.logException(e);

        }
    }

    /**
     * Binds type 72. It follows bindComboItem but reads iconurl, name, offerdesc and shorttext,
     * and writes no tmplid.
     */
    private void bindOfferRow(PromoViewHolder holder, int position) {
        try {
            JSONObject item = items.getJSONObject(position);
            if ("true".equalsIgnoreCase(item.optString("iscombo"))) {
                holder.itemView.getLayoutParams().width = AppUtils.scaleForScreenWidth(200,activity);
                if(holder.subText != null)
                    holder.subText.setVisibility(View.VISIBLE);
            } else {
                // The non-combo width is always 110 scaled here. itemWidth and useItemWidth are
                // not consulted.
                holder.itemView.getLayoutParams().width =  AppUtils.scaleForScreenWidth(110,activity);
                if(holder.subText != null)
                    holder.subText.setVisibility(View.GONE);
            }

            String img = item.optString("iconurl");
            String title = item.optString("name");
            String header = item.optString("header");
            String longText = item.optString("offerdesc");
            String shortText = item.optString("shorttext");
            String btnText= item.optString("btntext");


            if (!TextUtils.isEmpty(img)) {
                ImageLoader.loadImageWithTransform(context, img, holder.mainImage, placeholderResId, com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC);
            }
            holder.buttonText.setText(btnText);
            holder.titleText.setText(title);
            holder.shortText.setText(header);
            // offerdesc fills descText, and shorttext goes to subText through the newline
            // conversion. This is the reverse of the key-to-view pairing in bindComboItem.
            holder.descText.setText(longText);

            if (holder.subText != null)
                setTextWithNewlines(holder.subText,shortText);

            holder.buttonText.setTag(item);
            holder.buttonText.setOnClickListener(itemClickListener);

            holder.itemView.setTag(item);
            holder.itemView.setOnClickListener(itemClickListener);

            holder.mainImage.setTag(item);
            holder.mainImage.setOnClickListener(itemClickListener);

        } catch (Exception e) {
            AppLogger.logException(e);

        }
    }

    /**
     * Binds type 53 cards at fixed scaled sizes: card 92x105 and image 52x69. Optional texts are
     * hidden when empty.
     */
    private void bindSimpleCard(PromoViewHolder holder, int position){
        try {

            if(holder.cardView != null) {
                holder.cardView.getLayoutParams().width = AppUtils.scaleForScreenWidth(92,activity);
                holder.cardView.getLayoutParams().height = AppUtils.scaleForScreenWidth(105,activity);
            }

            holder.mainImage.getLayoutParams().width = AppUtils.scaleForScreenWidth(52,activity);
            holder.mainImage.getLayoutParams().height = AppUtils.scaleForScreenWidth(69,activity);

            JSONObject item = items.getJSONObject(position);

            String img = item.optString("img");
            String title = item.optString("title");
            String longText = item.optString("longtext");
            String shortText = item.optString("shorttext");

            if (!TextUtils.isEmpty(img)) {
                ImageLoader.loadImageWithTransform(context, img, holder.mainImage, placeholderResId, com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC);
            }
            holder.titleText.setText(title);

            if(!TextUtils.isEmpty(shortText)){
                holder.descText.setVisibility(View.VISIBLE);
                holder.descText.setText(shortText);
                // The strike-through flag is OR-ed into the existing flags and never cleared.
                // Every row of this type that shows shorttext draws it struck through.
                holder.descText.setPaintFlags(holder.descText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else{
                holder.descText.setVisibility(View.GONE);
            }

            // longtext is shown plainly when present. Otherwise subText is GONE, so the card
            // collapses without it.
            if(!TextUtils.isEmpty(longText)){
                holder.subText.setVisibility(View.VISIBLE);
                holder.subText.setText(longText);
            }else
                holder.subText.setVisibility(View.GONE);

            holder.itemView.setTag(item);
            holder.itemView.setOnClickListener(itemClickListener);

            holder.mainImage.setTag(item);
            holder.mainImage.setOnClickListener(itemClickListener);

        }catch (Exception e) {
            AppLogger.logException(e);

        }
    }

    /**
     * Binds type 64 banners at 300x140 scaled. The image and text can sit on either side according
     * to assetalign, and the tag, image and whole row open the item.
     */
    private void bindPromoBanner(PromoViewHolder holder, int position) {
        try {

            holder.itemView.getLayoutParams().width = AppUtils.scaleForScreenWidth(300,activity);
            holder.itemView.getLayoutParams().height = AppUtils.scaleForScreenWidth(140,activity);

            JSONObject item = items.getJSONObject(position);
            // Stamps tmplid 64 into the item so the click handler sees this template id.
            item.put("tmplid", 64);

            String backColor = item.optString("bgcolor");
            String img = item.optString("img");
            String title = item.optString("longtext");
            String tagTitle = item.optString("btntext");

            TextView tag = holder.tagText;
            ImageView bannerImg = holder.mainImage;
            TextView bannerTitle = holder.titleText;


            // Both coloured layouts are looked up by id on each bind. Color.parseColor throws on
            // bad input, which ends the bind through the catch below.
            if(!TextUtils.isEmpty(backColor))
            ((RelativeLayout) holder.itemView.findViewById(R.id.textMain)).setBackgroundColor(Color.parseColor(backColor));
            if(!TextUtils.isEmpty(backColor))
            ((RelativeLayout) holder.itemView.findViewById(R.id.subLayout)).setBackgroundColor(Color.parseColor(backColor));

            // "right" switches the working references to the right-hand tag, image and title
            // views. Every later step then writes to that side, and the divider visibility follows
            // the choice.
            if("right".equalsIgnoreCase(item.optString("assetalign"))){

                holder.leftDivider.setVisibility(View.GONE);

                holder.rightDivider.setVisibility(View.VISIBLE);

                tag = holder.tagTextRight;
                bannerImg = holder.imageRight;
                bannerTitle = holder.ribbonText;
            }else{
                holder.leftDivider.setVisibility(View.VISIBLE);
                holder.rightDivider.setVisibility(View.GONE);
            }

            String language = AppUtils.getLanguageCode(context);
            // Language code "2" allows two to three title lines. Other languages allow three to
            // four.
            if ("2".equalsIgnoreCase(language)) {
                bannerTitle.setMaxLines(3);
                bannerTitle.setMinLines(2);
            }
            else {
                bannerTitle.setMinLines(3);
                bannerTitle.setMaxLines(4);
            }


            // IsRed "1" gives a red tag with white text. Any other value gives a white tag with
            // stat_bg text.
            if ("1".equalsIgnoreCase(item.optString("IsRed"))) {
                tag.setBackground(ContextCompat.getDrawable(context, R.drawable.background_button_rect_red10));
                tag.setTextColor(ContextCompat.getColor(context, R.color.white));
            }
            else
            {
                tag.setBackground(ContextCompat.getDrawable(context, R.drawable.background_button_rect_white10));
                tag.setTextColor(ContextCompat.getColor(context, R.color.stat_bg));
            }


            // Whichever side was chosen, its image is sized 145x140 scaled before loading, so the
            // loader fills a known box.
            bannerImg.getLayoutParams().width = AppUtils.scaleForScreenWidth(145,activity);
            bannerImg.getLayoutParams().height = AppUtils.scaleForScreenWidth(140,activity);

            if (!TextUtils.isEmpty(img)) {
                ImageLoader.loadImageWithTransform(context, img, bannerImg, placeholderResId, com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC);
            }

            tag.setText(tagTitle);
            bannerTitle.setText(title);

            // The tag is hidden when its text is empty and shown otherwise.
            if(TextUtils.isEmpty(tagTitle))
                tag.setVisibility(View.GONE);
            else
                tag.setVisibility(View.VISIBLE);

            holder.itemView.setTag(item);
            holder.itemView.setOnClickListener(itemClickListener);

            bannerImg.setTag(item);
            bannerImg.setOnClickListener(itemClickListener);

            tag.setTag(item);
            tag.setOnClickListener(itemClickListener);


        } catch (Exception e) {
            AppLogger.logException(e);

        }

    }

    /**
     * Binds types 70 and 73. Combo items are 200 wide and others 101, both scaled, and the image
     * and row open the item.
     */
    private void bindImageCard(PromoViewHolder holder, int position) {
        try {
            JSONObject item = items.getJSONObject(position);
            if ("true".equalsIgnoreCase(item.optString("iscombo"))) {
                holder.itemView.getLayoutParams().width = AppUtils.scaleForScreenWidth(200,activity);
            } else {
                holder.itemView.getLayoutParams().width =  AppUtils.scaleForScreenWidth(101,activity);
            }

            // Assigned without a zero check. setItemHeight must supply a nonzero height before
            // these types bind, or rows get height zero.
            holder.itemView.getLayoutParams().height = itemHeight;


            String img = item.optString("img");
            if (!TextUtils.isEmpty(img)) {
                ImageLoader.loadImageWithTransform(context, img, holder.mainImage, placeholderResId, com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC);
            }

            holder.itemView.setTag(item);
            holder.itemView.setOnClickListener(itemClickListener);

            holder.mainImage.setTag(item);
            holder.mainImage.setOnClickListener(itemClickListener);

        } catch (Exception e) {
            AppLogger.logException(e);

        }
    }

    /**
     * Binds type 15 title cards, sizing the row to itemWidth only when one is set.
     */
    private void bindTitleCard(PromoViewHolder holder, int position) {
        try {
            if (itemWidth != 0) {
                holder.itemView.getLayoutParams().width = itemWidth;
            }
            JSONObject item = items.getJSONObject(position);
            // Stamps tmplid 15 into the item for the click handler.
            item.put("tmplid", 15);

            String img = item.optString("imageicon");
            String title = item.optString("title");

            if (!TextUtils.isEmpty(img)) {
                ImageLoader.loadImageWithTransform(context, img, holder.mainImage, placeholderResId, com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC);
            }
            if (!TextUtils.isEmpty(title)) {
                // Breaks the title after its first word. The rest keeps its leading space, so
                // "Super Saver Pack" becomes "Super\n Saver Pack". A title without spaces is
                // unchanged.
                int firstSpaceIndex = title.indexOf(" ");
                if (firstSpaceIndex != -1) {
                    String firstWord = title.substring(0, firstSpaceIndex) + "\n";
                    String remainingText = title.substring(firstSpaceIndex);
                    String modifiedText = firstWord + remainingText;
                    title = modifiedText;
                }
            } else {
                // An empty title is set explicitly, so a recycled row does not keep the previous
                // item's title.
                title = "";
            }

            holder.titleText.setText(title);

            holder.itemView.setTag(item);
            holder.itemView.setOnClickListener(itemClickListener);

            holder.mainImage.setTag(item);
            holder.mainImage.setOnClickListener(itemClickListener);

        } catch (Exception e) {
            AppLogger.logException(e);

        }
    }

    /**
     * Binds type 16 at 106x172 scaled. The item's own tmplid picks the look: "37" shows the circle
     * icon with points, discount and HTML text, "28" shows the bottom promo card, and any other
     * value gets only the sizing.
     */
    private void bindTemplateCard(PromoViewHolder holder, int position) {
        try {
            JSONObject item = items.getJSONObject(position);
            holder.rightRelative.setVisibility(View.GONE);
            holder.itemView.getLayoutParams().width = AppUtils.scaleForScreenWidth(106,activity);
            holder.itemView.getLayoutParams().height = AppUtils.scaleForScreenWidth(172,activity);

            // optString turns a numeric 37 into "37" too, so both JSON forms match.
            if (item.optString("tmplid").equalsIgnoreCase("37")) {

                holder.leftRelative.setVisibility(View.VISIBLE);
                holder.bottomLayout.setVisibility(View.GONE);

                holder.circleIcon.getLayoutParams().width = AppUtils.scaleForScreenWidth(90,activity);
                holder.circleIcon.getLayoutParams().height = AppUtils.scaleForScreenWidth(90,activity);

                holder.itemView.setTag(item);
                holder.itemView.setOnClickListener(itemClickListener);

                String img = item.optString("image_icon");
                if (!TextUtils.isEmpty(img))
                    ImageLoader.loadImageWithError(context, img, holder.circleIcon, placeholderResId);

                // getString throws when points is absent. The tag and click listener are already
                // set, but the texts below stay as they were.
                String points = item.getString("points");
                String discount = item.optString("promo_name");
                String shortdescription = item.optString("promo_short_discount_text");

                if (!TextUtils.isEmpty(points) && !"null".equalsIgnoreCase(points)) {
                    // productPrice is a format string that takes the points value as its argument.
                    holder.pointsText.setText(context.getString(R.string.productPrice,points));
                }

                if (!TextUtils.isEmpty(discount) && !"null".equalsIgnoreCase(discount)) {
                    holder.discountText.setText(discount);
                }

                // The short discount text is parsed as legacy HTML, so markup in the JSON renders
                // as styled text.
                if (!TextUtils.isEmpty(shortdescription) && !"null".equalsIgnoreCase(shortdescription))
                    holder.descText.setText(HtmlCompat.fromHtml(shortdescription, HtmlCompat.FROM_HTML_MODE_LEGACY));

            } else if (item.optString("tmplid").equalsIgnoreCase("28")) {

                holder.leftRelative.setVisibility(View.GONE);
                holder.bottomLayout.setVisibility(View.VISIBLE);

                bindPromoCard(holder, item);
            }

        } catch (Exception e) {
            AppLogger.logException(e);

        }
    }

    /**
     * Only stores the value. No refresh is triggered, and the placeholder drawable chosen in the
     * constructor is not recomputed.
     */
    public void setViewType(int viewType)
    {
        this.viewType = viewType;
    }

    /**
     * Binds types 17 and 18. layoutMode and the viewType argument first fix the cell size. The
     * item's tmplid then picks the left promo card for 28 or the right points card for 29;
     * otherwise the type picks the overlay card for 17 or the points card for 18.
     */
    private void bindTypedItem(PromoViewHolder holder, int position, int viewType) {
        try {

            JSONObject item = items.getJSONObject(position);
            // Mode 2 ignores the type and tmplid and always shows the overlay offer card.
            // bindOfferCard sets its sizes.
            if (layoutMode == 2) {
                holder.rightCard.setVisibility(View.GONE);
                holder.leftCard.setVisibility(View.GONE);
                holder.overlayView.setVisibility(View.VISIBLE);

                bindOfferCard(holder, item);
            } else {

                // Sizes in scaled units: mode 3 is 107x150 with a bottom margin, type 17 is
                // 106x143, tmplid 28 is 100x120 with the minimum height dropped, and anything else
                // is 100x142.
                if (layoutMode == 3) {
                    holder.itemView.getLayoutParams().height = AppUtils.scaleForScreenWidth(150,activity);
                    holder.itemView.getLayoutParams().width = AppUtils.scaleForScreenWidth(107,activity);
                    holder.leftCard.setBackground(null);
                    holder.rightCard.setBackground(null);
                    applyBottomMargin(holder);
                }else{
                    if (viewType == 17) {
                        holder.leftCard.setBackground(null);
                        holder.rightCard.setBackground(null);
                        holder.itemView.getLayoutParams().height = AppUtils.scaleForScreenWidth(143, activity);
                        holder.itemView.getLayoutParams().width = AppUtils.scaleForScreenWidth(106, activity);
                        holder.itemView.invalidate();
                    } else {
                        if (item.optString("tmplid").equalsIgnoreCase(String.valueOf(28))) {
                            holder.itemView.getLayoutParams().height = AppUtils.scaleForScreenWidth(120, activity);
                            holder.itemView.getLayoutParams().width = AppUtils.scaleForScreenWidth(100, activity);
                            holder.itemView.invalidate();
                            // Clearing the minimum height lets the 120-unit height take effect
                            // when the layout declares a larger minimum.
                            holder.itemView.setMinimumHeight(0);

                        } else {
                            holder.itemView.getLayoutParams().height = AppUtils.scaleForScreenWidth(142, activity);
                            holder.itemView.getLayoutParams().width = AppUtils.scaleForScreenWidth(100, activity);
                            holder.itemView.invalidate();
                        }
                    }
                }

                // tmplid is tested before viewType. A type 17 row whose item carries tmplid 28 or
                // 29 therefore shows the promo or points card, not the overlay card.
                if (item.optString("tmplid").equalsIgnoreCase(String.valueOf(28))) {
                    holder.leftCard.setVisibility(View.VISIBLE);
                    holder.rightCard.setVisibility(View.GONE);
                    holder.overlayView.setVisibility(View.GONE);
                    bindPromoCard(holder, item);
                } else if (item.optString("tmplid").equalsIgnoreCase(String.valueOf(29))) {
                    holder.rightCard.setVisibility(View.VISIBLE);
                    holder.leftCard.setVisibility(View.GONE);
                    holder.overlayView.setVisibility(View.GONE);
                    bindPointsOfferCard(holder, item);
                } else if (viewType == 17) {
                    holder.rightCard.setVisibility(View.GONE);
                    holder.leftCard.setVisibility(View.GONE);
                    holder.overlayView.setVisibility(View.VISIBLE);
                    bindOfferCard(holder, item);
                } else if (viewType == 18) {
                    holder.rightCard.setVisibility(View.VISIBLE);
                    holder.leftCard.setVisibility(View.GONE);
                    holder.overlayView.setVisibility(View.GONE);
                    bindPointsOfferCard(holder, item);
                }

            }

        } catch (JSONException e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Adds a 24sdp bottom margin to the row for layoutMode 3.
     */
    private void applyBottomMargin(PromoViewHolder holder) {
        try {
            // Fetching the LayoutParams from the item view
            RecyclerView.LayoutParams params = (GridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();

            params.bottomMargin = (int) context.getResources().getDimension(R.dimen._24sdp);

            // Applying the updated LayoutParams back to the view
            holder.itemView.setLayoutParams(params);

            // Invalidating the view to reflect the change
            holder.itemView.invalidate();
        }catch (Exception e){
            AppLogger.logException(e);
        }
    }

    /**
     * Binds type 28 rows with the shared promo name and validity card.
     */
    private void bindPromoText(PromoViewHolder holder, int position) {
        try {
            JSONObject item = items.getJSONObject(position);
            bindPromoCard(holder, item);
        } catch (JSONException e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Binds type 29 rows with the shared points offer card.
     */
    private void bindPointsCard(PromoViewHolder holder, int position) {
        try {
            JSONObject item = items.getJSONObject(position);
            bindPointsOfferCard(holder, item);
        } catch (JSONException e) {
            AppLogger.logException(e);
        }
    }

    // Wraps the position into the item range and applies the configured item size.
    private int resolveItemPosition(PromoViewHolder holder, int position) {
        // Wrapping matters only when the row count exceeds the item count, as with type 13. With 3
        // items and 6 rows, position 4 binds item 1.
        int pos = position % items.length();

        if (itemHeight != 0) {
            holder.itemView.getLayoutParams().height = itemHeight;
            if (holder.iconImage != null)
                holder.iconImage.getLayoutParams().height = itemHeight;
        }

        if (itemWidth != 0) {
            holder.itemView.getLayoutParams().width = itemWidth;
            if (holder.iconImage != null) {
                holder.iconImage.getLayoutParams().width = itemWidth;
            }
        }

        return pos;
    }

    /**
     * Fills the large banner of a type 14 row. A usable bgcolor is painted and its header shown.
     * Without one, the image is set as the view's background.
     */
    private void bindBanner(PromoViewHolder holder, JSONObject item) {
        if (item == null)
            return;
        String imgUrl = item.optString("img");
        String bgColor = item.optString("bgcolor");

        // A JSON null comes back from optString as the text "null", hence the extra comparison
        // next to the empty check.
        if (!TextUtils.isEmpty(bgColor) && !"null".equalsIgnoreCase(bgColor)) {
            holder.backgroundView.setBackgroundColor(Color.parseColor(bgColor));
            if (!TextUtils.isEmpty(item.optString("header")) && !"null".equalsIgnoreCase(item.optString("header"))) {
                holder.headerText.setText(item.optString("header"));
            }
        } else {
            if (!TextUtils.isEmpty(imgUrl)) {
                ImageLoader.setBackgroundImage(activity, imgUrl, placeholderResId, holder.backgroundView);
            }
        }

    }

    /**
     * Fills the two small squares from banners at index 1 and 2, since index 0 is the main banner.
     * optJSONObject yields null past the end, so a shorter array leaves the missing squares
     * untouched.
     */
    private void bindSquarePair(PromoViewHolder holder, JSONArray array) {
        JSONObject item = array.optJSONObject(1);
        if (item != null) {
            String imgUrl = item.optString("img");
            AppLogger.logInfo("Square Oplay", "Square Oplay: " + imgUrl);
            ImageLoader.loadImageWithError(context, imgUrl, holder.squareImage1, placeholderResId);
            holder.squareImage1.setTag(item);
            holder.squareImage1.setOnClickListener(itemClickListener);
        }

        item = array.optJSONObject(2);
        if (item != null) {
            String imgUrl = item.optString("img");
            AppLogger.logInfo("Square Oplay", "Square Oplay: " + imgUrl);
            ImageLoader.loadImageWithError(context, imgUrl, holder.squareImage2, placeholderResId);
            holder.squareImage2.setTag(item);
            holder.squareImage2.setOnClickListener(itemClickListener);
        }
    }

    /**
     * Adds a 4sdp top margin to the card title in layoutMode 3. It needs LinearLayout params, and
     * any failure is logged and the margin skipped.
     */
    private void applyTopMargin(PromoViewHolder holder) {
        try {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.cardTitleText.getLayoutParams();

            params.topMargin = (int) context.getResources().getDimension(R.dimen._4sdp);

            holder.cardTitleText.setLayoutParams(params);
        }catch (Exception e){
            AppLogger.logException(e);
        }
    }

    /**
     * Fills the overlay offer card used by type 17 and by layoutMode 2. Sizes change only when
     * itemWidth is set, and the row and image both open the item.
     */
    private void bindOfferCard(PromoViewHolder holder, JSONObject item) {
        try {

            if(itemWidth !=0){
                if(layoutMode == 2){
                    holder.itemView.getLayoutParams().width = AppUtils.scaleForScreenWidth(106,activity);
                    holder.itemView.getLayoutParams().height = AppUtils.scaleForScreenWidth(143,activity);
                    holder.mainImage.getLayoutParams().width = AppUtils.scaleForScreenWidth(90,activity);
                    holder.mainImage.getLayoutParams().height = AppUtils.scaleForScreenWidth(90,activity);
                }else{
                    // Outside mode 2 the row is 20 px wider than itemWidth and the square image 40
                    // px narrower. For example, itemWidth 200 gives a 220 px row and a 160x160
                    // image.
                    holder.itemView.getLayoutParams().width = itemWidth + 20;
                    holder.mainImage.getLayoutParams().width = itemWidth - 40;
                    holder.mainImage.getLayoutParams().height = itemWidth - 40;
                }

                holder.mainImage.invalidate();
            }

            // By default promo_name goes to descText and the points, formatted through
            // productPrice, go to titleText. Mode 2 puts promo_short_discount_text in descText and
            // promo_name in titleText.
            String img = item.optString("image_icon");
            String points = item.optString("promo_name");
            String discount = item.optString("points");
            String shortdescription = context.getString(R.string.productPrice,discount);

            if(layoutMode == 2){
                points = item.optString("promo_short_discount_text");
                shortdescription = item.optString("promo_name");
            }

            if (!TextUtils.isEmpty(img))
                ImageLoader.loadImageWithError(context, img, holder.mainImage, placeholderResId);

            holder.descText.setText(points);

            // The title is skipped only when the text is empty or "null". The formatted default is
            // never empty, so it is always shown.
            if (!TextUtils.isEmpty(shortdescription) && !"null".equalsIgnoreCase(shortdescription)) {
                holder.titleText.setText(shortdescription);
            }

            holder.itemView.setTag(item);
            holder.itemView.setOnClickListener(itemClickListener);
            holder.mainImage.setTag(item);
            holder.mainImage.setOnClickListener(itemClickListener);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Fills the right-hand points card: a square image fixed at 80x80 scaled, promo_name as title,
     * and the points in one of two positions.
     */
    private void bindPointsOfferCard(PromoViewHolder holder, JSONObject item) {
        try {

            holder.squareIconLeft.getLayoutParams().width = AppUtils.scaleForScreenWidth(80,activity);
            holder.squareIconLeft.getLayoutParams().height = AppUtils.scaleForScreenWidth(80,activity);
            holder.squareIconLeft.invalidate();

            if(this.layoutMode == 3){
                applyTopMargin(holder);
            }

            String img = item.optString("image_icon");
            String points = item.optString("promo_name");
            String discount = item.optString("points");

            if (!TextUtils.isEmpty(img))
                ImageLoader.loadImageWithTransform(context, img, holder.squareIconLeft, placeholderResId, com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC);
            holder.cardTitleText.setText(points);


            // The points appear on the left for tmplid 29 and on the right otherwise, with the
            // other view hidden. Without points, neither view's visibility is changed.
            if (!TextUtils.isEmpty(discount) && !"null".equalsIgnoreCase(discount)) {
                if (item.optString("tmplid").equalsIgnoreCase(String.valueOf(29))) {
                    holder.pointsTextLeft.setText(context.getString(R.string.productPrice,discount));
                    holder.pointsTextLeft.setVisibility(View.VISIBLE);
                    holder.pointsTextRight.setVisibility(View.GONE);
                } else {
                    holder.pointsTextLeft.setVisibility(View.GONE);
                    holder.pointsTextRight.setVisibility(View.VISIBLE);
                    holder.pointsTextRight.setText(context.getString(R.string.productPrice,discount));
                }

            }
            holder.itemView.setTag(item);
            holder.itemView.setOnClickListener(itemClickListener);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Fills the left promo card with promo_name and validity and makes the row open the item.
     * Validity is skipped when empty or "null", keeping the layout text.
     */
    private void bindPromoCard(PromoViewHolder holder, JSONObject item) {
        try {
            String title = item.optString("promo_name");
            String validity = item.optString("validity");

            holder.cardNameText.setText(title);
            if (!TextUtils.isEmpty(validity) && !"null".equalsIgnoreCase(validity))
                holder.validityText.setText(validity);

            holder.itemView.setTag(item);
            holder.itemView.setOnClickListener(itemClickListener);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Binds type 19. When itemWidth is set the row is 10 px wider and the square image 25 px
     * narrower, so 200 gives a 210 px row and a 175x175 image.
     */
    private void bindDiscountCard(PromoViewHolder holder, int position) {
        try {
            if (itemWidth != 0) {
                holder.itemView.getLayoutParams().width = itemWidth + 10 ;
                holder.mainImage.getLayoutParams().width = itemWidth - 25;
                holder.mainImage.getLayoutParams().height = itemWidth - 25;
            }

            JSONObject item = items.getJSONObject(position);
            String img = item.optString("image_icon");
            String points = item.optString("promo_name");
            String shortdescription = item.optString("promo_short_discount_text");

            if (!TextUtils.isEmpty(img))
                ImageLoader.loadImageWithError(context, img, holder.mainImage, placeholderResId);

            holder.titleText.setText(points);

            // The HTML-parsed text is written only when present. Otherwise descText keeps its
            // earlier content.
            if (!TextUtils.isEmpty(shortdescription) && !"null".equalsIgnoreCase(shortdescription))
                holder.descText.setText(HtmlCompat.fromHtml(shortdescription, HtmlCompat.FROM_HTML_MODE_LEGACY));

            holder.itemView.setTag(item);
            holder.itemView.setOnClickListener(itemClickListener);

            holder.mainImage.setTag(item);
            holder.mainImage.setOnClickListener(itemClickListener);
        } catch (JSONException e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Default binder for types 38, 41, 13 and every type without its own branch. Type 14 takes a
     * banners path. The others bind an image, title, description, button text, an optional
     * countdown and, for type 50, a styled short text.
     */
    private void bindBannerOrGame(PromoViewHolder holder, int position) {
        try {
            // Applies itemWidth and itemHeight to the row and icon and wraps the position. Type
            // 13's doubled count relies on this.
            int pos = resolveItemPosition(holder,position);

            JSONObject item = items.getJSONObject(pos);

            // Type 14 switches the placeholder to the watermark for this and every later bind.
            // Without a non-empty banners array the row is left unbound, and the row itself never
            // gets a tag or click listener.
            if (viewType == 14) {
                placeholderResId = R.drawable.bg_watermark_150dp;
                if (item.has("banners")) {
                    JSONArray banners = item.optJSONArray("banners");
                    if (banners != null && banners.length() > 0) {
                        bindBanner(holder, banners.optJSONObject(0));
                        bindSquarePair(holder, banners);
                        return;
                    }
                }
            } else {

                holder.itemView.setTag(item);
                holder.itemView.setOnClickListener(itemClickListener);

                JSONObject game = item.optJSONObject("game");
                // A rebound row first stops the countdown of the item it showed before, which
                // would otherwise go on writing to its timer view.
                if (holder.countDownTimer != null) holder.countDownTimer.cancel();
                // A countdown needs a timer view, a game object, a validity that is neither empty
                // nor "null", and enabletimer equal to "Y" in any case.
                if (holder.timerText != null && game != null && !"null".equalsIgnoreCase(game.optString("validity")) && !TextUtils.isEmpty(game.optString("validity")) && "Y".equalsIgnoreCase(game.optString("enabletimer"))) {
                    long lVal = AppUtils.parseAmPmToMillis(game.optString("validity"));
                    long lSer = AppUtils.parseAmPmToMillis(game.optString("servertime"));
                    AppLogger.logInfo("days validity Time bid 102", "days validity Time bid 102: " + ", ser val: " + game.optString("validity") + ", ser time: " + game.optString("servertime"));
                    // Runs only while validity lies after servertime. For example, if validity
                    // parses to 1,800,000 ms more than servertime, a countdown of that length
                    // ticking every 1000 ms is shown.
                    if (lVal > lSer) {
                        // The activity is cast to BaseActivity. If it is another type the cast
                        // throws and the rest of this bind is skipped by the catch.
                        OfferCountdownTimer countDownTimer = OfferCountdownTimer.create((BaseActivity) activity, lVal - lSer, 1000L);
                        countDownTimer.setTimerView(holder.timerText);
                        countDownTimer.start();
                        holder.countDownTimer = countDownTimer;
                    }
                }


                holder.mainImage.setTag(item);
                holder.mainImage.setOnClickListener(itemClickListener);

                // img falls back to imgurl when img is empty or "null". For example, img "null"
                // with imgurl empty leaves an empty string, and image_icon is used instead.
                String img = item.optString("img");
                if (TextUtils.isEmpty(img) || "null".equalsIgnoreCase(img))
                    img = item.optString("imgurl");

                if (!TextUtils.isEmpty(img)) {
                    AppLogger.logInfo("CenterSnap", "CenterSnap IF::" + viewType);
                    AppLogger.logInfo("CenterSnap", "CenterSnap Img IF::" + img);
                    // Images from img or imgurl load blurred, while image_icon loads with the
                    // transform below.
                    ImageLoader.loadBlurredImage(context, img, holder.mainImage, placeholderResId);
                }
                else {
                    String imgUrl = item.optString("image_icon");
                    AppLogger.logInfo("CenterSnap", "CenterSnap ELSE::" + viewType);
                    AppLogger.logInfo("CenterSnap", "CenterSnap Img ELSE::" + imgUrl);
                    if (!TextUtils.isEmpty(imgUrl)) {
                        ImageLoader.loadImageWithTransform(context, imgUrl, holder.mainImage, placeholderResId, com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC);
                    }
                }

                // Type 91 titles come from header and others from servicename. Both fall back to
                // title when empty after trimming.
                if (viewType == 91) {
                    if (holder.titleText != null) {
                        String title = item.optString("header").trim();
                        if (TextUtils.isEmpty(title)) {
                            title = item.optString("title");
                        }
                        holder.titleText.setText(title);
                    }
                } else {
                    if (holder.titleText != null) {
                        String title = item.optString("servicename").trim();
                        if (TextUtils.isEmpty(title)) {
                            title = item.optString("title");
                        }
                        holder.titleText.setText(title);
                    }
                }

                // longdesc is preferred and desc is the fallback. The result is always written,
                // even when empty, clearing a recycled row's text.
                if (holder.descText != null) {
                    String short_desc = item.optString("longdesc").trim();
                    if (TextUtils.isEmpty(short_desc)) {
                        short_desc = item.optString("desc");
                    }
                    holder.descText.setText(short_desc);
                }

                // Button text changes only when buttontitle is present, so an absent key keeps the
                // layout's default label.
                if (holder.buttonText != null && !TextUtils.isEmpty(item.optString("buttontitle")))
                    holder.buttonText.setText(item.optString("buttontitle"));


                // Type 50 replaces the title set above with shorttext and hides the short-text box
                // when shorttext is empty or "null".
                if (viewType == 50) {

                    if (holder.titleText != null) {
                        holder.titleText.setVisibility(View.VISIBLE);
                        holder.titleText.setText(item.optString("shorttext"));
                    }

                    if (!TextUtils.isEmpty(item.optString("shorttext")) && !"null".equalsIgnoreCase(item.optString("shorttext"))) {
                        holder.shortTextLayout.setVisibility(View.VISIBLE);
                    } else {
                        holder.shortTextLayout.setVisibility(View.GONE);
                    }

                    String titleBackground = item.optString("titlebgcolor");
                    String titleColor = item.optString("titletextcolor");

                    // Both colors go through Color.parseColor, which throws on bad input and ends
                    // the bind through the catch.
                    if (!TextUtils.isEmpty(titleColor) && holder.titleText != null)
                        holder.titleText.setTextColor(Color.parseColor(titleColor));

                    if (!TextUtils.isEmpty(titleBackground)) {
                        // The rounded drawable is tinted with titlebgcolor so the box keeps its
                        // shape while taking the item's color.
                        Drawable drawable = ContextCompat.getDrawable(activity, R.drawable.background_button_rect_corner7);
                        holder.shortTextLayout.setBackground(tintDrawable(drawable, Color.parseColor(titleBackground)));
                    }

                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Receives the state the More/Less tile asks for, the opposite of the current one. The
     * implementer is expected to update the list and call setItemsAndExpanded.
     */
    public interface MoreLessListener {
        void onToggle(boolean expand);
    }

    /**
     * Sets the list to null without notifying. getItemCount then reports zero rows, or four in
     * placeholder mode, and getItems returns null.
     */
    public void clear() {
        this.items = null;
    }

    /**
     * Returns the live array, including any tmplid values the binders wrote into its items.
     */
    public JSONArray getItems() {
        return this.items;
    }

    /**
     * Read at bind time, so rows already bound keep the previous listener until they rebind.
     */
    public void setOnItemClickListener(View.OnClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setListener(MoreLessListener listener) {
        this.listener = listener;
    }

    /**
     * Affects only future inflations, counting and binding. No refresh is triggered. Set it before
     * setItems(null) so that call fills in the four dummy entries.
     */
    public void setPlaceholderMode(boolean placeholderMode) {
        this.placeholderMode = placeholderMode;
    }

    /**
     * Wraps the drawable so the tint works on all API levels through DrawableCompat, and returns
     * the wrapper, which the caller must use in place of the original.
     */
    public static Drawable tintDrawable(Drawable drawable, int color) {
        Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(wrappedDrawable, color);
        return wrappedDrawable;
    }

    /**
     * Has an effect only in bindComboItem, for non-combo items while itemWidth is zero.
     */
    public void setUseItemWidth(boolean useItemWidth) {
        this.useItemWidth = useItemWidth;
    }

    /**
     * Zero leaves row heights to the layout in most binders, but bindImageCard uses the value as
     * given.
     */
    public void setItemHeight(int height) {
        this.itemHeight = height;
    }


    /**
     * Use 2 for the overlay offer cards or 3 for the compact grid with margins. It is read by the
     * type 17 and 18 binders.
     */
    public void setLayoutMode(int mode) {
        this.layoutMode = mode;
    }

    /**
     * An empty or null text leaves the view's earlier content in place, so a recycled row may keep
     * the previous item's text.
     */
    public void setTextWithNewlines(TextView textView, String text) {
        try {
            if(!TextUtils.isEmpty(text)) {
                // Convert the escaped newline "\\n" to an actual newline "\n"
                String formattedText = text.replaceAll("\\\\n", "\n");
                // Set the formatted text in the TextView
                textView.setText(formattedText);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

}
