/*
 * Lists radio channels fetched from the server and plays the picked one through a bound
 * MediaPlayerTrackService. onCreateView binds the service, and onViewCreated builds the adapter
 * and sends request 1. onApiResponse fills the list, and syncPlayerState then marks the channel
 * the service is already on. Once the connection delivers the service, this fragment receives its
 * playback and track callbacks, which update the row icons. Row clicks either toggle the active
 * channel or switch the service to a new stream, and onDestroyView removes both listeners, drops
 * the service reference and unbinds.
 */
package com.pelnora.selfcare.rfgaemtns;

import app.adapters.PlayerListAdapter;

import ApiCallbacks.ResponseListener;

import app.core.AnalyticsLogger;
import app.core.HeaderMap;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnora.selfcare.Pelnora;
import com.pelnora.selfcare.R;
import com.pelnora.selfcare.controls.CustomSwipeToRefresh;
import com.pelnora.selfcare.controls.StatefulMediaPlayer;
import com.pelnora.selfcare.services.MediaPlayerService;
import com.pelnora.selfcare.services.MediaPlayerTrackService;
import com.pelnora.selfcare.utils.AppLogger;
import com.pelnora.selfcare.utils.AppUtils;

import app.network.ApiRequest;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The host activity must be a Pelnora that also implements Parent.ResultListener, because onAttach
 * casts the context to both.
 */
public class Radios extends Parent implements ResponseListener, MediaPlayerService.PlaybackListener, MediaPlayer.OnSeekCompleteListener, MediaPlayerTrackService.TrackListener, View.OnClickListener {

    private View rootView;
    private Pelnora activity;
    private ProgressBar progressBar;
    private PlayerListAdapter channelAdapter;
    private TextView emptyView;
    private Parent.ResultListener listener;
    /**
     * True from a successful bindService call until unbindPlayerService releases it, so each bind
     * is unbound at most once.
     */
    private boolean bound;
    private MediaPlayerTrackService playerService;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            MediaPlayerTrackService.TrackServiceBinder trackBinder = (MediaPlayerTrackService.TrackServiceBinder) binder;
            playerService = trackBinder.getService();
            // Hardware volume keys then adjust the music stream while this activity is in front.
            activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
            // Because these are set only on connection, the fragment gets playback callbacks only
            // after the service has connected; onDestroyView removes them again.
            playerService.setAutoStart(true);
            playerService.addListener(Radios.this);
            playerService.addTrackListener(Radios.this);
            // The flag is already set when binding starts, so unbindPlayerService releases the
            // connection whether or not it has completed.
            bound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The binding stays registered, so the flag is kept for unbindPlayerService.
            // playerService stays set, so later null checks still pass after a disconnect.
        }
    };

    public static Radios newInstance(String screenId) {
        Radios fragment = new Radios();
        Bundle args = new Bundle();
        args.putString("screenid", screenId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Request 1 fetches the channel list; hideProgress leaves loading feedback to this fragment's
     * own progress bar, which onApiResponse and onError2 hide.
     */
    private void loadChannels() {
        try {
            ApiRequest request = new ApiRequest(activity, this);
            request.hideProgress();
            request.sendRequest(1, "getradiochannels", activity.getDefaultParams());
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    /**
     * A playlist index of -1 means the service holds no channel. Otherwise, for example with index
     * 2, row 2 becomes active and its icon follows the service's current state.
     */
    private void syncPlayerState() {
        if (playerService != null && playerService.getPlaylistIndex() != -1) {
            int index = playerService.getPlaylistIndex();
            channelAdapter.setActivePosition(index);
            channelAdapter.notifyDataSetChanged();
            StatefulMediaPlayer.PlaybackState state = playerService.getState();
            channelAdapter.updatePlaybackState(state);
        }
    }

    @Override
    public void onApiResponse(int requestPort, Object response, boolean fromCache, Object extra) {
        try {
            progressBar.setVisibility(View.GONE);

            if (response != null) {
                JSONObject jsonResponse = new JSONObject(response.toString());
                // Only a status_code of "0", compared ignoring case, counts as success; any other
                // value, a missing list or an empty one falls through to the empty view below.
                if (jsonResponse.optString("status_code").equalsIgnoreCase("0")) {
                    if (jsonResponse.has("channels")) {
                        Object channels = jsonResponse.get("channels");
                        if (channels instanceof JSONArray) {
                            JSONArray channelList = (JSONArray) channels;
                            if (channelList.length() > 0) {
                                channelAdapter.setItems(channelList);
                                channelAdapter.notifyDataSetChanged();
                                syncPlayerState();
                                return;
                            }
                        } else if (channels instanceof JSONObject) {
                            JSONObject channelObj = (JSONObject) channels;
                            JSONArray channelList = new JSONArray();
                            channelList.put(channelObj);
                            if (channelList.length() > 0) {
                                channelAdapter.setItems(channelList);
                                channelAdapter.notifyDataSetChanged();
                                syncPlayerState();
                                return;
                            }
                        }
                    }
                }
            }
            // Reached on every path that did not fill the list.
            emptyView.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            AppLogger.logException(ex);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    public void bindPlayerService() {
        Intent intent = new Intent(activity, MediaPlayerTrackService.class);
        // BIND_AUTO_CREATE starts the service if needed; the result records whether the binding
        // was accepted, not whether it has connected yet.
        bound = activity.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    public void pausePlayback() {
        if (playerService != null) {
            playerService.pausePlayback();
        }
    }

    public void pauseServicePlayback() {
        if (playerService != null) {
            playerService.play();
        }
    }

    public void unbindPlayerService() {
        if (bound) {
            activity.unbindService(connection);
            // Cleared so that a second call, for example from onDestroyView after an explicit
            // unbind, does nothing.
            bound = false;
        }
    }

    @Override
    public void onProgress(int progress, int duration) {
    }

    @Override
    public void onStateChanged(StatefulMediaPlayer.PlaybackState state) {
        // Row icons follow the service's state changes for as long as this fragment is registered
        // with it.
        channelAdapter.updatePlaybackState(state);
    }

    @Override
    public void onTrackReady(HeaderMap headerMap) {
    }

    @Override
    public void onTrackLoaded(Vector v, HeaderMap headerMap) {
    }

    @Override
    public void onTrackFinished(Vector v, HeaderMap headerMap) {
    }

    @Override
    public void onTrackChanging(Vector v, HeaderMap headerMap) {
    }

    @Override
    public void onPlaylistEnded(Vector v, HeaderMap headerMap) {
    }

    @Override
    public void onAttach(Context ctx) {
        super.onAttach(ctx);
        activity = (Pelnora) ctx;
        listener = (Parent.ResultListener) ctx;
    }

    @Override
    public void onClick(View view) {
        try {
            if (playerService != null) {
                // The row's tag is read as its index into the adapter's items and compared with
                // the active row.
                int index = (int) view.getTag();
                if (index == channelAdapter.getActivePosition()) {
                    // A tap on the active row acts on the current state; states not listed here
                    // are ignored.
                    switch (playerService.getState()) {
                        case PLAYING:
                            pausePlayback();
                            channelAdapter.updateActiveIcon(StatefulMediaPlayer.PlaybackState.PLAYING);
                            break;
                        case PAUSED:
                            pauseServicePlayback();
                            channelAdapter.updateActiveIcon(StatefulMediaPlayer.PlaybackState.PAUSED);
                            break;
                        case STOPPED:
                            // A stopped stream is loaded again rather than resumed.
                            playerService.reloadTrack();
                            break;
                    }
                } else {
                    // The new row is marked active before the stream URL is checked, so a blank
                    // stmURL still moves the highlight but starts nothing.
                    channelAdapter.setActivePosition(index);
                    channelAdapter.notifyDataSetChanged();

                    JSONObject channel = channelAdapter.getItems().getJSONObject(index);

                    // Surrounding whitespace is trimmed, so a URL made only of spaces counts as
                    // blank.
                    String stmUrl = channel.optString("stmURL").trim();

                    if (stmUrl.length() > 0) {
                        HeaderMap item = new HeaderMap();
                        item.putString("stmURL", stmUrl);
                        item.putString("title", channel.optString("name"));
                        item.putString("id", channel.optString("id"));

                        // The activity starts the player service before the track changes; the
                        // bound service then gets the index and the new item carrying stmURL,
                        // title and id.
                        activity.startMediaPlayerService();

                        playerService.setPlaylistIndex(index);
                        playerService.changeTrack(item);
                    }
                }
            }
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        // Logged in onCreate, so it runs once per fragment creation, not each time the page is
        // shown again.
        AnalyticsLogger.getInstance().logPage(activity, "Listen To Radio Page", "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        AppUtils.toggleLanguage(activity);
        rootView = inflater.inflate(R.layout.fragment_customer, container, false);
        try {
            progressBar = (ProgressBar) rootView.findViewById(R.id.progress);
            emptyView = (TextView) rootView.findViewById(R.id.emptyView);
            emptyView.setText(R.string.emptyRadios);
            View footer = rootView.findViewById(R.id.note);

            footer.setVisibility(View.GONE);
            ((TextView) rootView.findViewById(R.id.note)).setText(R.string.radios);
            CustomSwipeToRefresh swipeRefresh = (CustomSwipeToRefresh) rootView.findViewById(R.id.swipeRefresh);
            swipeRefresh.setColorSchemeResources(R.color.colorAccent, R.color.colorAccent, R.color.colorAccent, R.color.colorAccent, R.color.colorAccent);
            // Pull-to-refresh is switched off and its listener does nothing, so the list is loaded
            // only from onViewCreated.
            swipeRefresh.setEnabled(false);
            swipeRefresh.setOnRefreshListener(() -> {
            });
            // Binding starts here, before onViewCreated sends the channel request.
            bindPlayerService();
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Listeners are removed before unbinding so the service stops calling into a view that is
        // gone. playerService is set to null, so clicks and pauses after this do nothing.
        if (playerService != null) {
            playerService.removeTrackListener(this);
            playerService.removeListener(this);
            playerService = null;
        }
        unbindPlayerService();
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
    }

    @Override
    public void onError(MediaPlayer mp, int what, int extra) {
        // A player error hides the row spinner and clears the active row (-1), then tells the user
        // through a snackbar.
        channelAdapter.setProgressVisible(false);
        channelAdapter.setActivePosition(-1);
        channelAdapter.notifyDataSetChanged();
        activity.showSnackbarResource(R.string.serviceError);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The toolbar is reset when the page is shown again, matching what onViewCreated sets
        // first.
        if (!hidden) {
            listener.updateToolbar(R.color.greenToolBar, true, true, activity.getString(R.string.radios), R.drawable.ic_retina_radio);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Once the stream is prepared, the row's loading spinner is hidden.
        channelAdapter.setProgressVisible(false);
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
    }

    @Override
    public void onViewCreated(View view, Bundle savedState) {
        super.onViewCreated(view, savedState);
        try {
            listener.updateToolbar(R.color.greenToolBar, true, true, activity.getString(R.string.radios), R.drawable.ic_retina_radio);
            LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
            RecyclerView channelList = (RecyclerView) rootView.findViewById(R.id.mainList);
            channelList.setNestedScrollingEnabled(false);
            channelList.setLayoutManager(layoutManager);
            channelList.setItemAnimator(new DefaultItemAnimator());
            channelAdapter = new PlayerListAdapter(activity);
            channelAdapter.setClickListener(this);
            channelList.setAdapter(channelAdapter);
            // Sent only after the adapter exists, because onApiResponse writes into it.
            loadChannels();
        } catch (Exception ex) {
            AppLogger.logException(ex);
        }
    }

    @Override
    public void onError2(int port, String errorMessage) {
        super.onError2(port, errorMessage);
        // Only the progress bar is hidden; the empty view is left as it was.
        progressBar.setVisibility(View.GONE);
    }
}
