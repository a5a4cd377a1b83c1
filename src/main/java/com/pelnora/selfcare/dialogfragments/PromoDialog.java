/*
 * Shows a popup that the user cannot cancel, built from a JSON array of offers and a schedule
 * object. onCreateView reads the schedule's tmplid to choose one of three layouts, so
 * setScheduleData and setPromoArray belong before the dialog is shown. onCreateView then looks up
 * the shared views, styles the window and calls setupViews, which either starts a
 * PromoCountdownTimer or shows a close control directly. setupViews also binds the first offer as
 * a video or an image card. Clicks on the offer or a close control report to the ActionListener
 * with the request id, then dismiss; the video is paused in onPause and released in onDestroy.
 */
package com.pelnora.selfcare.dialogfragments;

import ApiCallbacks.ActionListener;

import app.core.AnalyticsEvents;
import app.core.SecurePrefs;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelnora.selfcare.BaseActivity;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.custom_video_player.CustomVideoPlayer;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

public class PromoDialog extends BaseDialog implements View.OnClickListener {

    private View rootView;
    private Bundle arguments;
    private CustomVideoPlayer videoPlayer;
    private JSONObject actualScheduled;
    private JSONObject scheduleData;
    /**
     * Package-visible, like closeButton, secondaryCloseButton and activity, because
     * PromoCountdownTimer changes these views directly.
     */
    TextView countdownText;
    ImageView closeButton;
    private ImageView closeIconButton;
    private View videoContainer;
    private View detailsContainer;
    private TextView actionButton;
    private ActionListener promoListener;
    private JSONArray promoArray;
    /**
     * True for templates 45 and 46, whose layouts hold the countdown text, the secondary close
     * button and the close icon; reset on every onCreateView.
     */
    private boolean altTemplate = false;
    private int templateId;
    private View timerView;
    ImageView secondaryCloseButton;
    Activity activity;
    /**
     * Player height saved on entering fullscreen so that minimizing can restore it; zero or less
     * falls back to scaleToScreen(300).
     */
    private int videoHeight;

    /**
     * A null bundle yields an empty string rather than defaultValue, so the "Y" comparisons simply
     * see no match.
     */
    private String getBundleString(String key, Bundle bundle, String defaultValue) {
        if (bundle == null) {
            return "";
        }
        return bundle.getString(key, defaultValue);
    }

    public static PromoDialog newInstance(Bundle params) {
        PromoDialog dialog = new PromoDialog();
        dialog.setArguments(params);
        return dialog;
    }

    /**
     * Empty and without a super call, so nothing is written to outState for this dialog.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * tempId 11 turns the dialog into a video player with fullscreen and minimize toggles; a
     * missing tempId counts as 10, and any value other than 11 fills the title, action button and
     * banner image. The offer JSON becomes the tag of the button and the image, and onClick later
     * hands that tag to the listener.
     */
    private void bindOffer(TextView title, TextView actionbtn, ImageView closeBtn, ImageView promoImage, JSONObject data) {
        if (data != null) {
            if (11 == data.optInt("tempId", 10)) {
                detailsContainer.setVisibility(View.GONE);
                videoContainer.setVisibility(View.VISIBLE);
                videoPlayer = rootView.findViewById(R.id.video_player);
                videoPlayer.setMediaUrl(data.optString("video_url").trim());
                videoPlayer.setLooping(false).setMuted(false).setShowControls(false).prepare();
                if ("1".equalsIgnoreCase(data.optString("autoplay"))) {
                    if (!videoPlayer.isPlaying()) {
                        videoPlayer.play();
                    }
                }
                videoPlayer.invalidate();
                ImageView minimizeBtn = videoPlayer.findViewById(R.id.minimize);
                ImageView fullscreenBtn = videoPlayer.findViewById(R.id.fullscreen);
                // Fullscreen forces landscape, stretches the window to match_parent both ways (-1)
                // and hides the close button. The player's current height is saved before the
                // player and container both take the stored "dw" value.
                fullscreenBtn.setOnClickListener(v -> {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    if (getDialog() != null && getDialog().getWindow() != null) {
                        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
                        params.width = -1;
                        params.height = -1;
                        getDialog().getWindow().setAttributes(params);
                    }
                    closeBtn.setVisibility(View.GONE);
                    if (videoPlayer != null) {
                        videoHeight = videoPlayer.getLayoutParams().height;
                        videoPlayer.getLayoutParams().height = SecurePrefs.getInstance(activity).getInt("dw");
                        videoContainer.getLayoutParams().height = SecurePrefs.getInstance(activity).getInt("dw");
                    }
                    fullscreenBtn.setVisibility(View.GONE);
                    minimizeBtn.setVisibility(View.VISIBLE);
                });
                // Minimize returns to portrait and undoes the fullscreen layout through
                // resetVideoLayout.
                minimizeBtn.setOnClickListener(v -> {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    resetVideoLayout(closeBtn, videoPlayer, fullscreenBtn, minimizeBtn);
                });
                videoPlayer.invalidate();
            } else {
                detailsContainer.setVisibility(View.VISIBLE);
                videoContainer.setVisibility(View.GONE);
                // optString gives the text "null" for a JSON null, so that literal counts as empty
                // and hides the title; the button text below is treated the same way.
                if (!TextUtils.isEmpty(data.optString("shorttext")) && !"null".equalsIgnoreCase(data.optString("shorttext"))) {
                    title.setVisibility(View.VISIBLE);
                } else {
                    title.setVisibility(View.GONE);
                }
                title.setText(data.optString("shorttext"));
                if (!TextUtils.isEmpty(data.optString("btntext")) && !"null".equalsIgnoreCase(data.optString("btntext"))) {
                    actionbtn.setVisibility(View.VISIBLE);
                } else {
                    actionbtn.setVisibility(View.GONE);
                }
                actionbtn.setText(data.optString("btntext"));
                actionbtn.setTag(data);
                promoImage.setTag(data);
                actionbtn.bringToFront();
                String imgUrl = data.optString("img");
                if (imgUrl.startsWith("http://") || imgUrl.startsWith("https://")) {
                    ImageLoader.loadImageWithError(activity, imgUrl, promoImage, R.drawable.ic_mlife_mnp);
                }
            }
        }
    }

    /**
     * Uses timerView, secondaryCloseButton, closeIconButton and the containers, so it must run
     * after onCreateView has looked them up. Any exception is logged and leaves the views partly
     * bound.
     */
    private void setupViews() {
        try {
            TextView shortText = rootView.findViewById(R.id.shorttext);
            actionButton = rootView.findViewById(R.id.btn);
            ImageView bannerImage = rootView.findViewById(R.id.img);
            bannerImage.setOnClickListener(this);
            actionButton.setOnClickListener(this);
            actionButton.setEnabled(true);
            actionButton.setClickable(true);
            closeButton = rootView.findViewById(R.id.close);
            closeButton.setOnClickListener(this);
            if (altTemplate) {
                secondaryCloseButton.setOnClickListener(this);
                closeIconButton.setOnClickListener(this);
            }
            // A timer runs only when enableclose is "Y" and the schedule's enabletimer is "true".
            // For example, seconds 5 gives a 5000 ms countdown, and whether the timer text shows
            // follows altTemplate.
            if (getBundleString("enableclose", arguments, "").equalsIgnoreCase("Y") && actualScheduled != null && "true".equalsIgnoreCase(actualScheduled.optString("enabletimer"))) {
                startCountdown(actualScheduled.optInt("seconds", 0) * 1000, altTemplate);
            } else {
                // Without a timer, the countdown area is hidden and the template's own close
                // control appears only when enableclose is "Y".
                if (timerView != null) {
                    timerView.setVisibility(View.GONE);
                }
                if (altTemplate) {
                    closeIconButton.setVisibility(getBundleString("enableclose", arguments, "").equalsIgnoreCase("Y") ? View.VISIBLE : View.GONE);
                } else {
                    closeButton.setVisibility(getBundleString("enableclose", arguments, "").equalsIgnoreCase("Y") ? View.VISIBLE : View.GONE);
                }
            }
            // Only the first array entry is bound and sent to analytics; a null or empty array
            // leaves the offer views unbound.
            if (promoArray != null && promoArray.length() > 0) {
                JSONObject promoData = promoArray.optJSONObject(0);
                bindOffer(shortText, actionButton, closeButton, bannerImage, promoData);
                AnalyticsEvents.getInstance().sendBannerPopup((BaseActivity) activity, "Homepage", promoData);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }


    /**
     * On API 30 and above the decor view stops fitting system windows; below that the immersive
     * flag is set. The second setVisibility call decides the close button from enableclose. A
     * saved height of zero or less, such as wrap_content (-2) or no earlier fullscreen, falls back
     * to scaleToScreen(300).
     */
    private void resetVideoLayout(ImageView closeBtn, CustomVideoPlayer player, ImageView fullscreenBtn, ImageView minimizeBtn) {
        try {
            View decorView = activity.getWindow().getDecorView();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                activity.getWindow().setDecorFitsSystemWindows(false);
            } else {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE);
            }
            closeBtn.setVisibility(View.VISIBLE);
            closeBtn.setVisibility(getBundleString("enableclose", arguments, "").equalsIgnoreCase("Y") ? View.VISIBLE : View.GONE);
            if (player != null) {
                player.getLayoutParams().height = videoHeight <= 0 ? scaleToScreen(300) : videoHeight;
                videoContainer.getLayoutParams().height = videoHeight <= 0 ? scaleToScreen(300) : videoHeight;
            }
            fullscreenBtn.setVisibility(View.VISIBLE);
            minimizeBtn.setVisibility(View.GONE);
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }


    // Scales a size given for a 375-wide design to the current screen width.
    public int scaleToScreen(int pixels) {
        // The density multiply and divide cancel, leaving widthPixels * pixels / 375. For example,
        // on a 1080-pixel-wide screen, 300 becomes 864; any failure returns 0.
        try {
            Resources resources = activity.getResources();
            DisplayMetrics metrics = resources.getDisplayMetrics();
            double scaleFactor = metrics.density;
            return (int) ((metrics.widthPixels / scaleFactor * (pixels / 375f * 100.0) / 100.0) * scaleFactor);
        } catch (Exception ex) {
            AppLogger.logException(ex);
            return 0;
        }
    }


    /**
     * A null argument leaves any earlier actualScheduled in place; onCreateView picks the template
     * from it, so call this first.
     */
    public void setScheduleData(JSONObject data) {
        scheduleData = data;
        if (data != null) {
            actualScheduled = data.optJSONObject("actualScheduled");
        }
    }

    public void setPromoListener(ActionListener listener) {
        promoListener = listener;
    }

    public void setPromoArray(JSONArray promotions) {
        promoArray = promotions;
    }

    /**
     * Ticks every 1000 ms; with showTimer true, timerView must exist, as it does in the
     * alternative layouts.
     */
    public void startCountdown(int milliseconds, boolean showTimer) {
        if (showTimer) {
            timerView.setVisibility(View.VISIBLE);
        }
        PromoCountdownTimer timer = new PromoCountdownTimer(this, milliseconds, 1000L, showTimer);
        timer.start();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be an Activity or this cast throws; it is used for strings, preferences,
        // orientation and analytics.
        activity = (Activity) context;
    }

    @Override
    public void onClick(View v) {
        try {
            // Offer clicks send the action button's text to analytics and pass the clicked view's
            // tag, the offer JSON from bindOffer, to the listener. The dialog is dismissed whether
            // or not a listener is set.
            if (v.getId() == R.id.btn || v.getId() == R.id.img) {
                if (promoListener != null) {
                    AnalyticsEvents.getInstance().sendPopupClick((BaseActivity) activity, "Homepage", actionButton.getText().toString());
                    promoListener.onEvent(getIntArg("requestId", arguments, 0), v.getTag());
                }
                dismiss();
            } else if (v.getId() == R.id.close || v.getId() == R.id.secondary_close_btn || v.getId() == R.id.closeIconButton) {
                if (promoListener != null) {
                    AnalyticsEvents.getInstance().sendPopupClick((BaseActivity) activity, "Homepage", "Close");
                    promoListener.onStatusEvent(getIntArg("requestId", arguments, 0), null);
                    if (videoPlayer != null && videoPlayer.isPlaying()) {
                        videoPlayer.pause();
                        videoPlayer.release();
                    }
                }
                dismiss();
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        arguments = getArguments();

        int layoutRes = R.layout.dialog_promo;
        altTemplate = false;
        templateId = 0;
        // tmplid 45 and 46 select the alternative layouts; any other value, or no schedule, keeps
        // dialog_promo.
        if (actualScheduled != null && actualScheduled.optInt("tmplid") == 45) {
            altTemplate = true;
            templateId = 45;
            layoutRes = R.layout.dialog_promo_template_alternative;
        } else if (actualScheduled != null && actualScheduled.optInt("tmplid") == 46) {
            altTemplate = true;
            templateId = 46;
            layoutRes = R.layout.dialog_promo_template_alternative_twothirds;
        }
        rootView = inflater.inflate(layoutRes, container, false);

        try {
            // The alternative-only views can be null in the default layout; setupViews touches
            // them only when altTemplate is set, apart from timerView, which is null-checked.
            videoContainer = rootView.findViewById(R.id.video_container);
            detailsContainer = rootView.findViewById(R.id.details_conatiner);
            timerView = rootView.findViewById(R.id.timer_view);
            if (timerView != null) {
                timerView.setOnClickListener(this);
            }
            secondaryCloseButton = rootView.findViewById(R.id.secondary_close_btn);
            countdownText = rootView.findViewById(R.id.timer_text);
            closeIconButton = rootView.findViewById(R.id.closeIconButton);
            // Records in preferences that this popup has been shown.
            SecurePrefs.getInstance(activity).putString("cntpopupshown", "1");
            if (getDialog() != null) {
                Window window = getDialog().getWindow();
                if (window != null) {
                    // A window feature can only be requested before the dialog's content is set,
                    // which is why it happens while the view is being created.
                    window.requestFeature(Window.FEATURE_NO_TITLE);
                    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    window.getAttributes().windowAnimations = R.style.BottomSheetDialogAnimation;
                }
                // With cancel disabled and a key listener that returns true for back, the user
                // cannot close the dialog by touching outside or pressing back.
                getDialog().setCanceledOnTouchOutside(false);
                getDialog().setCancelable(false);
                getDialog().setOnKeyListener((dialogInterface, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);
            }
            // Runs last because it relies on every view looked up above.
            setupViews();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        try {
            super.onDestroy();
            // Releases the player on destruction, including after dismissals where onClick did not
            // release it.
            if (videoPlayer != null) {
                videoPlayer.release();
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onPause() {
        try {
            super.onPause();
            if (videoPlayer != null) {
                videoPlayer.pause();
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            // Sets the window to full width and wrap_content height (-1, -2) on each resume,
            // replacing the -1 height that fullscreen sets.
            if (getDialog() != null && getDialog().getWindow() != null) {
                WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
                params.width = -1;
                params.height = -2;
                getDialog().getWindow().setAttributes(params);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            // Commits with state loss allowed, so showing after the host saved its state does not
            // throw, though the dialog may not be restored.
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(this, tag);
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }
}
