/*
 * Builds the pages of a banner carousel from a JSONArray, and each item's tempId decides whether
 * its page is an image, a video or a Lottie/image card. instantiateItem inflates a page, binds it
 * and adds it to the container; destroyItem stops and releases any video player in the page before
 * removing it. Video pages get fullscreen and exit buttons. These rotate the activity, resize the
 * hosting banners view and switch paging, dots, lines and app-bar dragging, then restore them on
 * exit. The click and touch listeners are read while pages are bound, so they must be set before
 * pages are created.
 */
package app.adapters;

import app.R;
import app.core.SecurePrefs;

import android.animation.Animator;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.PagerAdapter;

import ApiCallbacks.BannerCallback;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.appbar.AppBarLayout;
import com.pelnora.selfcare.BaseActivity;
import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.controls.DynamicCustomizedBannersForSplash;
import com.pelnora.selfcare.custom_video_player.CustomVideoPlayer;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;
import com.pelnora.selfcare.utils.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

public class DynamicBannerAdapter2 extends PagerAdapter {
    private final BaseActivity activity;

    private JSONArray bannerData = new JSONArray();
    private View.OnClickListener itemClickListener = null;
    private final DynamicCustomizedBannersForSplash banners;
    private int defaultHeight = 0;
    /**
     * Banner height saved when entering fullscreen and restored on exit; a value of 0 or less
     * makes exit fall back to 187 scaled to the screen.
     */
    private int savedHeight;
    private boolean fullscreen;

    private String title = "";

    private final Context context;
    private View.OnTouchListener touchListener;
    /**
     * Holds the Lottie view of the last card page bound and is replaced each time another card
     * page is bound.
     */
    private LottieAnimationView lottieView;
    private boolean enabled = false;
    /**
     * Attached to every card animation; all four callbacks are empty.
     */
    private Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {

        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }

    };

    public DynamicBannerAdapter2(Context context, BaseActivity activity, DynamicCustomizedBannersForSplash lDynamicCustomizedBanners, boolean isDataBalance) {
        AppLogger.logInfo("DCBAFS", "DCBAFS constructor");

        this.context = context;
        this.activity = activity;
        this.banners = lDynamicCustomizedBanners;
        this.enabled = isDataBalance;

    }

    public void setCallback(BannerCallback bannerCallback) {

    }

    @Override
    public int getCount() {
        return bannerData.length();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Every page is recreated when the data changes.
        return POSITION_NONE;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        AppLogger.logInfo("DCBAFS", "DCBAFS instantiateItem::" + bannerData);
        // A fresh page view is inflated for every position; the returned view is the page key that
        // isViewFromObject matches by identity.
        View view = View.inflate(context, R.layout.dynamic_acidity_check_resource_item, null);
        try {
            JSONObject lBannerItem = bannerData.getJSONObject(position);
            // bindBannerView is what adds the page to the container.
            bindBannerView(container, position, view, lBannerItem);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        return view;
    }

    /**
     * Method to bindBannerView carousel and video view
     *
     * @param container  view container
     * @param view       view item
     * @param lBannerItem banner item
     */
    private void bindBannerView(ViewGroup container, int position, View view, JSONObject lBannerItem) {
        try {
            AppLogger.logInfo("DCBAFS", "DCBAFS initViews2");
            final View lLottieLayout = view.findViewById(R.id.lottie_layout);
            final ImageView lBannerImage = view.findViewById(R.id.iv_banner);
            final View lPlayerLayout = view.findViewById(R.id.player_layout);

            // tempId 10: image banner, 11: video banner, anything else: lottie banner
            if (10 == lBannerItem.optInt("tempId", 9)) {
                lBannerImage.setVisibility(View.VISIBLE);
                lPlayerLayout.setVisibility(View.GONE);
                lLottieLayout.setVisibility(View.GONE);
                // The image carries the whole banner JSON as its tag, while the page root below
                // carries only the position; both share the same click listener.
                lBannerImage.setTag(lBannerItem);
                lBannerImage.setOnClickListener(itemClickListener);
                String lImageUrl = lBannerItem.optString("img");
                // Only absolute http or https URLs are loaded; any other value leaves the image
                // view without a picture set here.
                if (lImageUrl.startsWith("http://") || lImageUrl.startsWith("https://")) {
                    ImageLoader.loadImageWithError(context, lImageUrl, lBannerImage, R.drawable.banner_error_placeholder);
                }
            } else if (11 == lBannerItem.optInt("tempId", 9)) {
                bindVideoBanner(position, lBannerItem, lLottieLayout, lBannerImage, lPlayerLayout);
            } else {
                lBannerImage.setVisibility(View.GONE);
                lPlayerLayout.setVisibility(View.GONE);
                lLottieLayout.setVisibility(View.VISIBLE);
                bindImageBanner(position, lBannerItem, lLottieLayout);
            }
            view.setTag(position);
            view.setOnClickListener(itemClickListener);
            if (touchListener != null) {
                view.setOnTouchListener(touchListener);
            }
            // Adding the page to the container is required of instantiateItem; destroyItem removes
            // it again.
            container.addView(view, 0);
        } catch (Exception e) {
            AppLogger.logException(e);
        }

    }

    private void bindImageBanner(int position, JSONObject lBannerItem, View lLottieLayout) {
        try {
            String lBgColor = lBannerItem.optString("bgcolor");

            // Color.parseColor accepts forms such as "#RRGGBB". An unparseable value throws
            // IllegalArgumentException, which the catch below logs, and the rest of the card setup
            // is skipped. The color int is also kept under the card_view tag key.
            if (!TextUtils.isEmpty(lBgColor)) {
                lLottieLayout.setBackgroundColor(Color.parseColor(lBgColor));
                lLottieLayout.setTag(R.id.card_view, Color.parseColor(lBgColor));
            }
            // The layout, the Lottie view and the page root all get the position tag and the same
            // listener, so a tap anywhere on the card reports its index.
            lLottieLayout.setTag(position);
            lLottieLayout.setOnClickListener(itemClickListener);

            lottieView = lLottieLayout.findViewById(R.id.lottie_holder);
            lottieView.setTag(position);
            lottieView.setOnClickListener(itemClickListener);
            String lImageUrl;

            String sImgUrl = "";
            // Language code "2" selects the img_mm asset; any other code selects img_en.
            if ("2".equalsIgnoreCase(AppUtils.getLanguageCode(activity))) {
                sImgUrl = lBannerItem.optString("img_mm");
                if (sImgUrl.endsWith(".json")) {
                    lBannerItem.optString("index");
                }
            } else {
                sImgUrl = lBannerItem.optString("img_en");
                if (sImgUrl.endsWith(".json")) {
                    lBannerItem.optString("index");
                }
            }
            lImageUrl = sImgUrl;

            // A .json URL is loaded as a Lottie animation, with the URL also used as its cache
            // key; anything else is loaded as a plain image with a placeholder on error.
            if (lImageUrl.endsWith(".json")) {
                lottieView.setAnimationFromUrl(lImageUrl, lImageUrl);
                lottieView.addAnimatorListener(animatorListener);
                // A local copy is needed so the failure listener pauses this page's view even
                // after lottieView has been replaced by a later page.
                final LottieAnimationView lPageLottie = lottieView;
                lottieView.setFailureListener(throwable -> {
                    lPageLottie.pauseAnimation();
                    AppLogger.logThrowable(throwable);
                });
            } else {
                ImageLoader.loadImageWithError(context, lImageUrl, lottieView, R.drawable.lottie_placeholder);
            }

            TextView shortText = lLottieLayout.findViewById(R.id.icp_name);
            TextView header = lLottieLayout.findViewById(R.id.tv_header);
            TextView longText = lLottieLayout.findViewById(R.id.tv_long_text);

            header.setText(lBannerItem.optString("header"));
            if (TextUtils.isEmpty(lBannerItem.optString("header"))) {
                header.setVisibility(View.GONE);
            } else {
                header.setVisibility(View.VISIBLE);
            }

            String lShortText = lBannerItem.optString("shorttext");

            shortText.setText(lShortText);
            // Short text is hidden when it is blank after trimming, but header and long text are
            // hidden only when empty, so a long text of only spaces stays visible.
            shortText.setVisibility(lBannerItem.optString("shorttext").trim().isEmpty() ? View.GONE : View.VISIBLE);

            String lLongText = lBannerItem.optString("longtext");
            longText.setText(lLongText);
            if (TextUtils.isEmpty(lBannerItem.optString("longtext"))) {
                longText.setVisibility(View.GONE);
            } else {
                longText.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            AppLogger.logInfo("BANNERS CHILD", "onBannersChildClick " + "DynamicCustomizedBanners Exception: " + lBannerItem);
            AppLogger.logException(e);
        }
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        try {
            // Looks up the player within the page being removed.
            CustomVideoPlayer lVideoPlayer = ((View) object).findViewById(R.id.banner_video);
            // Only video pages contain a player, so other pages go straight to removal.
            if (lVideoPlayer != null) {
                lVideoPlayer.stop();
                lVideoPlayer.release();
            }

            container.removeView((View) object);
        } catch (Exception e) {
            AppLogger.logException(e);
        }

    }

    /**
     * Method to bindBannerView video player for video banner
     *
     * @param lPosition view position
     * @param lItem     banner data
     */
    private void bindVideoBanner(int lPosition, JSONObject lItem, View lLottieLayout, ImageView lBannerImage, View lPlayerLayout) {
        try {
            lBannerImage.setVisibility(View.GONE);
            lPlayerLayout.setVisibility(View.VISIBLE);
            lLottieLayout.setVisibility(View.GONE);
            CustomVideoPlayer lVideoPlayer = lPlayerLayout.findViewById(R.id.banner_video);
            lVideoPlayer.setTag(lItem);
            // Trimmed, so spaces around video_url never reach the player.
            lVideoPlayer.setMediaUrl(lItem.optString("video_url").trim());
            AppLogger.logInfo("VIDEO URL", "VIDEO URL: " + lItem.optString("video_url").trim());
            // Audio set to ON or D unmutes the player; D also hides the audio control in
            // setupAudioAndFullscreen.
            boolean lAudio = "ON".equalsIgnoreCase(lItem.optString("audio")) ||
                    "D".equalsIgnoreCase(lItem.optString("audio"));

            // The builder runs only for a player not yet initialized. vloop Y makes it loop and
            // autoplay stays off, because start is called after the controls are wired.
            if (!lVideoPlayer.isInitialized()) {
                lVideoPlayer.setControlsVisible(false)
                        .setMute(!lAudio)
                        .setLoop("Y".equalsIgnoreCase(lItem.optString("vloop")))
                        .setAutoPlay(false).build();
            }

            setupAudioAndFullscreen(lItem, lVideoPlayer);

            TextView lTitle = lVideoPlayer.findViewById(R.id.tv_title);
            if (lTitle != null) {
                // Button text that is empty or the literal null hides the title. Otherwise the
                // title becomes the more string with the text and " >", and taps go to the
                // activity with the banner JSON as the tag.
                if (TextUtils.isEmpty(lItem.optString("btntext")) || "null".equalsIgnoreCase(lItem.optString("btntext"))) {
                    lTitle.setVisibility(View.GONE);
                } else {
                    lTitle.setText(context.getString(R.string.more, lItem.optString("btntext"), " >"));
                    lTitle.setOnClickListener(activity);
                    lTitle.setTag(lItem);
                    lTitle.setVisibility(View.VISIBLE);
                }
            }
            ImageView lExitFullscreen = lVideoPlayer.findViewById(R.id.exo_minimize_button);
            ImageView lFullscreen = lVideoPlayer.findViewById(R.id.exo_fullscreen_button);

            setupFullscreenToggle(lTitle, lExitFullscreen, lFullscreen);
            lVideoPlayer.start();

        } catch (Exception e) {
            AppLogger.logException(e);
        }

        // Sits after the try, so it is logged even when binding failed.
        AppLogger.logInfo("Dynamic type", "Dynamic type: " + "player: " + lPosition);
    }

    /**
     * Method to setup audio and full screen action
     *
     * @param lItem        videoBanner item
     * @param lVideoPlayer video player
     */
    private void setupAudioAndFullscreen(JSONObject lItem, CustomVideoPlayer lVideoPlayer) {

        // AUDIO
        View lAudioView = lVideoPlayer.findViewById(R.id.audio_video);
        if ("D".equalsIgnoreCase(lItem.optString("audio"))) {
            lAudioView.setVisibility(View.GONE);
        } else {
            lAudioView.setVisibility(View.VISIBLE);
        }
        // FULLSCREEN
        View lFullscreenView = lVideoPlayer.findViewById(R.id.exo_fullscreen);
        if (lFullscreenView != null) {
            // The fullscreen control shows only when fullscreen is ON in any letter case; the view
            // may be absent from the player, so it is checked for null.
            if ("ON".equalsIgnoreCase(lItem.optString("fullscreen"))) {
                lFullscreenView.setVisibility(View.VISIBLE);
            } else {
                lFullscreenView.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Method to setup full screen listener
     *
     * @param lTitle             video title
     * @param lExitFullscreen    exit fulls screen
     * @param lFullscreenAction full screen
     */
    private void setupFullscreenToggle(TextView lTitle, ImageView lExitFullscreen, ImageView lFullscreenAction) {
        try {

            // Entering fullscreen switches to landscape and turns off the activity's connection
            // and locale hooks. It also stops auto-scroll, replaces the banner height with the
            // stored dw preference, hides dots and lines, and disables app-bar dragging.
            lFullscreenAction.setOnClickListener(v -> {

                Pelnora.setBalancePanelActive(true);

                if (lTitle != null) lTitle.setVisibility(View.GONE);
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                activity.onConnectionChecked(false);
                activity.onLocaleChecked(false);
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
                banners.stopAutoScroll();
                // Must be saved before the height is overwritten; read afterwards, it would hold
                // the fullscreen height and exit could not restore the original.
                savedHeight = banners.getLayoutParams().height;
                banners.getLayoutParams().height = SecurePrefs.getInstance(activity).getInt("dw");
                if (banners.getmDots() != null) {
                    banners.getmDots().setVisibility(View.INVISIBLE);
                }
                if (banners.getmLines() != null) {
                    banners.getmLines().setVisibility(View.INVISIBLE);
                }
                banners.setPagingEnabled(true);
                setDefaultHeight(activity.scaleToScreen(SecurePrefs.getInstance(activity).getInt("dw")));
                lFullscreenAction.setVisibility(View.GONE);
                lExitFullscreen.setVisibility(View.VISIBLE);
                setDragEnabled(false);
            });

            // Exit reverses entry: portrait orientation, hooks back on, and the height restored
            // from savedHeight or the 187 fallback.
            lExitFullscreen.setOnClickListener(v -> {

                Pelnora.setBalancePanelActive(false);

                if (lTitle != null && !TextUtils.isEmpty(lTitle.getText().toString())) {
                    lTitle.setVisibility(View.VISIBLE);
                }
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                activity.onConnectionChecked(true);
                activity.onLocaleChecked(true);
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE);
                if (banners != null) {
                    banners.getLayoutParams().height = savedHeight <= 0 ? activity.scaleToScreen(187) : savedHeight;
                    // Passes true only when there is one banner or none.
                    banners.setPagingEnabled(bannerData.length() <= 1);
                }
                setDefaultHeight(savedHeight <= 0 ? activity.scaleToScreen(187) : savedHeight);
                lFullscreenAction.setVisibility(View.VISIBLE);
                lExitFullscreen.setVisibility(View.GONE);

                // Dots and lines reappear only when there is more than one banner; otherwise they
                // stay invisible.
                if (banners != null && banners.getmDots() != null) {
                    if (getBannerData().length() > 1) {
                        banners.getmDots().setVisibility(View.VISIBLE);
                    }
                }
                if (banners != null && banners.getmLines() != null) {
                    if (getBannerData().length() > 1) {

                        banners.getmLines().setVisibility(View.VISIBLE);
                    }
                }
                setDragEnabled(true);
            });
        } catch (Exception e) {
            AppLogger.logException(e);
        }

    }

    public JSONArray getBannerData() {
        return bannerData;
    }

    /**
     * A null array becomes an empty one so getCount and the exit handler can call length();
     * existing pages are not refreshed here.
     */
    public void setBannerData(JSONArray data) {
        try {
            if (data == null) {
                bannerData = new JSONArray();
            } else {
                bannerData = data;
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    public void setDefaultHeight(int lDefaultHeight) {
        this.defaultHeight = lDefaultHeight;
    }

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }

    public void setItemClickListener(View.OnClickListener lItemClickListener) {
        this.itemClickListener = lItemClickListener;
    }

    public void setTouchListener(View.OnTouchListener lTouchListener) {
        this.touchListener = lTouchListener;
    }

    // Enables or disables dragging of the AppBarLayout that hosts the banners
    private void setDragEnabled(final boolean dragEnabled) {
        try {
            // Acts only when the banners' parent is an AppBarLayout. Layout params that are not
            // CoordinatorLayout params throw ClassCastException, which is logged.
            View headerLayout = banners.getBannersParentView();
            if (headerLayout instanceof AppBarLayout) {
                if (((AppBarLayout) headerLayout).getLayoutParams() != null) {
                    CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((AppBarLayout) headerLayout).getLayoutParams();
                    // A new Behavior replaces any previous one, and its drag callback returns the
                    // flag captured for this call.
                    AppBarLayout.Behavior lBehavior = new AppBarLayout.Behavior();
                    lBehavior.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
                        @Override
                        public boolean canDrag(@NonNull AppBarLayout appBarLayout) {
                            return dragEnabled;
                        }
                    });
                    params.setBehavior(lBehavior);
                }

            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    public void setFullscreen(boolean lIsSetFullscreen) {
        this.fullscreen = lIsSetFullscreen;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Variable to select currently visible item
     */
    private int selectedIndex = 0;

}
