/*
 * Wraps MediaPlayer to keep a state field the platform player does not expose. The constructor
 * installs its own prepared, completion, error and seek-complete callbacks on the superclass. The
 * overridden setters only store the caller's listeners, and those callbacks forward to them after
 * updating the state. prepareAsync, start, pause, stop and reset set the state after the platform
 * call returns, so a call that throws leaves the state as it was. State changes are reported only
 * after setContext is given a PlayerStateListener.
 */
package com.pelnora.selfcare.controls;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * The music service's MediaPlayer: it keeps the state the platform player does not report
 * (preparing, prepared, a seek under way) and tells the listener its context names of each change.
 */
public class MusicPlayer extends MediaPlayer {

    /** STOPPED_ON_COMPLETION_ONLY: the track played to its end (the service then stops the player). */
    public enum PlayerState2 { STOPPED, PREPARING, PREPARED, PLAYING, PAUSED, STOPPED_ON_COMPLETION_ONLY }

    public interface PlayerStateListener {
        void onPlayerStateChanged(PlayerState2 state);
    }

    /**
     * Begins as STOPPED before any source is prepared.
     */
    private PlayerState2 state = PlayerState2.STOPPED;
    private boolean seeking;
    private PlayerStateListener stateListener;
    private OnPreparedListener preparedListener;
    private OnCompletionListener completionListener;
    private OnErrorListener errorListener;
    private OnSeekCompleteListener seekListener;

    public MusicPlayer() {
        // Registered on super so that later calls to the overridden setters replace only the
        // forwarded listener, never these wrappers.
        super.setOnPreparedListener(mp -> {
            setState(PlayerState2.PREPARED);
            if (preparedListener != null) preparedListener.onPrepared(mp);
        });
        super.setOnCompletionListener(mp -> {
            setState(PlayerState2.STOPPED_ON_COMPLETION_ONLY);
            if (completionListener != null) completionListener.onCompletion(mp);
        });
        // An error always sets STOPPED; the result tells the platform the error was handled only
        // when a listener exists and returns true.
        super.setOnErrorListener((mp, what, extra) -> {
            setState(PlayerState2.STOPPED);
            return errorListener != null && errorListener.onError(mp, what, extra);
        });
        super.setOnSeekCompleteListener(mp -> {
            seeking = false;
            if (seekListener != null) seekListener.onSeekComplete(mp);
        });
    }

    /** The context that created the player hears its state changes when it is a PlayerStateListener. */
    public void setContext(Context context) {
        stateListener = context instanceof PlayerStateListener ? (PlayerStateListener) context : null;
    }

    /**
     * Every change passes through here, so the listener hears each one, including a repeat of the
     * same state.
     */
    private void setState(PlayerState2 newState) {
        state = newState;
        if (stateListener != null) stateListener.onPlayerStateChanged(newState);
    }

    public PlayerState2 getState() { return state; }

    public boolean isPrepared() {
        return state == PlayerState2.PREPARED || state == PlayerState2.PLAYING || state == PlayerState2.PAUSED;
    }

    public boolean isBuffering() { return state == PlayerState2.PREPARING; }

    /** True while a seek is under way on a prepared player. */
    public boolean isSeekable() { return seeking; }

    @Override
    public boolean isPlaying() { return state == PlayerState2.PLAYING; }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) { preparedListener = listener; }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) { completionListener = listener; }

    @Override
    public void setOnErrorListener(OnErrorListener listener) { errorListener = listener; }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) { seekListener = listener; }

    @Override
    public void prepareAsync() {
        super.prepareAsync();
        setState(PlayerState2.PREPARING);
    }

    @Override
    public void start() {
        super.start();
        setState(PlayerState2.PLAYING);
    }

    @Override
    public void pause() {
        super.pause();
        setState(PlayerState2.PAUSED);
    }

    @Override
    public void seekTo(int msec) {
        // Set before the platform call; the seek-complete callback or reset clears it.
        seeking = true;
        super.seekTo(msec);
    }

    @Override
    public void stop() {
        super.stop();
        setState(PlayerState2.STOPPED);
    }

    @Override
    public void reset() {
        super.reset();
        seeking = false;
        setState(PlayerState2.STOPPED);
    }
}
