/*
 * Runs the music player screen in three layouts: a mini player bar, a full player with a
 * horizontally paging track picker, and a queue list. All three mirror the state of a
 * MediaPlayerTrackServiceMusic. The service arrives through setPlayerService, which registers the
 * fragment for playback, track and mode callbacks. Callbacks such as onStateChanged, onProgress
 * and onTrackStarted then rewrite the matching controls in every layout at once. Picker paging and
 * the skip buttons play a new track either by scrolling the picker, where onCurrentItemChanged
 * starts playback, or by calling playItem directly in queue mode; the fields playerMode,
 * ignoreTrackChange, currentPosition and lastPosition coordinate the two paths. The ringback flow
 * chains requestSetRingtone (id 5006), onApiResponse, a confirm dialog (tag 5007), onEvent and
 * requestRbtSetting (id 5008).
 */
package com.pelnora.selfcare.player;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapters.PlaylistAdapter;
import adapters.QueueAdapter;

import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.OornidooWidgetLarge;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.controls.CircularSeekBar;
import com.pelnora.selfcare.controls.DiscreteScrollView;
import com.pelnora.selfcare.controls.MusicPlayer;
import com.pelnora.selfcare.controls.ScrollOrientation;
import com.pelnora.selfcare.rfgaemtns.Parent;
import com.pelnora.selfcare.services.MediaPlayerServiceMusic;
import com.pelnora.selfcare.services.MediaPlayerTrackServiceMusic;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;
import helpers.ImageLoader2;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import ApiCallbacks.ActionListener;
import ApiCallbacks.ResponseListener;

import common.PlayerAnimations;
import app.core.HeaderMap;
import common.HeaderApiClient;
import app.core.SecurePrefs;

import java.util.ArrayList;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import transform.ItemScaleTransformer;

/**
 * Besides being a fragment, this class is its own click handler, picker listener and API callback
 * target, so every view and request in it reports back to this single instance.
 */
public class MainPlayerFragment extends Parent implements MediaPlayerServiceMusic.PlaybackListener,
        MediaPlayerTrackServiceMusic.TrackListener, MediaPlayerTrackServiceMusic.ModeChangeListener, View.OnClickListener, MediaPlayer.OnSeekCompleteListener, DiscreteScrollView.OnItemChangedListener, ResponseListener, ActionListener {

    private TextView durationText;
    private TextView miniDurationText;
    private TextView titleText;
    private TextView miniTitleText;
    private TextView artistNameText;
    private TextView miniArtistText;
    private TextView queueTitleText;
    private ProgressBar maxLoadingBar;
    private ProgressBar queueLoadingBar;
    private ProgressBar loadingBar;
    private TextView noContentText;
    private TextView queueDurationText;
    private TextView queueArtistText;
    private TextView funtoneText;
    private ImageView queueAlbumArt;
    private ImageView albumArt;
    private SeekBar seekBar;
    private CircularSeekBar queueSeekBar;
    private CircularSeekBar maxSeekBar;
    private View bgArcView;
    private View miniPlayerView;
    private View miniFooter;
    private View queueView;
    private View playerView;
    private View mainPlayerContainer;
    private View actionBarControls;
    private View playerBackground;
    private ImageView backButton;
    private ImageView miniPlayButton;
    private ImageView miniPauseButton;
    private ImageView miniShuffleButton;
    private ImageView maxPlayCheck;
    private ImageView maxPauseCheck;
    private ImageView queuePlayButton;
    private ImageView queuePauseButton;
    private ImageView shuffleButton;
    private ImageView queueShuffleButton;
    private ImageView repeatButton;
    private ImageView queueRepeatButton;
    private DiscreteScrollView itemPicker;
    private RelativeLayout titleLayout;
    private RelativeLayout maxPlayerQueueLayout;
    private RelativeLayout maxPlayerLayout;
    private RelativeLayout progressLayout;
    private RelativeLayout queueTitleLayout;
    private LinearLayout playerControlsLayout;
    private LinearLayout queueListLayout;
    private LinearLayout downloadLayout;
    private LinearLayout shareLayout;
    /**
     * Stays null until setPlayerService runs, so most methods check it before touching the queue
     * or the player.
     */
    private MediaPlayerTrackServiceMusic playerService;
    private PlaylistAdapter playlistAdapter;
    private Pelnora activity;
    /**
     * Set for 1400 ms after a shuffle toggle so that repeated taps are dropped while the lists are
     * rebuilt and the picker scrolls.
     */
    private boolean shuffleInProgress;
    private QueueAdapter queueAdapter;
    /**
     * Bound to the main looper, so every delayed task posted here runs on the UI thread and can
     * touch views directly.
     */
    final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * When set, onCurrentItemChanged leaves playback alone, so a picker scroll made only to show
     * the current track does not restart or switch it. The delayed resetTrackChangeFlag clears it.
     */
    private boolean ignoreTrackChange;
    /**
     * While set, onCurrentItemChanged drops the change and posts resetScrollSettling 100 ms later.
     */
    private boolean scrollSettling;
    /**
     * Holds the circular seek bar's progress at the start of a drag, so that onStopTrackingTouch
     * can tell a forward drag from a backward one.
     */
    private int savedSeekProgress;

    /**
     * Listens on the local broadcast that the seek bar listeners send when a drag ends, and shows
     * all three loading spinners in response. It is registered in onViewCreated and unregistered
     * in onDetach.
     */
    private final BroadcastReceiver bufferReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is compared case-insensitively, and getAction() is dereferenced directly,
            // so an intent without an action would throw here.
            if (intent.getAction().equalsIgnoreCase("com.pelnora.musicbox.seekbar.buffer.start")) {
                setLoadingVisible(true);
            }
        }
    };

    /**
     * The track the texts, art and funtone button are drawn from; it is refreshed from the service
     * on each refreshPlayerState and track callback.
     */
    private HeaderMap currentTrack = null;
    private boolean pendingPlay = false;
    /**
     * True while the full player layout is shown and false while the queue layout is shown. It
     * decides whether skips go through the picker and which red shade the repeat button uses.
     */
    private boolean playerMode = true;
    /**
     * Picker position of the track last known to be playing; onCurrentItemChanged compares against
     * it to skip a second play of the same position.
     */
    private int lastPosition = 0;
    /**
     * Picker position most recently reported by onCurrentItemChanged, used to find the centred
     * item view that showQueue and showPlayer animate.
     */
    private int currentPosition = 0;

    /**
     * Tapping anywhere on the mini player bar expands or collapses the sliding panel through
     * togglePanel.
     */
    private void bindMiniPlayerClick() {
        miniPlayerView.setOnClickListener((view) -> togglePanel(view));
    }

    /**
     * Flips the service's preview mode; the service then reports back through
     * onPreviewModeChanged, which retints the repeat buttons and shows the loop toast.
     */
    private void toggleRepeat() {
        if (playerService != null) {
            playerService.setPreviewMode(!playerService.isPreviewMode());
        }
    }

    /**
     * Handles a skip from the first or last queue position, where skipTrack does not act. Only a
     * forward move from index 0 or a backward move from the last index does anything; for a queue
     * of 5, a backward skip at 0 or a forward skip at 4 is ignored.
     */
    private void scrollOnEdge(int delta, int count, int position) {
        if (position == (0) && (delta > 0)) {
            // In player mode, the picker is scrolled and onCurrentItemChanged performs the skip.
            // In queue mode, the picker is hidden, so the service is told to skip directly.
            if (isPlayerMode()) {
                itemPicker.scrollToPosition(position + 1);
                playlistAdapter.notifyDataSetChanged();
            } else {
                playerService.playItem((HeaderMap) playerService.getQueue().get(position + 1));
                refreshPlayerState();
            }
        }

        // With two tracks, index 1 is the last, so a backward skip there plays index 0 by the same
        // route as the branch above.
        if (position == (count - 1) && (delta < 0)) {
            if (isPlayerMode()) {
                itemPicker.scrollToPosition(position - 1);
                playlistAdapter.notifyDataSetChanged();
            } else {
                playerService.playItem((HeaderMap) playerService.getQueue().get(position - 1));
                refreshPlayerState();
            }
        }
    }

    /**
     * Chooses how the picker handles touches from the "gestureenabled" preference. An unset or
     * empty value and "true" both install listeners that return false, so the picker still handles
     * swipes; any other value installs one that returns true and consumes every touch, so swipes
     * cannot change the track.
     */
    private void updateGestureListener() {
        if (!TextUtils.isEmpty(SecurePrefs.getInstance(activity).getString(
                "gestureenabled"))) {

            if (SecurePrefs.getInstance(activity).getString("gestureenabled").equalsIgnoreCase("true")) {
                if (itemPicker != null) {
                    itemPicker.setOnTouchListener(MainPlayerFragment::passThroughTouch);
                }
            } else if (itemPicker != null) {
                itemPicker.setOnTouchListener(MainPlayerFragment::consumeTouch);
            }
        } else {
            if (itemPicker != null) {
                itemPicker.setOnTouchListener(MainPlayerFragment::ignoreTouch);
            }
        }
    }

    /**
     * Exceptions are only logged, so if the queue branch of setQueueVisibility fails partway, the
     * views it already changed keep their new visibility.
     */
    private void refreshQueueState(boolean showList) {
        try {
            setQueueVisibility(showList);
            loadAlbumArt();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Switches from the full player to the queue layout. It fills the queue list, slides the
     * background left by one screen width, moves the controls, title and centred picker item up,
     * cross-fades the two layouts over 500 ms, and then hands off to finishShowQueue.
     */
    private void showQueue() {
        try {
            // Set first, so finishShowQueue and any click arriving during the animation already
            // see queue mode.
            playerMode = false;

            ArrayList<HeaderMap> tracks = getPlaylist();

            queueAdapter.setItems(tracks);
            queueAdapter.notifyDataSetChanged();

            if (tracks.isEmpty()) {
                noContentText.setVisibility(View.VISIBLE);
            } else {
                noContentText.setVisibility(View.GONE);
            }

            // Reloads the art so the queue header shows the current track's picture.
            loadAlbumArt();

            int screenWidth = getScreenWidth();

            // If the picker has no view holder at currentPosition, this line throws. The catch
            // below then logs it and none of the animation steps run, even though playerMode is
            // already false.
            View itemView = itemPicker.findViewHolderForAdapterPosition(currentPosition).itemView;

            // The background is twice the screen width (see onCreateView), so shifting it by
            // -screenWidth brings its other half into view; showPlayer shifts it back by the same
            // amount.
            PlayerAnimations.animateBackground(activity, playerBackground, 0.0f, -screenWidth, 0.0f, Math.round(AppUtils.convertDpToPx(50.0f, activity)), "queue");

            PlayerAnimations.animateView(playerControlsLayout, 0.0f, 0.0f, 0.0f, Math.round(AppUtils.convertDpToPx(-180.0f, activity)));

            PlayerAnimations.animateView(progressLayout, 0.0f, 0.0f, 0.0f, Math.round(AppUtils.convertDpToPx(-180.0f, activity)));

            PlayerAnimations.animateView(queueListLayout, 0.0f, 0.0f, 0.0f, Math.round(AppUtils.convertDpToPx(-180.0f, activity)));

            PlayerAnimations.animateView(titleLayout, 0.0f, Math.round(AppUtils.convertDpToPx(40.0f, activity)), 0.0f, Math.round(AppUtils.convertDpToPx(-150.0f, activity)));

            PlayerAnimations.animateView(itemView, 0.0f, Math.round(AppUtils.convertDpToPx(-70.0f, activity)), 0.0f, Math.round(AppUtils.convertDpToPx(-70.0f, activity)));

            shareLayout.setVisibility(View.GONE);
            downloadLayout.setVisibility(View.GONE);
            queueListLayout.setVisibility(View.VISIBLE);
            maxPlayerQueueLayout.setVisibility(View.VISIBLE);
            // Alpha fades run for 500 ms, the same delay as the finishShowQueue post below, so
            // views are hidden only after they have faded out.
            maxPlayerLayout.animate().alpha(0.0f).setDuration(500L);
            maxPlayerQueueLayout.animate().alpha(1.0f).setDuration(500L);
            itemPicker.animate().alpha(0.0f).setDuration(500L);
            titleLayout.animate().alpha(0.0f).setDuration(500L);
            queueTitleLayout.animate().alpha(1.0f).setDuration(500L);

            queueTitleLayout.setVisibility(View.VISIBLE);

            // After the fade, finishShowQueue collapses the picker's height to 0 and hides the
            // player views.
            handler.postDelayed(() -> {
                finishShowQueue();
            }, 500L);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Sends the set-ringback request under id 5008; onApiResponse shows the result dialog for that
     * id.
     */
    private void requestRbtSetting(String message) {
        try {
            HeaderApiClient.getInstance().setRingBackTone(activity, this, 5008, message);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Tints shuffle and repeat red when the mode is on and black when off, across the full, mini
     * and queue controls; the queue repeat button uses light_white_red when on. Does nothing
     * before a service is set.
     */
    private void updateControlColors() {
        if (playerService != null) {
            ImageViewCompat.setImageTintList(shuffleButton, ColorStateList.valueOf(playerService.isShuffleEnabled() ? ContextCompat.getColor(activity, R.color.red) : ContextCompat.getColor(activity, R.color.black)));
            ImageViewCompat.setImageTintList(miniShuffleButton, ColorStateList.valueOf(playerService.isShuffleEnabled() ? ContextCompat.getColor(activity, R.color.red) : ContextCompat.getColor(activity, R.color.black)));
            ImageViewCompat.setImageTintList(repeatButton, ColorStateList.valueOf(playerService.isPreviewMode() ? ContextCompat.getColor(activity, R.color.red) : ContextCompat.getColor(activity, R.color.black)));
            ImageViewCompat.setImageTintList(queueShuffleButton, ColorStateList.valueOf(this.playerService.isShuffleEnabled() ? ContextCompat.getColor(activity, R.color.red) : ContextCompat.getColor(activity, R.color.black)));
            ImageViewCompat.setImageTintList(queueRepeatButton, ColorStateList.valueOf(this.playerService.isPreviewMode() ? ContextCompat.getColor(activity, R.color.light_white_red) : ContextCompat.getColor(activity, R.color.black)));
        }
    }

    /**
     * Shows or hides the mini, full and queue spinners together. The null check on loadingBar
     * alone stands in for all three, since onCreateView sets them at the same time.
     */
    private void setLoadingVisible(boolean visible) {
        if (loadingBar != null) {
            loadingBar.setVisibility(visible ? View.VISIBLE : View.GONE);
            maxLoadingBar.setVisibility(visible ? View.VISIBLE : View.GONE);
            queueLoadingBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private void cancelRefresh() {
    }

    /**
     * Toggles shuffle in the service and rebuilds both adapters from the reordered queue. It then
     * smooth-scrolls the picker to the current track's new index. When the picker lands there,
     * onCurrentItemChanged matches the playing track and records lastPosition instead of starting
     * playback.
     */
    private void toggleShuffle() {
        try {
            if (shuffleInProgress) {
                return;
            }

            if (playerService != null) {
                playerService.setShuffle(!playerService.isShuffleEnabled());

                shuffleInProgress = true;

                // Setting the items to null first makes the picker adapter drop its old list
                // before the reordered queue is set.
                playlistAdapter.setItems(null);

                playlistAdapter.setItems(getPlaylist());

                playlistAdapter.notifyDataSetChanged();

                queueAdapter.setItems(getPlaylist());

                queueAdapter.notifyDataSetChanged();

                int index = findCurrentIndex();

                itemPicker.smoothScrollToPosition(index);

                // Clears shuffleInProgress 1400 ms later, which lets the smooth scroll finish
                // before another toggle is accepted.
                handler.postDelayed(() -> resetShuffleFlag(), 1400L);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Maps a player state onto the controls. PLAYING shows pause and hides the spinners. PAUSED
     * shows play. STOPPED resets the time texts to "00:00". PREPARING shows the spinners with the
     * play button. The completion-only stop also zeroes and disables all three seek bars.
     */
    private void applyPlaybackState(MusicPlayer.PlayerState2 playerState) {
        try {
            switch (playerState) {
                case PLAYING:
                    setLoadingVisible(false);
                    if (pendingPlay) {
                        pendingPlay = false;
                    }
                    cancelRefresh();
                    setPlayPauseVisibility(false);
                    break;
                case PAUSED:
                    cancelRefresh();
                    setPlayPauseVisibility(true);
                    break;
                case STOPPED:
                    durationText.setText("00:00");
                    queueDurationText.setText("00:00");
                    setLoadingVisible(false);
                    cancelRefresh();
                    setPlayPauseVisibility(true);
                    break;
                case PREPARING:
                    setLoadingVisible(true);
                    cancelRefresh();
                    setPlayPauseVisibility(true);
                    break;
                // Unlike STOPPED, this state also clears the seek bars, so a finished track does
                // not leave its last progress on screen.
                case STOPPED_ON_COMPLETION_ONLY:
                    durationText.setText("00:00");
                    queueDurationText.setText("00:00");
                    seekBar.setEnabled(false);
                    seekBar.setProgress(0);
                    maxSeekBar.setEnabled(false);
                    maxSeekBar.setProgress(0);
                    queueSeekBar.setEnabled(false);
                    queueSeekBar.setProgress(0);
                    setLoadingVisible(false);
                    cancelRefresh();
                    setPlayPauseVisibility(true);
                    break;
            }
            // Runs after the switch, so the queue rows learn the new state even for states the
            // switch does not list. A failure here is logged after the controls above have already
            // been updated.
            queueAdapter.updatePlayState(playerService.getTrackInfo(), playerState);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Same tinting as updateControlColors, but the full-player repeat colour when on is passed in.
     * setQueueVisibility passes red for the player and light_white_red for the queue, and the
     * queue-only buttons are left alone.
     */
    private void updateControlColorsFor(int colorRes) {
        if (playerService != null) {
            ImageViewCompat.setImageTintList(shuffleButton, ColorStateList.valueOf(playerService.isShuffleEnabled() ? ContextCompat.getColor(activity, R.color.red) : ContextCompat.getColor(activity, R.color.black)));
            ImageViewCompat.setImageTintList(miniShuffleButton, ColorStateList.valueOf(playerService.isShuffleEnabled() ? ContextCompat.getColor(activity, R.color.red) : ContextCompat.getColor(activity, R.color.black)));
            ImageViewCompat.setImageTintList(repeatButton, ColorStateList.valueOf(playerService.isPreviewMode() ? ContextCompat.getColor(activity, colorRes) : ContextCompat.getColor(activity, R.color.black)));
        }
    }

    /**
     * Shows the funtone action only when the track's "isfuntone" field is "1". The track's JSON is
     * stored in the view's tag; other values hide and dim it. If currentTrack is null, the
     * exception is logged and the button keeps its previous state.
     */
    private void updateFuntoneButton() {
        try {
            // The literal is on the left, so a missing "isfuntone" value compares as false rather
            // than throwing.
            if ("1".equalsIgnoreCase(currentTrack.getString("isfuntone"))) {
                funtoneText.setEnabled(true);
                funtoneText.setTag(buildTrackJson(currentTrack));
                funtoneText.setAlpha(1.0f);
                funtoneText.setVisibility(View.VISIBLE);
            } else {
                funtoneText.setAlpha(0.4f);
                funtoneText.setEnabled(false);
                funtoneText.setEnabled(false);
                funtoneText.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Fills the title and artist texts of the full and queue layouts. When the stored language
     * preference is "2", it prefers the first object of the track's "language" JSON array. The
     * track's own Title and artistName are the fallback, used when an entry is empty or the
     * preference differs.
     */
    private void updateTrackTexts() {
        try {
            String arTitle = "";
            String arArtist = "";

            // A "language" value that is not a JSON array, or an empty array, throws and is logged
            // before any text is set.
            if (currentTrack.getString("language") != null) {
                String languageArray = currentTrack.getString("language");

                JSONArray array = new JSONArray(languageArray);

                JSONObject obj = array.getJSONObject(0);

                arTitle = obj.getString("Title");

                arArtist = obj.getString("artistName");
            }

            // A missing "language" preference throws here, and the texts keep whatever they showed
            // before.
            if (SecurePrefs.getInstance(activity).getString(
                    "language").equalsIgnoreCase("2")) {
                if (!arTitle.equalsIgnoreCase("")) {
                    titleText.setText(arTitle);
                    queueTitleText.setText(arTitle);
                } else {
                    titleText.setText(currentTrack.getString("Title"));
                    queueTitleText.setText(currentTrack.getString("Title"));
                }
                if (!arArtist.equalsIgnoreCase("")) {
                    artistNameText.setText(arArtist);
                    queueArtistText.setText(arArtist);
                } else {
                    artistNameText.setText(currentTrack.getString("artistName"));
                    queueArtistText.setText(currentTrack.getString("artistName"));
                }
            } else {
                titleText.setText(currentTrack.getString("Title"));
                queueTitleText.setText(currentTrack.getString("Title"));
                artistNameText.setText(currentTrack.getString("artistName"));
                queueArtistText.setText(currentTrack.getString("artistName"));
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Refreshes the texts from currentTrack: base Title and artistName first, then the localized
     * title1/artistname1 or title2/artistname2 fields where they are not empty. Which pair is
     * chosen depends on the activity's language ("2" picks the second pair). The mini player texts
     * always keep the base fields.
     */
    private void refreshTrackInfo() {
        if (currentTrack != null) {
            titleText.setText(currentTrack.getString("Title"));
            queueTitleText.setText(currentTrack.getString("Title"));
            miniTitleText.setText(currentTrack.getString("Title"));
            artistNameText.setText(currentTrack.getString("artistName"));
            queueArtistText.setText(currentTrack.getString("artistName"));
            miniArtistText.setText(currentTrack.getString("artistName"));

            if ("2".equalsIgnoreCase(activity.getLanguage())) {
                if (!TextUtils.isEmpty(currentTrack.getString("title2"))) {
                    titleText.setText(currentTrack.getString("title2"));
                    queueTitleText.setText(currentTrack.getString("title2"));
                }

                if (!TextUtils.isEmpty(currentTrack.getString("artistname2"))) {
                    artistNameText.setText(currentTrack.getString("artistname2"));
                    queueArtistText.setText(currentTrack.getString("artistname2"));
                }

            } else {
                if (!TextUtils.isEmpty(currentTrack.getString("title1"))) {
                    titleText.setText(currentTrack.getString("title1"));
                    queueTitleText.setText(currentTrack.getString("title1"));
                }

                if (!TextUtils.isEmpty(currentTrack.getString("artistname1"))) {
                    artistNameText.setText(currentTrack.getString("artistname1"));
                    queueArtistText.setText(currentTrack.getString("artistname1"));
                }
            }

            // Selecting the title lets a marquee-style TextView scroll long titles.
            titleText.setSelected(true);
            loadAlbumArt();
            updateFuntoneButton();
        }
    }

    /**
     * Loads PreviewURL into both the mini-player art and the queue header art, with
     * ic_default_square as the placeholder.
     */
    private void loadAlbumArt() {
        try {
            if (currentTrack != null) {
                ImageLoader2.loadImage(activity, currentTrack.getString("PreviewURL"), queueAlbumArt, R.drawable.ic_default_square);
                ImageLoader2.loadImage(activity, currentTrack.getString("PreviewURL"), albumArt, R.drawable.ic_default_square);
                albumArt.invalidate();
                queueAlbumArt.invalidate();
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Returns the display width in pixels; layout sizing and the background slide both use it as
     * one screen width.
     */
    private int getScreenWidth() {
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        return displayMetrics.widthPixels;
    }

    /**
     * true shows the player view and hides the queue view. false does the reverse and refills the
     * queue list from the service, showing the empty-state text for an empty queue. The false
     * branch needs a service, since it reads getQueue() without a null check.
     */
    private void setQueueVisibility(boolean showList) {
        if (showList) {
            playerView.setVisibility(View.VISIBLE);
            queueView.setVisibility(View.GONE);
            updateControlColorsFor(R.color.red);
        } else {
            updateControlColorsFor(R.color.light_white_red);
            playerView.setVisibility(View.GONE);
            queueView.setVisibility(View.VISIBLE);

            ArrayList<HeaderMap> tracks = playerService.getQueue();

            queueAdapter.setItems(tracks);
            queueAdapter.notifyDataSetChanged();

            if (tracks.isEmpty()) {
                noContentText.setVisibility(View.VISIBLE);
            } else {
                noContentText.setVisibility(View.GONE);
            }
        }
    }

    private void resetScrollSettling() {
        scrollSettling = false;
    }

    private void resetTrackChangeFlag() {
        ignoreTrackChange = false;
    }

    /**
     * Expands the sliding panel when it is collapsed; any other panel state, including expanded,
     * collapses it.
     */
    private void togglePanel(View view) {
        SlidingUpPanelLayout.PanelState panelState = activity.getSlidingPanel().getPanelState();

        SlidingUpPanelLayout.PanelState collapsed = SlidingUpPanelLayout.PanelState.COLLAPSED;

        if (panelState == collapsed) {
            activity.getSlidingPanel().setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        } else {
            activity.getSlidingPanel().setPanelState(collapsed);
        }
    }

    /**
     * Returning false leaves the touch unhandled, so the picker still receives it and can be
     * swiped.
     */
    private static boolean passThroughTouch(View view, MotionEvent motionEvent) {
        return false;
    }

    /**
     * Returning true marks the touch as handled, so the picker never scrolls from a swipe.
     */
    private static boolean consumeTouch(View view, MotionEvent motionEvent) {
        return true;
    }

    /**
     * Same result as passThroughTouch: touches still reach the picker.
     */
    private static boolean ignoreTouch(View view, MotionEvent motionEvent) {
        return false;
    }

    /**
     * Runs 500 ms after showQueue, once the fades have finished. It hides the player-only views
     * and leaves the repeat tint matching the mode.
     */
    private void finishShowQueue() {
        RelativeLayout.LayoutParams itemPickerParams = (RelativeLayout.LayoutParams) itemPicker.getLayoutParams();

        // Setting the height directly on the existing LayoutParams takes effect at the next layout
        // pass; no setLayoutParams call follows.
        itemPickerParams.height = 0;

        itemPicker.setVisibility(View.INVISIBLE);
        titleLayout.setVisibility(View.INVISIBLE);
        maxPlayerLayout.setVisibility(View.GONE);

        // playerMode is normally false here, so the queue colour applies. It is rechecked because
        // a return to the player within the 500 ms would set it back to true.
        if (playerMode) {
            ImageViewCompat.setImageTintList(repeatButton, ColorStateList.valueOf(playerService.isPreviewMode() ? ContextCompat.getColor(activity, R.color.red) : ContextCompat.getColor(activity, R.color.black)));
        } else {
            ImageViewCompat.setImageTintList(repeatButton, ColorStateList.valueOf(playerService.isPreviewMode() ? ContextCompat.getColor(activity, R.color.light_white_red) : ContextCompat.getColor(activity, R.color.black)));
        }
    }

    /**
     * Runs 500 ms after showPlayer and undoes finishShowQueue: the picker gets back wrap-content
     * height and the queue views are hidden.
     */
    private void finishShowPlayer() {
        RelativeLayout.LayoutParams itemPickerParams = (RelativeLayout.LayoutParams) itemPicker.getLayoutParams();

        // -2 is ViewGroup.LayoutParams.WRAP_CONTENT.
        itemPickerParams.height = -2;

        queueListLayout.setVisibility(View.GONE);
        queueTitleLayout.setVisibility(View.GONE);
        itemPicker.setVisibility(View.VISIBLE);
        titleLayout.setVisibility(View.VISIBLE);
        maxPlayerQueueLayout.setVisibility(View.GONE);
        maxPlayerLayout.setVisibility(View.VISIBLE);
    }

    private void resetShuffleFlag() {
        shuffleInProgress = false;
    }

    /**
     * Takes milliseconds and returns the whole number of seconds, with no minute wrap, padded to
     * two digits below 10. For example, 7500 gives "07" and 125000 gives "125".
     */
    public static String formatSeconds(long seconds) {
        int secs = (int) (seconds / 1000.0D);
        return secs < 10 ? "0" + secs : secs + "";
    }

    /**
     * Takes milliseconds and formats them as [h:]m:ss with an hour part only when non-zero.
     * Minutes are not padded. For example, 3725000 gives 1 hour, 2 minutes, 5 seconds, so
     * "1:2:05"; 65000 gives "1:05".
     */
    public static String formatDuration(long seconds) {
        int duration = (int) (seconds / ((long) 1000 * 60 * 60));
        int mod = (int) (seconds % ((long) 1000 * 60 * 60));
        int minutes = mod / (1000 * 60);
        mod = mod % (1000 * 60);
        int secs = mod / 1000;
        return (duration > 0 ? duration + ":" : "") + minutes + ":" + (secs < 10 ? "0" + secs : secs + "");
    }

    /**
     * Shows the ringback offer reply. On success it shows the first GroupedItems entry's message
     * with confirm and cancel, under tag 5007, and passes that entry along so onEvent can read its
     * contentid. On failure it shows status_desc with OK only.
     */
    private void showPurchaseResult(Object message) {
        if (message == null) {
            return;
        } else {
            try {
                JSONObject response = (JSONObject) message;

                if (AppUtils.isStatusSuccess(response)) {
                    // A successful reply without a non-empty GroupedItems array throws here, and
                    // the exception is logged with no dialog.
                    JSONObject dataObject = response.optJSONArray("GroupedItems").optJSONObject(0);

                    activity.showMessageDialog(R.drawable.iv_msg_suucess_icon, "", dataObject.optString("message"), 5007, getString(R.string.confirm), getString(R.string.cancel), this, dataObject);
                } else {
                    activity.showMessageDialog(R.drawable.iv_msg_warning_icon, "", response.optString("status_desc"), -1, getString(R.string.ok_txt), "", this, null);
                }
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
    }

    /**
     * Returns false before a service is set; otherwise the service decides.
     */
    public boolean isTrackPlaying(HeaderMap item) {
        if (playerService == null) {
            return false;
        }
        return playerService.isTrackPlaying(item);
    }

    /**
     * Rebuilds the picker from the service queue and jumps to the current track without animation.
     * It also reapplies gesture handling, shuffle and repeat tints and the funtone button. Passing
     * false suppresses playback from the resulting scroll; skipTrack passes true because it relies
     * on the scroll to play.
     */
    public void refreshPlayerScreen(boolean resetIgnore) {
        try {
            // Only set here, never cleared; the flag is cleared later by onCurrentItemChanged or
            // its delayed reset.
            if (!resetIgnore) {
                ignoreTrackChange = true;
            }

            actionBarControls.bringToFront();

            updateGestureListener();

            backButton.setVisibility(View.VISIBLE);

            playlistAdapter.setItems(getPlaylist());

            playlistAdapter.notifyDataSetChanged();

            // Falls back to 0 when the current track is not in the queue, so the picker may jump
            // to the first item.
            int index = findCurrentIndex();

            itemPicker.scrollToPosition(index);

            playlistAdapter.notifyDataSetChanged();

            if (playerService != null) {
                ImageViewCompat.setImageTintList(shuffleButton, ColorStateList.valueOf(playerService.isShuffleEnabled() ? ContextCompat.getColor(activity, R.color.red) : ContextCompat.getColor(activity, R.color.black)));
                ImageViewCompat.setImageTintList(miniShuffleButton, ColorStateList.valueOf(playerService.isShuffleEnabled() ? ContextCompat.getColor(activity, R.color.red) : ContextCompat.getColor(activity, R.color.black)));
                ImageViewCompat.setImageTintList(queueShuffleButton, ColorStateList.valueOf(playerService.isShuffleEnabled() ? ContextCompat.getColor(activity, R.color.red) : ContextCompat.getColor(activity, R.color.black)));
                ImageViewCompat.setImageTintList(repeatButton, ColorStateList.valueOf(playerService.isPreviewMode() ? ContextCompat.getColor(activity, R.color.red) : ContextCompat.getColor(activity, R.color.black)));
                ImageViewCompat.setImageTintList(queueRepeatButton, ColorStateList.valueOf(playerService.isPreviewMode() ? ContextCompat.getColor(activity, R.color.red) : ContextCompat.getColor(activity, R.color.black)));
            }
            updateFuntoneButton();

            // Runs after the block above so the final repeat tint depends on the layout: red in
            // the player, light_white_red in the queue.
            if (playerMode) {
                ImageViewCompat.setImageTintList(repeatButton, ColorStateList.valueOf(playerService.isPreviewMode() ? ContextCompat.getColor(activity, R.color.red)
                        : ContextCompat.getColor(activity, R.color.black)));
            } else {
                ImageViewCompat.setImageTintList(repeatButton, ColorStateList.valueOf(playerService.isPreviewMode() ? ContextCompat.getColor(activity, R.color.light_white_red)
                        : ContextCompat.getColor(activity, R.color.black)));
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    public void setAlbumBitmap(Bitmap bitmap) {
        albumArt.setImageBitmap(bitmap);
    }

    public void setAlbumTransitionName(String transitionName) {
        albumArt.setTransitionName(transitionName);
    }

    /**
     * Forwards the given value to the service's playback speed setter.
     */
    public void setVolume(float volume) {

        if (playerService != null) {
            playerService.setPlaybackSpeed(volume);
        }
    }

    /**
     * Called by the service when shuffle changes. It retints the three shuffle buttons from the
     * service's current flag and toasts on or off from the argument.
     */
    @Override
    public void onShuffleChanged(boolean shuffling) {
        try {
            ImageViewCompat.setImageTintList(shuffleButton, ColorStateList.valueOf(playerService.isShuffleEnabled() ? ContextCompat.getColor(activity, R.color.red) : ContextCompat.getColor(activity, R.color.black)));
            ImageViewCompat.setImageTintList(miniShuffleButton, ColorStateList.valueOf(playerService.isShuffleEnabled() ? ContextCompat.getColor(activity, R.color.red) : ContextCompat.getColor(activity, R.color.black)));
            ImageViewCompat.setImageTintList(queueShuffleButton, ColorStateList.valueOf(this.playerService.isShuffleEnabled() ? ContextCompat.getColor(activity, R.color.red) : ContextCompat.getColor(activity, R.color.black)));
            activity.showToast(shuffling ? R.string.shuffleon : R.string.shuffleoff);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Attaches the player service and registers this fragment for playback, track and mode
     * callbacks. If the view already exists and a track is loaded, it also paints the current
     * state, texts and art. Otherwise onViewCreated and later callbacks draw them.
     */
    public void setPlayerService(MediaPlayerTrackServiceMusic service) {
        playerService = service;
        if (playerService != null) {
            playerService.addListener(this);
            playerService.addTrackListener(this);
            playerService.addStateListener(this);
        }

        if (getView() != null && playerService != null) {
            currentTrack = playerService.getTrackInfo();

            // With no current track, only the listeners are registered and the screen stays as it
            // was.
            if (currentTrack == null) {
                return;
            }
            applyPlaybackState(playerService.getPlayerState());
            updateTrackTexts();
            titleText.setSelected(true);

            loadAlbumArt();
        }
    }

    /**
     * Switches from the queue back to the full player, mirroring showQueue. It slides the
     * background right by one screen width, brings the picker and controls back, and cross-fades
     * over 500 ms. finishShowPlayer follows after 500 ms. refreshPlayerScreen(false) runs last,
     * even when the animation step fails.
     */
    public void showPlayer() {
        try {
            // Set first, so the repeat tint below and the later finishShowPlayer see player mode.
            playerMode = true;

            shareLayout.setVisibility(View.VISIBLE);
            downloadLayout.setVisibility(View.VISIBLE);
            queueListLayout.setVisibility(View.INVISIBLE);
            maxPlayerLayout.setVisibility(View.VISIBLE);

            maxPlayerLayout.animate().alpha(1.0f).setDuration(500L);
            maxPlayerQueueLayout.animate().alpha(0.0f).setDuration(500L);
            itemPicker.animate().alpha(1.0f).setDuration(500L);
            titleLayout.animate().alpha(1.0f).setDuration(500L);
            queueTitleLayout.animate().alpha(0.0f).setDuration(500L);

            itemPicker.setVisibility(View.VISIBLE);

            RelativeLayout.LayoutParams itemPickerParams = (RelativeLayout.LayoutParams) itemPicker.getLayoutParams();

            itemPickerParams.height = -2;

            // If the picker has no holder at currentPosition, viewHolder is null and the next line
            // throws. The catch logs it, and refreshPlayerScreen still runs after it.
            RecyclerView.ViewHolder viewHolder = itemPicker.findViewHolderForAdapterPosition(currentPosition);

            View itemView = viewHolder.itemView;

            PlayerAnimations.animateBackground(activity, playerBackground, 0.0f, getScreenWidth(), 0.0f,
                    Math.round(AppUtils.convertDpToPx(-50.0f, activity)), "player");

            PlayerAnimations.animateView(playerControlsLayout, 0.0f, 0.0f, Math.round(AppUtils.convertDpToPx(-180.0f, activity)), 0.0f);

            PlayerAnimations.animateView(progressLayout, 0.0f, 0.0f, Math.round(AppUtils.convertDpToPx(-180.0f, activity)), 0.0f);

            PlayerAnimations.animateView(downloadLayout, 0.0f, 0.0f, Math.round(AppUtils.convertDpToPx(-180.0f, activity)), 0.0f);

            PlayerAnimations.animateView(titleLayout, 0.0f, 0.0f, Math.round(AppUtils.convertDpToPx(-140.0f, activity)), 0.0f);

            PlayerAnimations.animateView(itemView, Math.round(AppUtils.convertDpToPx(-80.0f, activity)), 0.0f, Math.round(AppUtils.convertDpToPx(-100.0f, activity)), 0.0f);

            // playerMode was just set to true, so the red branch is the one taken here.
            if (playerMode) {
                ImageViewCompat.setImageTintList(repeatButton, ColorStateList.valueOf(playerService.isPreviewMode() ? ContextCompat.getColor(activity, R.color.red) : ContextCompat.getColor(activity, R.color.black)));
            } else {
                ImageViewCompat.setImageTintList(repeatButton, ColorStateList.valueOf(playerService.isPreviewMode() ? ContextCompat.getColor(activity, R.color.light_white_red) : ContextCompat.getColor(activity, R.color.black)));
            }

            handler.postDelayed(() -> finishShowPlayer(), 500L);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        // Outside the try block, so the picker is re-synced even if the animation step failed. The
        // argument false keeps that re-sync from starting playback.
        refreshPlayerScreen(false);
    }

    /**
     * Wraps requestSetRingtone for the click handlers; the reply comes back under id 5006.
     */
    public void requestFuntone(JSONObject funtoneJson, String token) {
        try {
            requestSetRingtone(funtoneJson, token);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Called when the picker settles on a position. The scrollSettling check comes first. The
     * position is then recorded, and playback starts only when the position is new, not already
     * the playing track, and ignoreTrackChange is clear. For example, after a forward skip from 2
     * in player mode, the picker lands on 3, the queue item at 3 is played, and lastPosition
     * becomes 3.
     */
    @Override
    public void onCurrentItemChanged(RecyclerView.ViewHolder holder, int position) {
        try {
            AppLogger.logInfo(logTag, "onCurrentItemChanged() position: " + position);

            // The settling flag is cleared 100 ms later instead of at once, so any further changes
            // reported within that window are also dropped.
            if (scrollSettling) {
                handler.postDelayed(() -> resetScrollSettling(), 100L);
                return;
            }

            currentPosition = position;

            // A single-track queue has nothing to switch to, so landing on 0 only clears the flag.
            if (position == 0 && playerService.getQueue().size() == 1) {
                ignoreTrackChange = false;
            } else if (lastPosition == position) {
                ignoreTrackChange = false;
            } else if ((position <= playerService.getQueue().size() - 1 && position >= 0)
                    && playerService.getTrackInfo().equals(playerService.getQueue().get(position))) {
                lastPosition = position;
                ignoreTrackChange = false;
            } else {

                // When ignoreTrackChange is set, the scroll is only visual and lastPosition is
                // left unchanged.
                if (!ignoreTrackChange) {
                    playerService.playItem((HeaderMap) playerService.getQueue().get(position));
                    refreshPlayerState();
                    // lastPosition is recorded after a real skip, or above when the picker lands on
                    // the track already playing, so it names the current track's position.
                    lastPosition = position;
                }
                // The flag is cleared 50 ms later rather than immediately, so other changes
                // reported within that window are also ignored.
                handler.postDelayed(() -> resetTrackChangeFlag(), 50L);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Showing or hiding the mini player bar also enables or disables dragging of the sliding
     * panel, so the panel cannot be pulled up while the bar is hidden.
     */
    public void setMiniPlayerVisible(boolean visible) {
        if (visible) {
            miniFooter.setVisibility(View.VISIBLE);
            miniPlayerView.setVisibility(View.VISIBLE);
            activity.getSlidingPanel().setTouchEnabled(true);
        } else {
            miniFooter.setVisibility(View.GONE);
            miniPlayerView.setVisibility(View.GONE);
            activity.getSlidingPanel().setTouchEnabled(false);
        }
        refreshPlayerState();
    }

    /**
     * true shows the play buttons and hides the pause buttons in all three layouts; false does the
     * opposite. Each pair always has exactly one of its two buttons visible.
     */
    public void setPlayPauseVisibility(boolean showPlay) {
        if (showPlay) {
            miniPlayButton.setVisibility(View.VISIBLE);
            miniPauseButton.setVisibility(View.GONE);
            maxPlayCheck.setVisibility(View.VISIBLE);
            maxPauseCheck.setVisibility(View.GONE);
            queuePlayButton.setVisibility(View.VISIBLE);
            queuePauseButton.setVisibility(View.GONE);
        } else {
            miniPlayButton.setVisibility(View.GONE);
            miniPauseButton.setVisibility(View.VISIBLE);
            maxPauseCheck.setVisibility(View.VISIBLE);
            maxPlayCheck.setVisibility(View.GONE);
            queuePauseButton.setVisibility(View.VISIBLE);
            queuePlayButton.setVisibility(View.GONE);
        }
    }

    /**
     * Starts playback on the service; the play click calls it only from the PAUSED state.
     */
    public void resumeTrackPlayback() {
        if (playerService != null) {
            playerService.startPlayback();
        }
    }

    /**
     * Called by the service when preview mode changes. The full-player repeat tint depends on
     * playerMode; the queue repeat button always uses light_white_red when on. The toast text
     * follows the argument.
     */
    @Override
    public void onPreviewModeChanged(boolean loopEnabled) {
        try {
            if (playerMode) {
                ImageViewCompat.setImageTintList(repeatButton, ColorStateList.valueOf(playerService.isPreviewMode() ? ContextCompat.getColor(activity, R.color.red) :
                        ContextCompat.getColor(activity, R.color.black)));
            } else {
                ImageViewCompat.setImageTintList(repeatButton, ColorStateList.valueOf(playerService.isPreviewMode() ? ContextCompat.getColor(activity, R.color.light_white_red) :
                        ContextCompat.getColor(activity, R.color.black)));
            }

            ImageViewCompat.setImageTintList(queueRepeatButton, ColorStateList.valueOf(playerService.isPreviewMode() ? ContextCompat.getColor(activity, R.color.light_white_red) :
                    ContextCompat.getColor(activity, R.color.black)));

            activity.showToast(loopEnabled ? R.string.loopon : R.string.loopoff);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    public View getActionBarControls() {
        return actionBarControls;
    }

    /**
     * Handles tag 5007, the same tag showPurchaseResult opens the confirm dialog with. The message
     * is read as a JSONObject, and its contentid is sent as the ringback setting request.
     */
    @Override
    public void onEvent(int tag, Object message) {
        if (tag == 5007 && message != null) {
            String contentId0 = AppUtils.optSafeString((JSONObject) message, "contentid");

            requestRbtSetting(contentId0);
        }
    }

    public View getPlayerBackground() {
        return playerBackground;
    }

    /**
     * Every state change from the service goes through applyPlaybackState.
     */
    @Override
    public void onStateChanged(MusicPlayer.PlayerState2 state) {
        applyPlaybackState(state);
    }

    /**
     * Pulls everything from the service: the current track, progress (skipped while buffering),
     * player state, then texts and art. Does nothing before a service is set.
     */
    public void refreshPlayerState() {
        try {
            if (playerService != null) {
                currentTrack = playerService.getTrackInfo();

                // Progress is not drawn while the service is buffering.
                if (!playerService.isBuffering()) {
                    onProgress(playerService.getPlaybackPosition(), playerService.getTrackDuration());
                }

                applyPlaybackState(playerService.getPlayerState());

                refreshTrackInfo();
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    public View getBgArcView() {
        return bgArcView;
    }

    @Override
    public void onStatusEvent(int tag, Object message) {
    }

    /**
     * Called with the position and total in milliseconds. It writes the elapsed time to all three
     * time texts and sets all three seek bars to the service's duration. It also pushes an update
     * to the home screen widget on every call.
     */
    @Override
    public void onProgress(int position, int total) {
        try {
            if (playerService != null) {
                String positionString = String.format("%s", formatDuration(position));

                durationText.setText(positionString);
                miniDurationText.setText(positionString);
                queueDurationText.setText(positionString);

                // formatSeconds returns whole seconds as text, so parsing it gives an integer. For
                // example, a position of 194000 gives 194.
                int positionSeconds = Integer.parseInt(formatSeconds(position));

                int bufferSeconds = Integer.parseInt(formatSeconds(total));

                int duration = playerService.getTrackDuration();

                // Fires only when the total is exactly 6 whole seconds ahead of the position. For
                // example, a total of 200000 and a position of 194000 give 200 == 194 + 6, so a
                // 5000 fade target is set; progress reports that skip over that second never
                // trigger it.
                if (bufferSeconds == positionSeconds + 6) {
                    playerService.setFadeTarget(5000);
                }

                seekBar.setMax(duration);
                seekBar.setProgress(position);
                seekBar.setEnabled(true);

                maxSeekBar.setMax(duration);
                maxSeekBar.setProgress(position);
                maxSeekBar.setEnabled(true);

                queueSeekBar.setMax(duration);
                queueSeekBar.setProgress(position);
                queueSeekBar.setEnabled(true);

                // Refresh the home screen widget with the new progress
                Intent widgetIntent = new Intent(activity, OornidooWidgetLarge.class);
                // Addresses the broadcast to every placed instance of the large widget through
                // EXTRA_APPWIDGET_IDS, in the form an app widget provider's update handler reads.
                widgetIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                int[] ids = AppWidgetManager.getInstance(activity).getAppWidgetIds(new ComponentName(activity, OornidooWidgetLarge.class));
                widgetIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
                activity.sendBroadcast(widgetIntent);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    public View getMiniFooter() {
        return miniFooter;
    }

    /**
     * Called when a track joins the queue. It applies the saved "plbspeed" preference through the
     * activity and smooth-scrolls the picker to the playing track's index.
     */
    @Override
    public void onTrackAdded(Vector playlist, HeaderMap item) {
        try {
            activity.applyPlaybackSpeed(SecurePrefs.getInstance(activity).getString("plbspeed"));
            // This local shadows the field, so the field currentTrack is not updated here.
            HeaderMap currentTrack = playerService.getTrackInfo();
            if (currentTrack != null) {
                // An unknown ContentID maps to index 0, so the picker then scrolls to the first
                // item.
                int index = findIndexByContentId(currentTrack.getString("ContentID"));
                itemPicker.smoothScrollToPosition(index);
                playlistAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Copies the track's fields into a JSONObject for the activity's play, share and ringback
     * calls. A JSONException is logged and the JSON built so far is still returned.
     */
    public JSONObject buildTrackJson(HeaderMap item) {
        JSONObject json = new JSONObject();
        try {
            json.put("Title", item.getString("Title"));
            json.put("artistName", item.getString("artistName"));
            json.put("ContentID", item.getString("ContentID"));
            json.put("PrelistenUrl", item.getString("PrelistenUrl"));
            json.put("PreviewURL", item.getString("PreviewURL"));
            json.put("price", item.getString("price"));
            json.put("isliked", item.getString("isliked"));
            json.put("artistid", item.getString("artistid"));
            json.put("cattype", item.getString("cattype"));
            json.put("genrename", item.getString("genrename"));
            json.put("ContentURL", item.getString("ContentURL"));
            json.put("cpname", item.getString("cpname"));
            json.put("releasedate", item.getString("releasedate"));
            json.put("parentid", item.getString("parentid"));
            json.put("parenttitle", item.getString("parenttitle"));
            json.put("subcatid", item.getString("subcatid"));
            json.put("price", item.getString("price"));
            json.put("title1", item.getString("title1"));
            json.put("artistname1", item.getString("artistname1"));
            json.put("title2", item.getString("title2"));
            json.put("artistname2", item.getString("artistname2"));
            // A duration is added only when present and not the text "null". Text that already
            // contains ':' is kept as is; otherwise it is read as seconds. For example, "215"
            // becomes 215000 ms and then "3:35". Text that is neither throws a
            // NumberFormatException, which the JSONException catch does not handle.
            if (item.getString("duration") != null && !item.getString("duration").equals("") && !"null".equalsIgnoreCase(item.getString("duration"))) {
                String formattedDuration = item.getString("duration").contains(":") ? item.getString("duration")
                        : String.format("%s", formatDuration(Integer.parseInt(item.getString("duration")) * 1000L));
                json.put("duration", formattedDuration);
            }

            if (item.getString("filesize") != null && !item.getString("filesize").equals("")) {
                json.put("filesize", item.getString("filesize"));
            }
        } catch (JSONException e) {
            AppLogger.logException(e);
        }
        return json;
    }

    @Override
    public void onPlaybackReady(HeaderMap item) {
    }

    /**
     * Asks for a ringback offer for the track. The reply comes back to onApiResponse under id
     * 5006.
     */
    public void requestSetRingtone(JSONObject trackData, String token) {
        try {
            HeaderApiClient.getInstance().requestRbtOffer(activity, this, 5006, trackData, token);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Only the queue-finished callback is handled here; the screen keeps its last state.
     */
    @Override
    public void onQueueFinished(Vector vector, HeaderMap track) {
        cancelRefresh();
    }

    public View getMainPlayerView() {
        return mainPlayerContainer;
    }

    /**
     * Remembers the completed track as current, so texts and actions still refer to it until the
     * next track starts.
     */
    @Override
    public void onTrackCompleted(Vector playlist, HeaderMap track) {
        currentTrack = track;
        cancelRefresh();
    }

    /**
     * Returns the service's queue as getQueue gives it; an empty list when no service is set or
     * the call throws.
     */
    public ArrayList getPlaylist() {
        try {
            if (playerService == null) {
                return new ArrayList();
            }
            return playerService.getQueue();
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        return new ArrayList();
    }

    /**
     * Called when the service starts a track. It records the track and reports the play to the
     * server. It then updates the texts and state, and resets the seek bars to 0 and disabled
     * until the next onProgress. Finally it moves the picker to the new index without animation.
     */
    @Override
    public void onTrackStarted(Vector vector, HeaderMap track) {
        try {
            if (playerService != null && track != null) {
                currentTrack = track;

                // Request id 1001 tags this call's result in onApiResponse, which has no branch
                // for it.
                HeaderApiClient.getInstance().reportTrackPlay(activity, this, 1001, activity.toTrackJson(currentTrack),
                        SecurePrefs.getInstance(activity).getString("oauthplay"));

                titleText.setText(track.getString("Title"));

                queueTitleText.setText(track.getString("Title"));

                titleText.setSelected(true);

                miniTitleText.setText(track.getString("Title"));

                miniTitleText.requestFocus();

                titleText.requestFocus();

                artistNameText.setText(track.getString("artistName"));

                queueArtistText.setText(track.getString("artistName"));

                miniArtistText.setText(track.getString("artistName"));

                miniArtistText.requestFocus();

                refreshPlayerState();

                // This reset comes after refreshPlayerState, whose onProgress call may just have
                // enabled the bars, so the bars stay disabled at 0 until the next progress report.
                seekBar.setMax(100);
                seekBar.setProgress(0);
                seekBar.setEnabled(false);

                maxSeekBar.setMax(100);
                maxSeekBar.setProgress(0);
                maxSeekBar.setEnabled(false);

                durationText.setText("00:00");

                queueSeekBar.setMax(100);
                queueSeekBar.setProgress(0);
                queueSeekBar.setEnabled(false);

                queueDurationText.setText("00:00");

                // The picker jump below reaches onCurrentItemChanged, where the new position
                // matches the playing track and no second play is started.
                int index = findCurrentIndex();

                itemPicker.scrollToPosition(index);

                updateFuntoneButton();
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Returns the queue index of the playing track, matched by ContentID ignoring case. The first
     * match wins, so with duplicate IDs the earlier entry is returned. It returns 0 with no
     * service, no track, no match, or on an exception.
     */
    public int findCurrentIndex() {
        try {
            if (playerService == null) {
                return 0;
            }

            ArrayList<HeaderMap> playlist = playerService.getQueue();

            HeaderMap track = playerService.getTrackInfo();

            if (track != null) {
                for (int i = 0; i < playlist.size(); i++) {
                    String contentId = (playlist.get(i)).getString("ContentID");

                    // A current track without a ContentID throws here, and the method then returns
                    // 0.
                    if (track.getString("ContentID").equalsIgnoreCase(contentId)) {
                        return i;
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        return 0;
    }

    /**
     * Same lookup as findCurrentIndex but for a given ContentID; null, no match, or an exception
     * (including a missing service) all give 0.
     */
    public int findIndexByContentId(String contentId) {
        try {
            ArrayList<HeaderMap> playlist = playerService.getQueue();

            if (contentId != null) {
                for (int i = 0; i < playlist.size(); i++) {
                    String currentId = (playlist.get(i)).getString("ContentID");
                    if (contentId.equalsIgnoreCase(currentId)) {
                        return i;
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        return 0;
    }

    public boolean isPlayerMode() {
        return playerMode;
    }

    /**
     * The host must be the Pelnora activity; any other context makes the cast throw.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Pelnora) context;
    }

    /**
     * Dispatches every button in the three layouts by view id. Paired ids from the full and queue
     * layouts share one branch, so both copies of a button act the same.
     */
    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.titlesView:
                    activity.onPlayerTitleClicked();
                    break;
                // Closing marks the player as dismissed, hides it, and stops both playback and the
                // service itself.
                case R.id.player_close_btn:
                    activity.setPlayerDismissed(true);
                    activity.hideMusicPlayer();

                    if (playerService != null) {
                        playerService.stopPlayback();
                        playerService.stopSelf();
                    }
                    break;
                case R.id.player_btn_play_prev:
                case R.id.player_btn_play_prev_queue:
                    skipTrack(-1);
                    break;
                case R.id.player_btn_play_next:
                case R.id.player_btn_play_next_queue:
                    skipTrack(1);
                    break;
                case R.id.player_shuffle_btn:
                case R.id.player_shuffle_btn_queue:
                    toggleShuffle();
                    break;
                case R.id.player_repeat_btn:
                case R.id.player_repeat_btn_queue:
                    toggleRepeat();
                    break;
                case R.id.tv_funtone:
                    JSONObject tagJson = activity.toTrackJson(currentTrack);
                    requestFuntone(tagJson, SecurePrefs.getInstance(activity).getString("oauthplay"));
                    break;
                case R.id.iv_playlist:
                    showQueue();
                    activity.setPlayerScreenMode(playerMode);
                    break;
                case R.id.iv_share:
                    activity.shareContent(activity.toTrackJson(currentTrack), 1);
                    break;
                case R.id.iv_settings:
                    activity.openPlayerSettings();
                    break;
                // Play resumes only from PAUSED and replays the current track only from STOPPED;
                // other states change nothing. The screen is refreshed either way.
                case R.id.iv_mini_player_play:
                case R.id.iv_max_player_play_check:
                case R.id.iv_max_player_play_queue:
                    if (playerService != null) {
                        switch (playerService.getPlayerState()) {
                            case PAUSED:
                                cancelRefresh();
                                resumeTrackPlayback();
                                break;
                            case STOPPED:
                                playerService.replayCurrent();
                                cancelRefresh();
                                break;
                        }
                    }
                    refreshPlayerState();
                    break;
                case R.id.iv_mini_player_pause:
                case R.id.iv_max_player_pause_check:
                case R.id.iv_max_player_pause_queue:
                    // Pause acts only while PLAYING; in every case the screen is refreshed
                    // afterwards.
                    if (playerService != null && playerService.getPlayerState() == MusicPlayer.PlayerState2.PLAYING) {
                        pauseTrack();
                        cancelRefresh();
                    }
                    refreshPlayerState();
                    break;
                // In queue mode, back returns to the full player. In player mode it collapses the
                // sliding panel. Either way the activity is told the player layout is active.
                case R.id.iv_back_main:
                    if (!playerMode) {
                        showPlayer();
                    } else {
                        activity.getSlidingPanel().setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                    }
                    activity.setPlayerScreenMode(true);
                    break;
                // true restores the player view over the queue view.
                case R.id.iv_back_queue:
                    refreshQueueState(true);
                    activity.setPlayerScreenMode(playerMode);
                    break;
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        AppLogger.logInfo("MINIPlayer", "MINIPlayer: onCompletion: ");
    }

    /**
     * Inflates the layout, looks up and wires every view, and sets up the picker, the queue list
     * and both circular seek bar listeners. It ends by sizing the background image. The mini
     * player's album art, time text, and prev/next/shuffle buttons are taken from miniPlayerView,
     * not the root.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_main_player, parent, false);
        // Only Resources.NotFoundException is caught; other exceptions from view lookups or casts
        // leave this method.
        try {
            queueView = v.findViewById(R.id.view_queue);

            playerView = v.findViewById(R.id.view_player);

            miniPlayerView = v.findViewById(R.id.miniPlayerView);

            View closeButton = v.findViewById(R.id.player_close_btn);

            closeButton.setOnClickListener(this);

            bindMiniPlayerClick();

            backButton = (ImageView) v.findViewById(R.id.iv_back_main);

            View iv_back_queue = (ImageView) v.findViewById(R.id.iv_back_queue);

            durationText = (TextView) v.findViewById(R.id.tv_durstart);

            miniDurationText = (TextView) miniPlayerView.findViewById(R.id.tv_durstart);

            queueDurationText = (TextView) v.findViewById(R.id.tv_durstart_queue);

            titleText = (TextView) v.findViewById(R.id.tv_tracktitle);

            artistNameText = (TextView) v.findViewById(R.id.tv_artist_name);

            miniTitleText = (TextView) v.findViewById(R.id.tvMiniTitle);

            miniArtistText = (TextView) v.findViewById(R.id.tvMiniArtist);

            queueAlbumArt = (ImageView) v.findViewById(R.id.iv_track_pic_queue);

            queueTitleText = (TextView) v.findViewById(R.id.tv_tracktitle_queue);

            queueArtistText = (TextView) v.findViewById(R.id.tv_artist_name_queue);

            miniFooter = v.findViewById(R.id.rl_footer_miniplayer);

            View titleView = v.findViewById(R.id.titlesView);

            titleView.setOnClickListener(this);

            miniPlayerView.setVisibility(View.GONE);

            albumArt = (ImageView) miniPlayerView.findViewById(R.id.album_art);

            backButton.setOnClickListener((View.OnClickListener) this);

            iv_back_queue.setOnClickListener((View.OnClickListener) this);

            seekBar = (SeekBar) v.findViewById(R.id.player_loading_progressbar);

            loadingBar = (ProgressBar) v.findViewById(R.id.loading_bar);

            albumArt.setOnClickListener((View.OnClickListener) this);

            View miniPlayer = v.findViewById(R.id.cv_mplayer);

            miniPlayer.setOnClickListener((View.OnClickListener) this);

            miniPlayButton = (ImageView) v.findViewById(R.id.iv_mini_player_play);

            miniPauseButton = (ImageView) v.findViewById(R.id.iv_mini_player_pause);

            miniPlayButton.setOnClickListener((View.OnClickListener) this);

            miniPauseButton.setOnClickListener((View.OnClickListener) this);

            playerBackground = v.findViewById(R.id.iv_player_bg);

            bgArcView = v.findViewById(R.id.bg_arc_iv);

            actionBarControls = v.findViewById(R.id.actionbar_controls);

            maxPlayCheck = (ImageView) v.findViewById(R.id.iv_max_player_play_check);

            maxPauseCheck = (ImageView) v.findViewById(R.id.iv_max_player_pause_check);

            maxPlayCheck.setOnClickListener((View.OnClickListener) this);

            maxPauseCheck.setOnClickListener((View.OnClickListener) this);

            maxLoadingBar = (ProgressBar) v.findViewById(R.id.loading_bar_max);

            maxSeekBar = (CircularSeekBar) v.findViewById(R.id.player_loading_progressbar_max);

            ImageButton prevButton = (ImageButton) v.findViewById(R.id.player_btn_play_prev);

            ImageButton prevButtonMain = (ImageButton) miniPlayerView.findViewById(R.id.player_btn_play_prev);

            ImageButton nextButton = (ImageButton) v.findViewById(R.id.player_btn_play_next);

            ImageButton nextButtonMain = (ImageButton) miniPlayerView.findViewById(R.id.player_btn_play_next);

            shuffleButton = (ImageButton) v.findViewById(R.id.player_shuffle_btn);

            miniShuffleButton = (ImageButton) miniPlayerView.findViewById(R.id.player_shuffle_btn);

            repeatButton = (ImageButton) v.findViewById(R.id.player_repeat_btn);

            queuePlayButton = (ImageView) v.findViewById(R.id.iv_max_player_play_queue);

            queuePauseButton = (ImageView) v.findViewById(R.id.iv_max_player_pause_queue);

            queuePlayButton.setOnClickListener((View.OnClickListener) this);

            queuePauseButton.setOnClickListener((View.OnClickListener) this);

            queueLoadingBar = (ProgressBar) v.findViewById(R.id.loading_bar_max_queue);

            queueSeekBar = (CircularSeekBar) v.findViewById(R.id.player_loading_progressbar_max_queue);

            playerControlsLayout = (LinearLayout) v.findViewById(R.id.player_controls_layout);

            titleLayout = (RelativeLayout) v.findViewById(R.id.rl_title);

            downloadLayout = (LinearLayout) v.findViewById(R.id.downloadlayout);

            queueListLayout = (LinearLayout) v.findViewById(R.id.ll_list);

            shareLayout = (LinearLayout) v.findViewById(R.id.iv_share_ll);

            progressLayout = (RelativeLayout) v.findViewById(R.id.progress_rl);

            queueTitleLayout = (RelativeLayout) v.findViewById(R.id.title_rl_queue);

            maxPlayerQueueLayout = (RelativeLayout) v.findViewById(R.id.maxPlayerViewQueue);

            maxPlayerLayout = (RelativeLayout) v.findViewById(R.id.maxPlayerView);

            ImageButton prevButtonQueue = (ImageButton) v.findViewById(R.id.player_btn_play_prev_queue);

            ImageButton nextButtonQueue = (ImageButton) v.findViewById(R.id.player_btn_play_next_queue);

            queueShuffleButton = (ImageButton) v.findViewById(R.id.player_shuffle_btn_queue);

            queueRepeatButton = (ImageButton) v.findViewById(R.id.player_repeat_btn_queue);

            queueShuffleButton = (ImageButton) v.findViewById(R.id.player_shuffle_btn_queue);

            queueRepeatButton = (ImageButton) v.findViewById(R.id.player_repeat_btn_queue);

            queueShuffleButton = (ImageButton) v.findViewById(R.id.player_shuffle_btn_queue);

            queueRepeatButton = (ImageButton) v.findViewById(R.id.player_repeat_btn_queue);

            View iv_share = v.findViewById(R.id.iv_share);

            iv_share.setOnClickListener(this);

            v.findViewById(R.id.iv_settings).setOnClickListener((View.OnClickListener) this);

            ImageView iv_playlist = (ImageView) v.findViewById(R.id.iv_playlist);

            iv_playlist.setOnClickListener(this);

            funtoneText = (TextView) v.findViewById(R.id.tv_funtone);

            funtoneText.setOnClickListener(this);

            itemPicker = (DiscreteScrollView) v.findViewById(R.id.item_picker);

            mainPlayerContainer = v.findViewById(R.id.mainPlayerView);

            itemPicker.setOrientation(ScrollOrientation.HORIZONTAL);

            itemPicker.addOnItemChangedListener(this);

            // The picker and the queue list share queueClickListener, which reads the row index
            // from the view's tag.
            playlistAdapter = new PlaylistAdapter(activity);

            playlistAdapter.setClickListener(queueClickListener);

            itemPicker.setAdapter(playlistAdapter);

            // A 150 ms item transition and a minimum scale of 0.8 keep the centred card full size
            // and shrink its neighbours.
            itemPicker.setItemTransitionTimeMillis(150);

            itemPicker.setItemTransformer(new ItemScaleTransformer.Builder().setMinScale(0.8F).build());

            prevButton.setOnClickListener((View.OnClickListener) this);

            nextButton.setOnClickListener((View.OnClickListener) this);

            prevButtonMain.setOnClickListener((View.OnClickListener) this);

            nextButtonMain.setOnClickListener((View.OnClickListener) this);

            prevButtonQueue.setOnClickListener((View.OnClickListener) this);

            nextButtonQueue.setOnClickListener((View.OnClickListener) this);

            shuffleButton.setOnClickListener(this);

            miniShuffleButton.setOnClickListener(this);

            repeatButton.setOnClickListener(this);

            queueShuffleButton.setOnClickListener(this);

            queueRepeatButton.setOnClickListener(this);

            // Tints from the service state when one is set; before that, the buttons keep their
            // layout colours.
            updateControlColors();

            // Dragging the full-player circular seek bar pauses playback at the start. At the end
            // it shows the loading state, broadcasts the buffer-start action, and seeks to the
            // chosen position 170 ms later.
            maxSeekBar.setOnSeekBarChangeListener(new CircularSeekBar.OnSeekChangeListener() {
                @Override
                public void onProgressChanged(CircularSeekBar seekBar, int progress, boolean fromUser) {
                }

                @Override
                public void onStartTrackingTouch(CircularSeekBar seekBar) {
                    if (playerService != null) {
                        savedSeekProgress = maxSeekBar.getProgress();
                        playerService.pausePlayback();
                    }
                }

                @Override
                public void onStopTrackingTouch(CircularSeekBar seekBar) {
                    if (playerService != null) {
                        // Playback was paused when the drag began, so this branch normally runs.
                        if (playerService.getPlayerState() != MusicPlayer.PlayerState2.PLAYING) {
                            // A forward or unchanged drag disables the bar until progress resumes;
                            // a backward drag keeps it enabled. For example, a drag from 30000 to
                            // 45000 disables it.
                            if (savedSeekProgress <= seekBar.getProgress()) {
                                setLoadingVisible(true);
                                seekBar.setEnabled(false);
                            } else {
                                setLoadingVisible(true);
                                seekBar.setEnabled(true);
                            }
                            // bufferReceiver receives this local broadcast and shows the spinners
                            // again.
                            Intent intent = new Intent();
                            intent.setAction("com.pelnora.musicbox.seekbar.buffer.start");
                            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                        }
                        // The seek reads the bar's progress when it runs, 170 ms later, not when
                        // the drag ends.
                        handler.postDelayed(() -> seekToProgress(seekBar), 170L);
                    }
                }

                private void seekToProgress(CircularSeekBar seekBar) {
                    playerService.seekTo(seekBar.getProgress());
                }
            });

            // Same drag handling as the full-player bar, for the queue layout's circular seek bar.
            queueSeekBar.setOnSeekBarChangeListener(new CircularSeekBar.OnSeekChangeListener() {
                @Override
                public void onProgressChanged(CircularSeekBar seekBar, int progress, boolean fromUser) {
                }

                @Override
                public void onStartTrackingTouch(CircularSeekBar seekBar) {
                    if (playerService != null) {
                        savedSeekProgress = queueSeekBar.getProgress();
                        playerService.pausePlayback();
                    }
                }

                @Override
                public void onStopTrackingTouch(CircularSeekBar seekBar) {
                    if (playerService != null) {
                        if (playerService.getPlayerState() != MusicPlayer.PlayerState2.PLAYING) {
                            if (savedSeekProgress <= seekBar.getProgress()) {
                                setLoadingVisible(true);
                                seekBar.setEnabled(false);
                            } else {
                                setLoadingVisible(true);
                                seekBar.setEnabled(true);
                            }
                            Intent intent = new Intent();
                            intent.setAction("com.pelnora.musicbox.seekbar.buffer.start");
                            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                        }
                        handler.postDelayed(() -> seekToProgress(seekBar), 170L);
                    }
                }

                private void seekToProgress(CircularSeekBar seekBar) {
                    playerService.seekTo(seekBar.getProgress());
                }
            });

            RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.queue_list);

            noContentText = (TextView) v.findViewById(R.id.noContentTV);

            recyclerView.setNestedScrollingEnabled(false);

            // 1 is the vertical orientation, so the queue list scrolls top to bottom.
            recyclerView.setLayoutManager(new LinearLayoutManager(activity, 1, false));

            queueAdapter = new QueueAdapter(activity);

            queueAdapter.setClickListener(queueClickListener);

            recyclerView.setAdapter(queueAdapter);

            // Starts with the player view shown and the queue view hidden.
            refreshQueueState(true);

            int widthPx = getScreenWidth();

            RelativeLayout.LayoutParams matchImgHeight = (RelativeLayout.LayoutParams) playerBackground.getLayoutParams();

            matchImgHeight.width = widthPx * 2;

            matchImgHeight.height = widthPx;

            // The background is two screen widths wide and one tall. For a 1080 px screen it is
            // 2160 x 1080 with a -1080 right margin and a top pulled up by 150 dp. This extra
            // width is what showQueue and showPlayer slide by one screen width.
            matchImgHeight.setMargins(0, Math.round(AppUtils.convertDpToPx(-150.0f, activity)), -widthPx, 0);

            playerBackground.setLayoutParams(matchImgHeight);

        } catch (Resources.NotFoundException e) {
            AppLogger.logException(e);
        }
        // Logged after the try, so it appears even when a lookup failed.
        AppLogger.logInfo(logTag, "onCreateView()");
        return v;
    }

    /**
     * Unregisters the buffer receiver registered in onViewCreated; any failure, such as an
     * unregistered receiver, is only logged.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        try {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(bufferReceiver);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Hides the spinners on a player error.
     */
    @Override
    public void onError(MediaPlayer mp, int what, int extra) {
        setLoadingVisible(false);
    }

    /**
     * Hides the spinners once the media is prepared and gives focus back to the title.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        setLoadingVisible(false);

        titleText.requestFocus();
    }

    /**
     * Registers the buffer receiver for the rest of the attachment and, if a service is already
     * set, paints its state onto the new view.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.pelnora.musicbox.seekbar.buffer.start");
            LocalBroadcastManager.getInstance(activity).registerReceiver(bufferReceiver, filter);

            if (playerService != null) {
                applyPlaybackState(playerService.getPlayerState());
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        AppLogger.logInfo(logTag, "onViewCreated()");
    }

    @Override
    public void onQueueChanged(Vector vector) {
    }

    /**
     * Pauses through the service; nothing happens before a service is set.
     */
    public void pauseTrack() {
        if (playerService != null) {
            playerService.pausePlayback();
        }
    }

    /**
     * Moves one track back (negative direction) or forward. From a middle index, player mode
     * scrolls the picker and lets onCurrentItemChanged play. Queue mode plays the neighbour
     * directly. The first and last indices go to scrollOnEdge. A queue of one track is left alone.
     */
    public void skipTrack(int direction) {
        try {
            // Passing true keeps ignoreTrackChange as it is, so the picker scroll this method
            // makes can start playback.
            refreshPlayerScreen(true);
            if (playerService == null) {
                return;
            }

            int listSize = playerService.getQueue().size();

            if (listSize == 1) {
                return;
            }

            int currentIndex = findCurrentIndex();

            // For a queue of 5, only indices 1 to 3 take this branch; 0 and 4 go to scrollOnEdge.
            if (currentIndex > 0 && currentIndex < listSize - 1) {
                if (isPlayerMode()) {
                    if (direction < 0) {
                        itemPicker.scrollToPosition(currentIndex - 1);
                    } else {
                        itemPicker.scrollToPosition(currentIndex + 1);
                    }
                    playlistAdapter.notifyDataSetChanged();
                } else if (direction < 0) {
                    playerService.playItem((HeaderMap) playerService.getQueue().get(currentIndex - 1));
                    refreshPlayerState();
                } else {
                    playerService.playItem((HeaderMap) playerService.getQueue().get(currentIndex + 1));
                    refreshPlayerState();
                }
                return;
            }

            scrollOnEdge(direction, listSize, currentIndex);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * The parent handles the response first. Id 5006 is the ringback offer, shown by
     * showPurchaseResult. Id 5008 is the set result, shown as a success or warning dialog with
     * status_desc. Other ids, such as the 1001 play report, get no further handling.
     */
    @Override
    public void onApiResponse(int requestId, Object message, boolean success, Object headerDataJson) {
        try {
            super.onApiResponse(requestId, message, success, headerDataJson);
            if (requestId != 5006) {
                if (requestId == 5008) {
                    JSONObject obj = (JSONObject) message;

                    if (AppUtils.isStatusSuccess(obj)) {
                        JSONObject jSONObject = (JSONObject) message;
                        activity.showMessageDialog(R.drawable.iv_msg_suucess_icon, "", jSONObject.optString("status_desc"), -1, getString(R.string.ok_txt), "", this, null);

                    } else {
                        activity.showMessageDialog(R.drawable.iv_msg_warning_icon, "", obj.optString("status_desc"), -1, getString(R.string.ok_txt), "", this, null);
                    }
                }
            } else {
                showPurchaseResult(message);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    /**
     * Sets the item as current, queues it on the service and loads its art; nothing happens before
     * a service is set.
     */
    public void playTrack(HeaderMap item) {
        try {
            if (playerService != null) {
                currentTrack = item;
                playerService.addTrack(item);
                loadAlbumArt();
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
    }

    /**
     * Declared after its first uses, but as an instance field it is set before onCreateView or any
     * callback reads it.
     */
    private String logTag = "MainPlayerFragment";

    /**
     * Shared by the picker and queue adapters. The tapped view's tag must be an Integer index into
     * the queue adapter's items. Row play starts playback through the activity, the ringback
     * buttons request an offer, and share shares the track's JSON.
     */
    View.OnClickListener queueClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                switch (v.getId()) {
                    case R.id.iv_play:
                    case R.id.rl_topfifteen:
                        // A missing or non-Integer tag, or an index outside the list, throws and
                        // is only logged.
                        JSONObject json = buildTrackJson((HeaderMap) queueAdapter.getItems().get((Integer) v.getTag()));
                        activity.playContent(json, null);
                        break;

                    case R.id.iv_setRBT:
                    case R.id.tv_setRBT:
                        JSONObject json1 = buildTrackJson((HeaderMap) queueAdapter.getItems().get((Integer) v.getTag()));
                        requestFuntone(json1, SecurePrefs.getInstance(activity).getString("oauthplay"));
                        break;

                    case R.id.iv_share:
                        JSONObject json2 = buildTrackJson((HeaderMap) queueAdapter.getItems().get((Integer) v.getTag()));
                        activity.shareContent(json2, 1);
                        break;
                }
            } catch (Exception e) {
                AppLogger.logException(e);
            }
        }
    };

}
