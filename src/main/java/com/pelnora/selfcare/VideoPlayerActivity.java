/*
 * Plays one video full screen from the "url" extra, starting at the "offset" carried in the
 * "content" JSON extra. onCreate parses that JSON, configures and styles the CustomVideoPlayer,
 * seeks to the offset and starts playback. It then registers callReceiver so a local call-ringing
 * broadcast pauses the video. onPause also pauses the player. onDestroy reports the reached
 * position and total length to ApiRequests.manageWatchHistory, with the content's "cid" and
 * "catid", before it releases the player and unregisters the receiver.
 */
package com.pelnora.selfcare;

import ApiCallbacks.ResponseListener;

import app.core.ApiRequests;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnora.selfcare.custom_video_player.CustomVideoPlayer;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;
import com.pelnora.selfcare.utils.ImageLoader;

import org.json.JSONObject;

public class VideoPlayerActivity extends BaseActivity implements ResponseListener {

    /**
     * Assigned in onCreate from the layout, paused by callReceiver and onPause, and released in
     * onDestroy.
     */
    private CustomVideoPlayer videoPlayer;
    /**
     * Parsed once in onCreate; its "offset" gives the start position and its "cid" and "catid" go
     * into the watch-history call in onDestroy.
     */
    private JSONObject contentJson;

    /**
     * Registered through LocalBroadcastManager at the end of onCreate, so only broadcasts sent
     * inside this app process reach it; the action is compared ignoring case.
     */
    private final BroadcastReceiver callReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (context != null && intent != null && intent.getAction() != null && intent.getAction().equalsIgnoreCase("com.pelnora.selfcare.callringing")) {
                    if (videoPlayer != null)
                        videoPlayer.pause();
                }
            } catch (Exception ex) {
                AppLogger.logException(ex);
            }
        }
    };

    /**
     * Exceptions from unregistering are logged rather than thrown, so onDestroy continues.
     */
    private void unregisterCallReceiver() {
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(callReceiver);
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    @Override
    public void onError2(int requestCode, String errorMessage) {


    }

    @Override
    public void onApiResponse(int requestCode, Object response,
                           boolean success, Object extraObj) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            AppUtils.toggleLanguage(this);
            setContentView(R.layout.activity_video_player);

            // Malformed JSON throws here, and the catch below skips all remaining setup, including
            // playback and receiver registration.
            String content = getIntent().getStringExtra("content");
            contentJson = new JSONObject(content);

            String url = getIntent().getStringExtra("url");

            String logo = getIntent().getStringExtra("logo");

            View videoFrame = findViewById(R.id.videoframe);
            videoPlayer = videoFrame.findViewById(R.id.player);
            videoPlayer.setMediaUrl(url);
            // The builder settings (autoplay, no controller, full screen) are applied only when
            // the player is not already playing.
            if (!videoPlayer.isPlaying()) {
                videoPlayer.setAutoPlay(true).setShowController(false).setFullScreenEnabled
                        (true).build();
            }

            videoPlayer.setupPlayer();
            ImageView cpLogo = videoPlayer.findViewById(R.id.exo_network_logo);
            ViewGroup.LayoutParams params = cpLogo.getLayoutParams();

            // scaleToScreen keeps the logo proportional to screen width, e.g. on a 1080 px wide
            // screen 38 becomes 109 px and 86 becomes 247 px.
            params.height = scaleToScreen(38);
            params.width = scaleToScreen(86);
            cpLogo.setLayoutParams(params);

            videoPlayer.findViewById(R.id.watch_host).setVisibility(View.VISIBLE);

            // A blank logo extra or the literal text "null" skips both showing the logo view and
            // loading the image.
            if (!TextUtils.isEmpty(logo) && !"null".equalsIgnoreCase(logo)) {
                cpLogo.setVisibility(View.VISIBLE);
                int placeholderImage = R.drawable.ic_home_pl;

                // Loads the logo URL into cpLogo, with ic_home_pl as the error placeholder.
                ImageLoader.loadImageWithError(this, logo, cpLogo, placeholderImage);
            }

            // The playback controls are hidden and the details view shown, so the only control the
            // user gets here is the back button.
            videoPlayer.findViewById(R.id.play_controls_layout).setVisibility(View.GONE);
            videoPlayer.findViewById(R.id.details_view).setVisibility(View.VISIBLE);
            ((TextView) videoPlayer.findViewById(R.id.player_collections_txt)).setVisibility(View.GONE);
            ImageView backView = videoPlayer.findViewById(R.id.back);
            ImageView imgShare = videoPlayer.findViewById(R.id.content_share);
            imgShare.setVisibility(View.GONE);
            backView.setVisibility(View.VISIBLE);

            backView.setOnClickListener(v -> finish());

            // The player is prepared before the seek and play calls, so playback starts at the
            // stored offset rather than at zero.
            videoPlayer.preparePlayer();
            videoPlayer.setPlayBackPosition(AppUtils.parseTimeToMillis(contentJson.optString("offset")));
            videoPlayer.play();

            // The receiver is registered last, so an exception anywhere above leaves it
            // unregistered.
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.pelnora.selfcare.callringing");
            LocalBroadcastManager.getInstance(this).registerReceiver(callReceiver, filter);
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {

            // Position and duration are read while the player still exists, before the pause and
            // release below.
            long currentPosition = videoPlayer.getCurrentTime();
            long totalDuration = videoPlayer.getTotalTime();

            // Both times are formatted with AppUtils.formatDuration before sending, and this
            // activity is passed as the response listener.
            ApiRequests.getInstance().manageWatchHistory(getApplicationContext(), 10, this, contentJson.optString("cid"),
                    AppUtils.formatDuration(currentPosition),
                    AppUtils.formatDuration(totalDuration), contentJson.optString("catid"));

            if (videoPlayer != null) {
                videoPlayer.pause();
                videoPlayer.release();
            }

            unregisterCallReceiver();

        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            int id = item.getItemId();

            // Finishing on the toolbar home item still falls through to the superclass result.
            if (id == android.R.id.home) {
                finish();
            }
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Only pauses; nothing in this class resumes playback afterwards.
        super.onPause();
        if (videoPlayer != null)
            videoPlayer.pause();
    }

    @Override
    public int scaleToScreen(int valueInPixels) {
        double screenWidth;
        float density;
        try {
            screenWidth = getResources().getDisplayMetrics().widthPixels;

            density = getResources().getDisplayMetrics().density;
        } catch (Exception ex) {
            AppLogger.logException(ex);
            return 0;
        }
        double screenWidthInDps = screenWidth / density;

        double dpVal = (valueInPixels / 375f) * 100.0;

        return (int) (screenWidthInDps * dpVal / 100 * density);
    }
}
