/*
 * Renders one circular carousel item: an icon (either a full-size image or a smaller image on a
 * tinted circle), a title, and top and bottom short texts. The constructor inflates the layout and
 * applies any texts given as XML attributes. parseData then copies the display fields out of a
 * JSON object, and bindView applies them to the child views, sizing, tinting and dimming as the
 * type and flags require. parseData must run before bindView, because bindView reads only the
 * stored fields. setTitle and bindView branch on the field set by setmType, not on parseData's
 * type argument, so setmType also has to be called before binding.
 */
package com.pelnora.selfcare.controls.templates;

import androidx.core.text.HtmlCompat;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pelnora.selfcare.R;
import com.pelnora.selfcare.controls.CustomTextView;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;
import com.pelnora.selfcare.utils.ImageLoader;

import org.json.JSONObject;

import androidx.core.content.ContextCompat;

public class CircleCarosal extends RelativeLayout{

    private Context context;
    private CustomTextView titleView;
    private CustomTextView shortTopView;
    private CustomTextView shortBottomView;
    private LinearLayout shortTopLayout;
    private LinearLayout shortBottomLayout;
    private ImageView image;
    private ImageView fullImage;
    /**
     * Set from the JSON "isfullicon" flag; it decides whether setImage fills fullImage or image,
     * and which sizing branch bindView takes.
     */
    private boolean fullIcon = false;
    private RelativeLayout iconContainer;
    private View rootView;
    private OnClickListener clickListener;
    private String title;
    private String shortTopText;
    private String shortBottomText;
    private String imgUrl;
    private String bgColor;
    private LinearLayout imageLayout;
    /**
     * This and imageAlpha hold the undimmed baselines that bindView restores. imageAlpha 0 means
     * they have not been captured yet.
     */
    private float alpha;
    private boolean visible = true;
    private int imageAlpha = 0;
    /**
     * The object given to parseData. When it is set, bindView stores it as the root view's tag,
     * where the shared click listener can read it from the clicked view.
     */
    private org.json.JSONObject data;
    private int type;
    /**
     * Sets the field that bindView and setTitle test. parseData's own type argument never changes
     * it.
     */
    public void setmType(int mType) {
        this.type = mType;
    }
    /**
     * Read from "mpt_level_alert"; when true, bindView may dim the item and show upgrade text.
     */
    private boolean mptLevelAlert;

    public CircleCarosal(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // The TypedArray is recycled once the strings are read. Only non-empty texts are applied,
        // so a missing attribute leaves the layout's own text in place.
        final TypedArray styled = context.obtainStyledAttributes(attrs, R.styleable.CircleCarosal);
        final String shortTopText = styled.getString(R.styleable.CircleCarosal_shortTopText);
        final String shortBottomText = styled.getString(R.styleable.CircleCarosal_shortBottomText);
        final String title = styled.getString(R.styleable.CircleCarosal_carouselTitle);
        styled.getString(R.styleable.CircleCarosal_carouselIcon);
        styled.recycle();
        // attachToRoot is true, so the inflated layout becomes a child of this RelativeLayout and
        // the findViewById calls below find its views.
        rootView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.mycroselcare_category_carosal, this, true);

        titleView = findViewById(R.id.title);
        shortTopView = findViewById(R.id.short_text_top);
        shortBottomView = findViewById(R.id.short_text_bottom);
        imageLayout = findViewById(R.id.image_layout);
        iconContainer = findViewById(R.id.rel_holder);
        shortTopLayout = findViewById(R.id.short_text_top_layout);
        shortBottomLayout = findViewById(R.id.short_text_bottom_layout);
        image = findViewById(R.id.image_icon);
        fullImage = findViewById(R.id.full_image_icon);

        if(!TextUtils.isEmpty(shortTopText)){
            shortTopView.setText(shortTopText);
        }

        if(!TextUtils.isEmpty(shortBottomText)){
            shortBottomView.setText(shortBottomText);
        }

        if(!TextUtils.isEmpty(title)){
            titleView.setText(title);
        }
    }

    /**
     * Tints the circle's background drawable with SRC_ATOP, which keeps the drawable's shape and
     * fills it with the JSON colour. An empty value, or the string "null" that optString returns
     * for a JSON null, falls back to #00CCCCCC, whose 00 alpha makes it transparent. A string that
     * Color.parseColor rejects throws, and the exception is only logged.
     */
    private void applyBgColor() {
        try {
            if (!TextUtils.isEmpty(bgColor) && !"null".equalsIgnoreCase(bgColor)) {
                imageLayout.getBackground().setColorFilter(Color.parseColor(bgColor), PorterDuff.Mode.SRC_ATOP);
            } else {
                imageLayout.getBackground().setColorFilter(Color.parseColor("#00CCCCCC"), PorterDuff.Mode.SRC_ATOP);
            }
        }catch (Exception e){
            AppLogger.logException(e);
        }
    }

    /**
     * The top text and its layout go GONE, but the bottom layout only goes INVISIBLE, so it still
     * takes up its space.
     */
    public void setContentVisible(boolean visible){
        this.visible = visible;
        shortTopView.setVisibility(visible ? VISIBLE : GONE);
        shortBottomLayout.setVisibility(visible ? VISIBLE : INVISIBLE);
        shortTopLayout.setVisibility(visible ? VISIBLE : GONE);

    }

    /**
     * Call after parseData. Most sizes go through AppUtils.scaleForScreenWidth with the given
     * activity, but the container width casts getContext() to Activity. If the view was built with
     * another kind of context, that cast throws, the catch below logs it, and the rest of the
     * binding is skipped.
     */
    public void bindView(OnClickListener clickListener, Activity activity) {
        try {
            this.clickListener = clickListener;
            AppLogger.logInfo("MWIDTH: Circle Carosal", "MWIDTH: Circle : isfullIcon: " + fullIcon + ", title: " + type + ", shortTopText: " + shortTopText + ", shortBottomText: " + shortBottomText + ", imgUrl: " + imgUrl + ", bgColor: " + bgColor);
            // Type 480 uses smaller sizes and its own margins
            if (type == 480) {
                if(fullIcon){
                    iconContainer.getLayoutParams().width = AppUtils.scaleForScreenWidth(76, (Activity) getContext());
                    ((MarginLayoutParams) iconContainer.getLayoutParams()).leftMargin = 1;
                    ((MarginLayoutParams) iconContainer.getLayoutParams()).rightMargin = 3;
                    iconContainer.setLayoutParams(iconContainer.getLayoutParams());
                    fullImage.getLayoutParams().width = AppUtils.scaleForScreenWidth(52, activity);
                    fullImage.getLayoutParams().height = AppUtils.scaleForScreenWidth(52, activity);
                }else {
                    applyBgColor();
                    iconContainer.getLayoutParams().width = AppUtils.scaleForScreenWidth(78, (Activity) getContext());
                    ((MarginLayoutParams) iconContainer.getLayoutParams()).leftMargin = 2;
                    ((MarginLayoutParams) iconContainer.getLayoutParams()).rightMargin = 4;
                    iconContainer.setLayoutParams(iconContainer.getLayoutParams());
                    imageLayout.getLayoutParams().width = AppUtils.scaleForScreenWidth(58, activity);
                    imageLayout.getLayoutParams().height = AppUtils.scaleForScreenWidth(58, activity);
                    image.getLayoutParams().width = AppUtils.scaleForScreenWidth(32, activity);
                    image.getLayoutParams().height = AppUtils.scaleForScreenWidth(32, activity);
                }
            } else {
                if(fullIcon){
                    iconContainer.getLayoutParams().width = AppUtils.scaleForScreenWidth(80, (Activity) getContext());
                    fullImage.getLayoutParams().width = AppUtils.scaleForScreenWidth(52, activity);
                    fullImage.getLayoutParams().height = AppUtils.scaleForScreenWidth(52, activity);
                }else {
                    applyBgColor();
                    iconContainer.getLayoutParams().width = AppUtils.scaleForScreenWidth(76, (Activity) getContext());
                    image.getLayoutParams().width = AppUtils.scaleForScreenWidth(36, activity);
                    image.getLayoutParams().height = AppUtils.scaleForScreenWidth(36, activity);
                }
            }
            // Texts are rendered as HTML. An empty value or "null" hides the row with INVISIBLE,
            // which keeps its height.
            if(!TextUtils.isEmpty(shortTopText) && !"null".equalsIgnoreCase(shortTopText)){
                shortTopLayout.setVisibility(VISIBLE);
                shortTopView.setVisibility(VISIBLE);
                shortTopView.setText(HtmlCompat.fromHtml(shortTopText, 0));
            }else{
                shortTopLayout.setVisibility(INVISIBLE);
                shortTopView.setVisibility(View.INVISIBLE);
            }
            if(!TextUtils.isEmpty(shortBottomText) && !"null".equalsIgnoreCase(shortBottomText)){
                shortBottomLayout.setVisibility(VISIBLE);
                shortBottomView.setText(HtmlCompat.fromHtml(shortBottomText, 0));
            }else{
                shortBottomLayout.setVisibility(View.INVISIBLE);
            }
            if(data != null) {
                rootView.setTag(data);
                rootView.setOnClickListener(clickListener);
            }
            setTitle(title);
            setImage(imgUrl);
            setShortTopText(shortTopText);
            setShortBottomText(shortBottomText);
            setBgColor(bgColor);

            // On the first bind imageAlpha is still 0, so the image alpha and the top text's alpha
            // are captured before any dimming below. Later binds skip this step, so a dimmed image
            // (alpha 63) is never recorded as the baseline.
            if(imageAlpha == 0){
                imageAlpha = image.getImageAlpha();
                alpha = shortTopView.getAlpha();
            }
            // The item is dimmed only when mptLevelAlert is set, the profile-status check is true
            // and the current level is below 3. In that case the top row shows the upgrade text,
            // the image drops to 63 of 255 and the texts drop to 0.5 and 0.3 alpha. Every other
            // path restores the captured baselines, so a re-bound view does not stay dimmed.
            if (mptLevelAlert) {
                if (AppUtils.isMptProfileStatusZero(context)) {
                 if (AppUtils.getCurrentLevel(context) < 3) {
                     shortTopView.setText(AppUtils.getUpgradeText(context));
                     shortTopView.setVisibility(VISIBLE);
                     shortTopLayout.setVisibility(VISIBLE);
                     image.setImageAlpha(63);
                     shortTopView.setAlpha(0.5f);
                     shortBottomView.setAlpha(0.3f);
                     titleView.setAlpha(0.3f);
                 } else {
                     image.setImageAlpha(imageAlpha);
                     shortTopView.setAlpha(alpha);
                     shortBottomView.setAlpha(alpha);
                     titleView.setAlpha(alpha);
                 }
                } else {
                    image.setImageAlpha(imageAlpha);
                    shortTopView.setAlpha(alpha);
                    shortBottomView.setAlpha(alpha);
                    titleView.setAlpha(alpha);
                }
            } else {
                image.setImageAlpha(imageAlpha);
                shortTopView.setAlpha(alpha);
                shortBottomView.setAlpha(alpha);
                titleView.setAlpha(alpha);
            }

        }catch (Exception e){
            AppLogger.logException(e);
        }
    }

    /**
     * Missing keys give "" through optString. For the image, "img" is read first and "imageicon"
     * only when "img" is empty; type 66 with a non-empty "img" takes "imgurl" instead. For
     * example, {"img":"","imageicon":"a.png"} gives "a.png" for any type.
     */
    public void parseData(org.json.JSONObject carosalObj, int type) {
        data = carosalObj;
        imgUrl = carosalObj.optString("img");
        fullIcon = carosalObj.optBoolean("isfullicon", false);
        mptLevelAlert = carosalObj.optBoolean("mpt_level_alert", false);
        if(TextUtils.isEmpty(imgUrl)){
            imgUrl = carosalObj.optString("imageicon");
        }else if(type == 66){
            imgUrl = carosalObj.optString("imgurl");
        }
        // The title key depends on the widget type
        if(type == 480) {
            // Type 480 reads "title", type 66 reads "moretitle", and 48 and every other type read
            // "header".
            title = carosalObj.optString("title");
        }else if(type == 48) {
            title = carosalObj.optString("header");
        }else if(type == 66) {
            title = carosalObj.optString("moretitle");
        }else {
            title = carosalObj.optString("header");
        }
        shortTopText = carosalObj.optString("shorttext");
        shortBottomText = carosalObj.optString("longtext");
        bgColor = carosalObj.optString("bgcolor");
    }

    public String getBgColor() {
        return bgColor;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getShortBottomText() {
        return shortBottomText;
    }

    public String getShortTopText() {
        return shortTopText;
    }

    public String getTitle() {
        return title;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    /**
     * Shows exactly one of fullImage and imageLayout, depending on fullIcon. An empty URL skips
     * loading but still switches visibility, so the view keeps whatever image it already had.
     */
    public void setImage(String imgUrl) {
        try {
            if(fullIcon){
                if (!TextUtils.isEmpty(imgUrl)) {
                    ImageLoader.loadImageOrPlaceholder(context, imgUrl, fullImage, R.drawable.ic_action_overflow);
                }
                fullImage.bringToFront();
                fullImage.setVisibility(VISIBLE);
                imageLayout.setVisibility(GONE);
            }else{
                if (!TextUtils.isEmpty(imgUrl)) {
                    ImageLoader.loadImageOrPlaceholder(context, imgUrl, image, R.drawable.ic_action_overflow);
                }
                fullImage.setVisibility(GONE);
                imageLayout.setVisibility(VISIBLE);
                image.bringToFront();
            }
        }catch (Exception e){
            AppLogger.logException(e);
        }
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setShortBottomText(String shortBottomText) {
        this.shortBottomText = shortBottomText;
    }

    public void setShortTopText(String shortTopText) {
        this.shortTopText = shortTopText;
    }

    /**
     * An empty title leaves the previous text and visibility untouched. Type 480 gets a fixed size
     * 12 and at least two lines. Other types post a task that runs after layout, once getLineCount
     * is known, and sets the minimum height to lines × line height; for example, 2 lines of 18 px
     * give 36 px.
     */
    public void setTitle(String title) {
        if(!TextUtils.isEmpty(title)){
            titleView.setText(title);
            titleView.setVisibility(VISIBLE);
            if(type == 480){
                titleView.setTextSize(12);
                titleView.setTextColor(ContextCompat.getColor(context,R.color.more_item_color));
                titleView.setMinLines(2);
            }else {
                titleView.post(() -> {
                    int lineheight = titleView.getLineCount() * titleView.getLineHeight();
                    titleView.setMinHeight(lineheight);
                });
            }
        }
    }
}
