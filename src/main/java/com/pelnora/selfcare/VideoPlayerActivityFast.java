/*
 * Plays one video full screen from the "url" extra and reports its state back when the user leaves
 * through the back button. onCreate reads the "content" JSON for mute ("audio"), looping
 * ("vloop"), the start "offset" and whether to keep playing ("isVideoPlaying"). It seeks to the
 * offset and starts or immediately pauses the video. The back button captures whether the video is
 * playing, then broadcastPlaybackState sends the offset, that flag, "uniqueID" and the whole JSON
 * back as a local broadcast. broadcastPlaybackState then releases the player. A local call-ringing
 * broadcast and onPause both pause the video. onDestroy releases whatever player is left.
 */
package com.pelnora.selfcare;

import ApiCallbacks.ResponseListener;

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

public class VideoPlayerActivityFast extends BaseActivity implements ResponseListener {

    /**
     * Set in onCreate, and set to null after release, in broadcastPlaybackState or onDestroy, so
     * neither releases it twice.
     */
    private CustomVideoPlayer videoPlayer;
    /**
     * Parsed in onCreate; read again in broadcastPlaybackState, which sends it back as text.
     */
    private JSONObject contentJson;
    /**
     * Set from isPlaying when back is clicked, then forced to false in broadcastPlaybackState when
     * the position still matches the starting offset.
     */
    private boolean videoWasPlaying = false;
    /**
     * Pauses on a local broadcast whose action matches, ignoring case; registered at the end of
     * onCreate.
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
     * Builds and sends a local broadcast with the current offset, the play flag, uniqueID and the
     * content JSON. It then releases the player and unregisters the receiver. It must run while
     * videoPlayer is still non-null, because it reads the position first.
     */
    private void broadcastPlaybackState() {
        try {
            long currentPosition = videoPlayer.getCurrentTime();

            Intent intent = new Intent();
            intent.setAction("com.pelnora.selfcare.playback_banner_video");
            // If the formatted current position equals the starting "offset" text (the video never
            // moved past where it started), the broadcast reports it as not playing, even if it
            // was playing.
            if (contentJson.optString("offset").equalsIgnoreCase(AppUtils.formatDuration(currentPosition)))
                videoWasPlaying = false;


            // getString here and getLong below throw when "uniqueID" is missing or not numeric;
            // the catch then skips the broadcast, the release and the unregister, leaving them to
            // onDestroy.
            AppLogger.logInfo("Dynamic type", "onDestroy Dynamic  111 videoIsPlayerr: " + videoWasPlaying + " uniqueID " + contentJson.getString("uniqueID"));
            intent.putExtra("offset", AppUtils.formatDuration(currentPosition));
            intent.putExtra("isVideoPlaying", videoWasPlaying);
            intent.putExtra("uniqueID", contentJson.getLong("uniqueID"));
            // The JSON goes out as its string form, because an Intent extra can't hold a
            // JSONObject directly.
            intent.putExtra("contentJson", String.valueOf(contentJson));
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

            if (videoPlayer != null) {
                videoPlayer.release();
                // Nulling the field makes onDestroy's null check skip a second release.
                videoPlayer = null;
            }
            unregisterCallReceiver();

        } catch (Exception ex) {
            AppLogger.logException(ex);
        }

    }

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

            String content = getIntent().getStringExtra("content");
            contentJson = new JSONObject(content);

            String url = getIntent().getStringExtra("url");
            String logo = getIntent().getStringExtra("logo");
            // A missing "url" extra makes trim() throw here, and the catch skips the remaining
            // setup.
            AppLogger.logInfo("VIDEO URL", "VideoPlayerActivityFast VIDEO URL: " + url.trim());
            View videoFrame = findViewById(R.id.videoframe);

            videoPlayer = videoFrame.findViewById(R.id.player);
            videoPlayer.setMediaUrl(url);

            // Sound is on only for "ON" or "D" (any case); any other or missing "audio" value
            // starts the video muted.
            boolean isAudioOn = "ON".equalsIgnoreCase(contentJson.optString("audio"))
                    || "D".equalsIgnoreCase(contentJson.optString("audio"));

            if (!videoPlayer.isPlaying()) {
                // Loops only when "vloop" is "Y"; these settings apply only if the player isn't
                // already playing.
                videoPlayer.setAutoPlay(true)
                        .setMuted(!isAudioOn)
                        .setLooping("Y".equalsIgnoreCase(contentJson.optString("vloop")))
                        .setShowController(false).setFullScreenEnabled
                                (true).build();
            }
            videoPlayer.setupPlayer();

            ImageView cpLogo = videoPlayer.findViewById(R.id.exo_network_logo);
            ViewGroup.LayoutParams params = cpLogo.getLayoutParams();

            // Same width-proportional sizing as scaleToScreen below, e.g. 38 gives 109 px on a
            // 1080 px wide screen.
            params.height = scaleToScreen(38);
            params.width = scaleToScreen(86);
            cpLogo.setLayoutParams(params);

            videoPlayer.findViewById(R.id.watch_host).setVisibility(View.VISIBLE);

            // A blank logo or the literal text "null" leaves the logo view alone and loads
            // nothing.
            if (!TextUtils.isEmpty(logo) && !"null".equalsIgnoreCase(logo)) {
                cpLogo.setVisibility(View.VISIBLE);
                int placeholderImage = R.drawable.ic_home_pl;
                ImageLoader.loadImageWithError(this, logo, cpLogo, placeholderImage);
            }

            videoPlayer.findViewById(R.id.play_controls_layout).setVisibility(View.GONE);
            videoPlayer.findViewById(R.id.details_view).setVisibility(View.VISIBLE);
            ((TextView) videoPlayer.findViewById(R.id.player_collections_txt)).setVisibility(View.GONE);
            ImageView backView = videoPlayer.findViewById(R.id.back);
            ImageView imgShare = videoPlayer.findViewById(R.id.content_share);
            imgShare.setVisibility(View.GONE);
            backView.setVisibility(View.VISIBLE);

            // Only this button broadcasts state; onDestroy releases the player on every exit path.
            backView.setOnClickListener(v -> {
                AppLogger.logInfo("Dynamic type", "onclick Dynamic  111 videoIsPlayerr:" + videoPlayer.isPlaying() + " videoIsPlayer " + videoWasPlaying);
                // The state is captured before broadcastPlaybackState releases the player, after
                // which isPlaying can no longer be asked.
                videoWasPlaying = videoPlayer.isPlaying();
                broadcastPlaybackState();
                finish();
            });

            // Prepared, then seeked to the stored offset, then played, so playback resumes where
            // the caller left it.
            videoPlayer.preparePlayer();
            videoPlayer.setPlayBackPosition(AppUtils.parseTimeToMillis(contentJson.optString("offset")));
            // getBoolean throws if "isVideoPlaying" is missing or not a boolean; that happens
            // before play(), so the video never starts and the call receiver is never registered.
            AppLogger.logInfo("Dynamic type", "init offset " + contentJson.optString("offset") + " Dynamic  111 " + contentJson.getBoolean("isVideoPlaying"));
            videoPlayer.play();
            boolean videoIsPlayerr = contentJson.getBoolean("isVideoPlaying");
            // When the caller reported the video as not playing, it is paused right after play(),
            // leaving it held at the offset frame.
            if (!videoIsPlayerr) {
                videoPlayer.pause();
            }

            // Registered last, so any failure above leaves the receiver unregistered.
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.pelnora.selfcare.callringing");
            LocalBroadcastManager.getInstance(this).registerReceiver(callReceiver, filter);
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    /**
     * Releases the player before super.onDestroy; the null check covers the case where
     * broadcastPlaybackState already released it.
     */
    @Override
    protected void onDestroy() {
        try {
            if (videoPlayer != null) {
                videoPlayer.release();
                videoPlayer = null;
            }
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
        unregisterCallReceiver();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            int id = item.getItemId();
            // The toolbar home item finishes without broadcasting state, unlike the back view.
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
        super.onPause();
        // Pauses only; playback is not resumed automatically in this class.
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
