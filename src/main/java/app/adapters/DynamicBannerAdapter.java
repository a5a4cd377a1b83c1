/*
 * Binds a ViewPager of promotional banners from a JSONArray of item objects. Each page inflates
 * one layout and, based on the item's tempId, shows an image card, an inline video, a game banner
 * or a creative banner; when the banner type is referral_top_banners it shows a referral layout
 * instead. Callers set layout flags, sizes and listeners through setters before calling setItems,
 * because instantiateItem reads them only when a page is bound. Tapping a video's expand control
 * stamps an ID into the item, launches the full-screen player and registers playbackReceiver. When
 * the matching broadcast comes back, the remembered player resumes at the reported offset. App-bar
 * dragging is turned off while a video is expanded and turned back on when the broadcast arrives
 * or the return control is tapped.
 */
package app.adapters;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.PagerAdapter;

import ApiCallbacks.BannerCallback;
import app.timers.OfferCountdownTimer;

import com.google.android.material.appbar.AppBarLayout;
import com.pelnora.selfcare.BaseActivity;
import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.VideoPlayerActivityFast;
import com.pelnora.selfcare.controls.CustomTextView;
import com.pelnora.selfcare.controls.DynamicCustomizedBanners;
import com.pelnora.selfcare.custom_video_player.CustomVideoPlayer;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;
import com.pelnora.selfcare.utils.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DynamicBannerAdapter extends PagerAdapter {
   private final Context context;

    private final BaseActivity activity;
    private final DynamicCustomizedBanners banners;
    private boolean compactLayout;
    private boolean fromHome = false;
    private boolean addPlaceholders = true;
    /**
     * Item objects in page order; getCount and instantiateItem index straight into this array.
     */
    private JSONArray items = new JSONArray();
    private View.OnClickListener clickListener = null;
    private View.OnTouchListener touchListener;
    /**
     * Elapsed-realtime value of the latest expand tap, sent to the full-screen player as uniqueID
     * and compared again by playbackReceiver.
     */
    private long clickTimestamp;
    /**
     * A value of 0 means the layout's own width is kept; only bindCreativeBanner applies this
     * override to its image.
     */
    private int itemWidth = 0;
    private int itemHeight = 0;
    /**
     * Used on return from expanded video as the banner and item height when positive; otherwise
     * activity.scaleToScreen(187) is used.
     */
    private int bannerHeight;
    private String bannerType = "";
    /**
     * Last offset string received from the full-screen player, "0" until a broadcast arrives; the
     * expand handler compares the current position against it.
     */
    String playbackOffset = "0";
    /**
     * Only the player whose expand control was tapped most recently is kept here, so the
     * receiver resumes the player of the page that started full-screen playback.
     */
    private CustomVideoPlayer videoPlayer;

    public DynamicBannerAdapter(Context context, BaseActivity activity, DynamicCustomizedBanners banners, boolean fromHome) {
        this.context = context;
        this.activity = activity;
        this.banners = banners;
        this.fromHome = fromHome;
    }

    public void clearItems() {
        // Replacing the array rather than emptying it means any reference obtained earlier from
        // getItems keeps its old contents.
        items = null;
        items = new JSONArray();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        try {
            // The page view comes back as the key object because isViewFromObject uses identity,
            // so the player is looked up inside it and released before removal.
            CustomVideoPlayer customVideoPlayer = ((View) object).findViewById(R.id.customPlayer);
            if (customVideoPlayer != null) {
                customVideoPlayer.pausePlayback();
                customVideoPlayer.releasePlayer();
            }
            container.removeView((View) object);
            AppLogger.logInfo("BANNERS ", "DynamicCustomizedBannersAdapter destroyItem position: " + position +
                    "customVideoPlayer " + customVideoPlayer);
            // The receiver field is shared by every page, so destroying any page unregisters it,
            // not only the page that expanded a video.
            unregisterPlaybackReceiver();
        } catch (Exception exception) {
            AppLogger.logException(exception);
        }
    }

    @Override
    public int getCount() {
        return items.length();
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the pager destroy and rebuild every page on
        // notifyDataSetChanged, so a new items array is always redrawn.
        return POSITION_NONE;
    }

    public JSONArray getItems() {
        return items;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // fromHome takes precedence over compactLayout; for example, fromHome=false with
        // compactLayout=true selects the small child layout.
        int layout = fromHome ? R.layout.dy_banners_child : compactLayout ? R.layout.dynamic_banner_small_child : R.layout.dynamic_banner_large_child;
        if (!TextUtils.isEmpty(bannerType) && bannerType.equalsIgnoreCase("referral_top_banners")) {
            layout = R.layout.list_item_referal;
        }

        // The view is inflated without a parent; the bind methods add it to the container
        // themselves at index 0.
        View itemView = View.inflate(context, layout, null);
        try {
            JSONObject jsonObject = items.getJSONObject(position);
            if (!TextUtils.isEmpty(bannerType) && bannerType.equalsIgnoreCase("referral_top_banners")) {
                // The referral path ignores tempId and the click and touch listeners, and binds
                // only the image and the two texts.
                bindReferralBanner(container, itemView, jsonObject);
            } else {
                bindBanner(container, position, itemView, jsonObject);
            }


        } catch (Exception e) {
            AppLogger.logException(e);
        }

        return itemView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public void resetItems() {
        clearItems();

        items = null;
    }

    public void setAddPlaceholders(boolean addPlaceholders) {
        this.addPlaceholders = addPlaceholders;
    }


    public void setBannerType(String bannerType) {
        this.bannerType = bannerType;
    }

    public void setCallback(BannerCallback callback) {

    }

    public void setCompactLayout(boolean compactLayout) {
        this.compactLayout = compactLayout;
    }

    public void setItemHeight(int height) {
        this.itemHeight = height;
    }

    public void setItemWidth(int width) {
        this.itemWidth = width;
    }

    /**
     * Only the parameter is replaced when null, so a null input with addPlaceholders true yields
     * four empty objects. Each has no tempId, so optInt falls back to 9 and each renders as an
     * empty creative banner.
     */
    public void setItems(JSONArray items) {
        try {
            if (items == null) {
                items = new JSONArray();
                if (addPlaceholders) {
                    items.put(new JSONObject());
                    items.put(new JSONObject());
                    items.put(new JSONObject());
                    items.put(new JSONObject());
                }
            }
            this.items = items;
        } catch (Exception exception) {
            AppLogger.logException(exception);
        }
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }


    public void setOnItemTouchListener(View.OnTouchListener listener) {
        this.touchListener = listener;
    }

    // Resumes the inline player at the offset reported back by the full-screen player.
    private final BroadcastReceiver playbackReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context != null && intent != null) {
                // The action string is compared case-insensitively; the receiver is only
                // registered for this single action, so this check mirrors that filter.
                if (intent.getAction().equalsIgnoreCase("com.pelnora.selfcare.playback_banner_video")) {
                    // clickTimestamp is reset to 0 on a video bind once the expanded player is
                    // no longer attached. A broadcast sent without
                    // uniqueID defaults to 0 and so would match after a rebind.
                    if (clickTimestamp == intent.getLongExtra("uniqueID", 0L)) {
                        // The player is prepared again before seeking because it was paused when
                        // handed to the full-screen activity.
                        videoPlayer.preparePlayer();
                        playbackOffset = intent.getStringExtra("offset");
                        videoPlayer.setPlayBackPosition(AppUtils.parseTimeToMillis(playbackOffset));
                        // Playback starts and is then paused if the full-screen player reported it
                        // was not playing, so the inline player ends up at the offset in the
                        // reported state.
                        videoPlayer.startPlayback();
                        if (!intent.getBooleanExtra("isVideoPlaying", false)) {
                            videoPlayer.pausePlayback();
                        }
                        // Reverses the drag lock set by the expand handler.
                        setAppBarDragEnabled(true);
                    }
                }
            }
        }
    };

    private void unregisterPlaybackReceiver() {
        try {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(playbackReceiver);
        } catch (Exception exception) {
            AppLogger.logException(exception);
        }
    }
    /**
     * expandImage is the expand control and returnImage is the return control. jsonObject is the
     * banner item, mutated in place so it can carry state to the full-screen activity.
     */
    private void bindVideoControls(TextView actionView, ImageView returnImage, ImageView expandImage, JSONObject jsonObject, CustomVideoPlayer customVideoPlayer) {
        try {
            expandImage.setOnClickListener(v -> {
                try {
                    // The timestamp doubles as the request ID: it is written into the item as
                    // uniqueID and must come back unchanged for playbackReceiver to act.
                    clickTimestamp = SystemClock.elapsedRealtime();
                    // Records which page's player to resume, since pages share one receiver and
                    // one field.
                    videoPlayer = customVideoPlayer;
                    long position = customVideoPlayer.getCurrentTime();
                    Boolean isPLaying = customVideoPlayer.isPlaying();
                    // When the current position formats to the same string as the last offset
                    // received back, the item reports not playing; otherwise it reports the
                    // player's live state.
                    jsonObject.put("isVideoPlaying", playbackOffset.equalsIgnoreCase(AppUtils.formatDuration(position)) ? Boolean.FALSE : isPLaying);
                    // Auto-scroll is stopped so the pager does not move away from the page being
                    // played full-screen.
                    banners.stopAutoScroll();
                    setAppBarDragEnabled(false);
                    // The position was read before this pause, so the offset sent matches what the
                    // user saw.
                    customVideoPlayer.pausePlayback();
                    jsonObject.put("offset", AppUtils.formatDuration(position));
                    jsonObject.put("uniqueID", clickTimestamp);
                    ((Pelnora) activity).launchActivity(VideoPlayerActivityFast.class, jsonObject.toString(), jsonObject.optString("video_url").trim(), jsonObject.optString("logo"));
                    // Unregistering before registering keeps one registration for the receiver
                    // across repeated expand taps.
                    unregisterPlaybackReceiver();
                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction("com.pelnora.selfcare.playback_banner_video");
                    LocalBroadcastManager.getInstance(activity).registerReceiver(playbackReceiver, intentFilter);
                } catch (JSONException e) {
                    AppLogger.logException(e);
                }
            });
            returnImage.setOnClickListener(v -> {
                // Undoes the expanded state: restores the action label if it has text, forces
                // portrait, reapplies the immersive flag and restores the banner height.
                Pelnora.setBalancePanelActive(false);
                if (actionView != null) {
                    if (!TextUtils.isEmpty(actionView.getText().toString())) {
                        actionView.setVisibility(View.VISIBLE);
                    }
                }
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                activity.onConnectionChecked(true);
                activity.onLocaleChecked(true);
                activity.getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_IMMERSIVE);
                if (banners != null) {
                    // Height falls back to a screen-scaled 187 when no positive bannerHeight was
                    // set.
                    banners.getLayoutParams().height = bannerHeight > 0 ? bannerHeight : activity.scaleToScreen(187);
                    // DynamicCustomizedBanners.setPagingEnabled(true) locks swiping, so several
                    // items can be swiped again.
                    banners.setPagingEnabled(items.length() <= 1);
                }
                // Also updates itemHeight so creative pages bound later use the restored height.
                setItemHeight(bannerHeight > 0 ? bannerHeight : activity.scaleToScreen(187));
                expandImage.setVisibility(View.VISIBLE);
                returnImage.setVisibility(View.GONE);
                // Dots and line indicators come back only when there is more than one page to
                // indicate.
                if (banners != null && banners.getmDots() != null && getItems().length() > 1) {
                    banners.getmDots().setVisibility(View.VISIBLE);
                }
                if (banners != null && banners.getmLines() != null && getItems().length() > 1) {
                    banners.getmLines().setVisibility(View.VISIBLE);
                }
                // Turns app-bar dragging back on after the lock applied on expand.
                setAppBarDragEnabled(true);

            });
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    private void bindReferralBanner(ViewGroup container, View itemView, JSONObject jsonObject) {
        try {
            ImageView imgReferral;
            CustomTextView textCode, textMsg;
            imgReferral = itemView.findViewById(R.id.imgReferral);
            textCode = (CustomTextView) itemView.findViewById(R.id.titleText);
            textMsg = (CustomTextView) itemView.findViewById(R.id.textMsg);
            // Both dimensions are scaled from screen width, keeping the 328:126 aspect ratio on
            // any device.
            imgReferral.getLayoutParams().width = AppUtils.scaleForScreenWidth(328, activity);
            imgReferral.getLayoutParams().height = AppUtils.scaleForScreenWidth(126, activity);
            imgReferral.requestLayout();
            String imageUrl = jsonObject.optString("img");
            // Only absolute http or https URLs are loaded; any other value leaves the image the
            // layout already shows.
            if (imageUrl.startsWith("http://") || imageUrl.startsWith("https://")) {

                ImageLoader.loadImageWithError(context, imageUrl, imgReferral, R.drawable.ic_referal_welcome);
            }
            if (!TextUtils.isEmpty(jsonObject.optString("header"))) {
                textCode.setText(jsonObject.optString("header"));
            }
            if (!TextUtils.isEmpty(jsonObject.optString("shorttext"))) {
                // Language code "2" adds symmetric side margins to the message before its text is
                // set.
                if ("2".equalsIgnoreCase(AppUtils.getLanguageCode(activity))) {
                    AppUtils.setMargins(textMsg, activity.getResources().getDimensionPixelSize(R.dimen._23sdp), 0, activity.getResources().getDimensionPixelSize(R.dimen._23sdp), 0);
                }
                textMsg.setText(jsonObject.optString("shorttext"));
            }
            // Adding at index 0 matches bindBanner; if an exception occurs before this line, the
            // page is returned without being attached.
            container.addView(itemView, 0);

        } catch (Exception e) {
            AppLogger.logException(e);
        }

    }

    private void configurePlayerControls(JSONObject jsonObject, CustomVideoPlayer customVideoPlayer) {
        View audioControl = customVideoPlayer.findViewById(R.id.volumeControl);
        // Audio "D" hides the volume control; bindVideoBanner still treats "D" as unmuted, so such
        // videos play with sound and no mute toggle.
        if ("D".equalsIgnoreCase(jsonObject.optString("audio"))) {
            audioControl.setVisibility(View.GONE);
        } else {
            audioControl.setVisibility(View.VISIBLE);
        }
        View fullscreenControl = customVideoPlayer.findViewById(R.id.imgFullscreen);
        if (fullscreenControl != null) {
            // The fullscreen control shows only for an explicit "ON"; a missing key hides it.
            if ("ON".equalsIgnoreCase(jsonObject.optString("fullscreen"))) {
                fullscreenControl.setVisibility(View.VISIBLE);
            } else {
                fullscreenControl.setVisibility(View.GONE);
            }
        }
    }

    private void bindVideoBanner(int position, JSONObject jsonObject, View creativeBanner, ImageView imgCard, View videoBanner) {
        try {
            // Resetting the ID invalidates a pending resume once the expanded player is detached.
            if (videoPlayer == null || !videoPlayer.isAttachedToWindow()) {
                clickTimestamp = 0L;
            }
            imgCard.setVisibility(View.GONE);
            videoBanner.setVisibility(View.VISIBLE);
            creativeBanner.setVisibility(View.GONE);
            // This local variable hides the videoPlayer field; the field changes only when the
            // expand control is tapped.
            CustomVideoPlayer videoPlayer = (CustomVideoPlayer) videoBanner.findViewById(R.id.customPlayer);
            videoPlayer.setTag(jsonObject);
            videoPlayer.setMediaUrl(jsonObject.optString("video_url").trim());
            videoPlayer.setFromHome(fromHome);
            AppLogger.logInfo("VIDEO URL", "VIDEO URL: " + jsonObject.optString("video_url").trim());
            boolean audioOn = "ON".equalsIgnoreCase(jsonObject.optString("audio")) || "D".equalsIgnoreCase(jsonObject.optString("audio"));
            // A player that is already playing keeps its earlier configuration, so rebinding does
            // not interrupt it.
            if (!videoPlayer.isPlaying()) {
                // Auto-play is off and the controller is hidden; sound is on only for audio "ON"
                // or "D", and looping only for vloop "Y".
                videoPlayer.setAutoPlay(false)
                        .setMuted(!audioOn)
                        .setLooping("Y".equalsIgnoreCase(jsonObject.optString("vloop"))).setShowController(false)
                        .build();
            }

            configurePlayerControls(jsonObject, videoPlayer);
            TextView actionView = (TextView) videoPlayer.findViewById(R.id.btnAction);
            if (actionView != null) {
                // The literal "null" is excluded because optString returns "null" for a JSON null
                // value.
                if (!TextUtils.isEmpty(jsonObject.optString("btntext")) && !"null".equalsIgnoreCase(jsonObject.optString("btntext"))) {
                    actionView.setText(context.getString(R.string.watch_action, jsonObject.optString("btntext"), " >"));
                    // Taps go to the activity, which receives the item through the view tag set
                    // next.
                    actionView.setOnClickListener(activity);
                    actionView.setTag(jsonObject);
                    actionView.setVisibility(View.VISIBLE);
                } else {
                    actionView.setVisibility(View.GONE);
                }
            }
            ImageView returnImage = (ImageView) videoPlayer.findViewById(R.id.returnImage);
            ImageView expandImage = (ImageView) videoPlayer.findViewById(R.id.expandImage);
            bindVideoControls(actionView, returnImage, expandImage, jsonObject, videoPlayer);

            // Preparing comes after all controls are configured and wired.
            videoPlayer.preparePlayer();
            AppLogger.logInfo("Dynamic type", " videoView " + videoPlayer.getCurrentTime() + " Dynamic type: player: jsonObject " + jsonObject);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        AppLogger.logInfo("Dynamic type", "Dynamic type: player: " + position);
    }

    private void bindBanner(ViewGroup container, int position, View itemView, JSONObject jsonObject) {
        try {
            View creativeBanner, gameBanner, videoBanner;
            ImageView imgCard;
            creativeBanner = itemView.findViewById(R.id.creativeBanner);
            gameBanner = itemView.findViewById(R.id.gameBanner);
            imgCard = (ImageView) itemView.findViewById(R.id.imgCard);
            videoBanner = itemView.findViewById(R.id.videoBanner);
            // tempId 10: image card, 11: video player, 42: game banner, anything else: creative banner
            if (10 == jsonObject.optInt("tempId", 9)) {
                imgCard.setVisibility(View.VISIBLE);
                videoBanner.setVisibility(View.GONE);
                creativeBanner.setVisibility(View.GONE);
                imgCard.setTag(jsonObject);
                // The card and the whole page share the same click listener, but with different
                // tags: the item object here and the position below.
                imgCard.setOnClickListener(clickListener);
                String imageUrl = jsonObject.optString("img");
                if (imageUrl.startsWith("http://") || imageUrl.startsWith("https://")) {
                    ImageLoader.loadImageWithError(context, imageUrl, imgCard, R.drawable.st_image_approved);
                }
            } else {
                if (11 == jsonObject.optInt("tempId", 9)) {
                    bindVideoBanner(position, jsonObject, creativeBanner, imgCard, videoBanner);
                } else {
                    if (42 == jsonObject.optInt("tempId", 9)) {
                        imgCard.setVisibility(View.GONE);
                        videoBanner.setVisibility(View.GONE);
                        gameBanner.setVisibility(View.VISIBLE);
                        creativeBanner.setVisibility(View.GONE);
                        bindCreativeBanner(position, jsonObject, gameBanner);
                    } else {
                        imgCard.setVisibility(View.GONE);
                        videoBanner.setVisibility(View.GONE);
                        creativeBanner.setVisibility(View.VISIBLE);
                        gameBanner.setVisibility(View.GONE);
                        bindCreativeBanner(position, jsonObject, creativeBanner);
                    }
                }
            }
            // The position tag lets the shared click listener tell which page was tapped.
            itemView.setTag(position);
            itemView.setOnClickListener(clickListener);
            if (touchListener != null) {
                itemView.setOnTouchListener(touchListener);
            }

            container.addView(itemView, 0);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    private void bindCreativeBanner(int position, JSONObject jsonObject, View itemView) {
        try {
            final String bgColor = jsonObject.optString("bgcolor");
            if (!TextUtils.isEmpty(bgColor)) {
                // Color.parseColor throws on an unparsable value; the catch below then skips the
                // rest of this binding, leaving buttons and texts unbound.
                itemView.setBackgroundColor(Color.parseColor(bgColor));
                // The parsed colour int is also kept as a tag under R.id.action0, so other code
                // can read the page colour from the view.
                itemView.setTag(R.id.action0, Color.parseColor(bgColor));
            }
            TextView actionButton = (TextView) itemView.findViewById(R.id.action_button);
            actionButton.setTag(position);
            actionButton.setOnClickListener(clickListener);
            AppLogger.logInfo("BANNERS CHILD", "creativeBanner position: " + position + ", onClickListener: " + clickListener);
            // IsRed "1" gives a red button with white text; any other value gives a white button
            // with dark primary text.
            if (("1").equalsIgnoreCase((jsonObject.optString("IsRed")))) {
                actionButton.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_button_red));
                actionButton.setTextColor(ContextCompat.getColor(context, R.color.white));
            } else {
                actionButton.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_button_white));
                actionButton.setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryExtraDark));
            }
            if (TextUtils.isEmpty(jsonObject.optString("btntext"))) {
                // INVISIBLE rather than GONE keeps the button's space, so the layout does not
                // shift when no text is given.
                actionButton.setVisibility(View.INVISIBLE);
            } else {
                actionButton.setText(jsonObject.optString("btntext"));
                actionButton.setVisibility(View.VISIBLE);
            }
            // Language "2" uses a taller bottom padding (19sdp instead of 12sdp); the other three
            // sides are the same.
            if ("2".equalsIgnoreCase(activity.getLanguage())) {
                actionButton.setPadding((int) context.getResources().getDimension(R.dimen._20sdp), (int) context.getResources().getDimension(R.dimen._12sdp), (int) context.getResources().getDimension(R.dimen._20sdp), (int) context.getResources().getDimension(R.dimen._19sdp));
            } else {
                actionButton.setPadding((int) context.getResources().getDimension(R.dimen._20sdp), (int) context.getResources().getDimension(R.dimen._12sdp), (int) context.getResources().getDimension(R.dimen._20sdp), (int) context.getResources().getDimension(R.dimen._12sdp));
            }
            ImageView imageView = (ImageView) itemView.findViewById(R.id.bar_layout);
            // Each dimension is overridden only when its configured size is nonzero.
            if (itemHeight != 0) {
                imageView.getLayoutParams().height = itemHeight;
            }
            if (itemWidth != 0) {
                imageView.getLayoutParams().width = itemWidth;
            }
            TextView titleText = (TextView) itemView.findViewById(R.id.titleText);
            TextView headingText = (TextView) itemView.findViewById(R.id.headingText);
            TextView subHeadingText = (TextView) itemView.findViewById(R.id.subHeadingText);
            if (fromHome) {
                // On home, type "55" always hides the sub-heading; otherwise it shows only when
                // shorttext is set.
                if (!TextUtils.isEmpty(bannerType) && bannerType.equalsIgnoreCase("55")) {
                    subHeadingText.setVisibility(View.GONE);
                } else {
                    if (TextUtils.isEmpty(jsonObject.optString("shorttext"))) {
                        subHeadingText.setVisibility(View.GONE);
                    } else {
                        subHeadingText.setVisibility(View.VISIBLE);
                    }
                }
                headingText.setText(jsonObject.optString("header"));
                // On home, longtext goes to the title and shorttext to the sub-heading; the branch
                // below swaps these two fields.
                titleText.setText(jsonObject.optString("longtext"));
                subHeadingText.setText(jsonObject.optString("shorttext"));
                if (TextUtils.isEmpty(jsonObject.optString("header"))) {
                    headingText.setVisibility(View.GONE);
                } else {
                    headingText.setVisibility(View.VISIBLE);
                }
                if (TextUtils.isEmpty(jsonObject.optString("longtext"))) {
                    titleText.setVisibility(View.GONE);
                } else {
                    titleText.setVisibility(View.VISIBLE);
                }
            } else {
                headingText.setText(jsonObject.optString("header"));
                if (TextUtils.isEmpty(jsonObject.optString("header"))) {
                    headingText.setVisibility(View.GONE);
                } else {
                    headingText.setVisibility(View.VISIBLE);
                }
                titleText.setText(jsonObject.optString("shorttext"));
                // Unlike the other checks, this one trims, so shorttext made only of spaces also
                // hides the title.
                titleText.setVisibility(jsonObject.optString("shorttext").trim().isEmpty() ? View.GONE : View.VISIBLE);
                subHeadingText.setText(jsonObject.optString("longtext"));
                if (TextUtils.isEmpty(jsonObject.optString("longtext"))) {
                    subHeadingText.setVisibility(View.GONE);
                } else {
                    subHeadingText.setVisibility(View.VISIBLE);
                }
            }
            TextView timeBtn = itemView.findViewById(R.id.time_btn);
            if (42 == jsonObject.optInt("tempId", 9)) {
                JSONObject reqObject = jsonObject.optJSONObject("game");
                try {
                    // Marks the shared item object as coming from a banner; the mutation is
                    // visible to anything that later reads this item.
                    jsonObject.put("from", "banner");
                } catch (JSONException e) {
                    AppLogger.logException(e);
                }
                // The timer needs a non-empty validity that is not the literal "null", enabletimer
                // "Y", and a validity later than servertime.
                if (reqObject != null && !"null".equalsIgnoreCase(reqObject.optString("validity")) && !TextUtils.isEmpty(reqObject.optString("validity"))) {
                    if ("Y".equalsIgnoreCase(reqObject.optString("enabletimer"))) {
                        // The time label becomes visible here, before the comparison, so it stays
                        // visible even when validity is not after servertime.
                        timeBtn.setVisibility(View.VISIBLE);
                        long validientTime = AppUtils.parseAmPmToMillis(reqObject.optString("validity"));
                        long serverTime = AppUtils.parseAmPmToMillis(reqObject.optString("servertime"));
                        // For example, if validity parses to 1,800,000 ms after servertime,
                        // leftTime is 1,800,000 and the timer counts it down in 1000 ms ticks.
                        long leftTime = validientTime - serverTime;
                        AppLogger.logInfo("days validity Time bid top ", "days validity Time bid top : , ser val: " + reqObject.optString("validity") + ", ser time: " + reqObject.optString("servertime"));
                        if (validientTime > serverTime) {
                            timeBtn.setTag("top");
                            OfferCountdownTimer offerCountdownTimer = OfferCountdownTimer.create(activity, leftTime, 1000);
                            offerCountdownTimer.setTimerView(timeBtn);
                            offerCountdownTimer.start();
                            timeBtn.setVisibility(View.VISIBLE);

                        }
                    }
                }
            } else {
                timeBtn.setVisibility(View.GONE);
            }
            String imageUrl = jsonObject.optString("img");
            if (imageUrl.startsWith("http://") || imageUrl.startsWith("https://")) {
                ImageLoader.loadImageWithError(context, imageUrl, imageView, R.drawable.st_image_landscape);
            }
        } catch (Exception e) {
            AppLogger.logInfo("BANNERS CHILD", "onBannersChildClick DynamicCustomizedBanners Exception: " + jsonObject);
            AppLogger.logException(e);
        }

    }

    /**
     * A new Behavior is set on every call, so the latest flag replaces any earlier drag callback.
     */
    private void setAppBarDragEnabled(boolean canDraggBar) {
        try {
            View view = banners.getBannersParentView();
            // Only an AppBarLayout parent is affected; other parents leave dragging unchanged.
            boolean isAppBar = view instanceof AppBarLayout;

            if (isAppBar) {
                AppBarLayout appBarLayout = (AppBarLayout) view;

                if (appBarLayout.getLayoutParams() != null) {

                    // The cast assumes the app bar sits in a CoordinatorLayout; a
                    // ClassCastException is caught and logged below.
                    CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();

                    AppBarLayout.Behavior appBarLayoutBehaviour = new AppBarLayout.Behavior();

                    appBarLayoutBehaviour.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
                        @Override
                        public boolean canDrag(@NonNull AppBarLayout appBarLayout) {
                            // The callback captures the flag as it was when the call was made.
                            return canDraggBar;
                        }
                    });
                    params.setBehavior(appBarLayoutBehaviour);
                }
            }

        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }
}
