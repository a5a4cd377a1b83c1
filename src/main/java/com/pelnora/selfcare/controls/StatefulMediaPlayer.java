package com.pelnora.selfcare.controls;

import android.media.MediaPlayer;

import java.io.IOException;

/**
 * MediaPlayer class with state pattern applied. Once instantiated, call its <code>setStateListener</code>
 * method to start listening to state transitions.
 */
public class StatefulMediaPlayer extends MediaPlayer {
    /**
     * This is a local mirror set after each super call returns, so a call that throws leaves it
     * unchanged. Completion and error callbacks never update it.
     */
    private PlaybackState state = PlaybackState.STOPPED;
    private PlaybackStateListener listener;

    private void updateState(PlaybackState newState) {
        this.state = newState;

        if (listener != null) listener.onStateChanged(this.state);
    }

    public PlaybackState getState() {
        return this.state;
    }

    /**
     * This overrides the native query and reports the engine, so completion and errors are seen.
     */
    public boolean isPlaying() {
        return super.isPlaying();
    }

    public boolean isPreparing() {
        return this.state == PlaybackState.PREPARING;
    }

    public boolean isStopped() {
        return this.state == PlaybackState.STOPPED;
    }

    public void pause() throws IllegalStateException {
        super.pause();
        this.updateState(PlaybackState.PAUSED);
    }

    public void prepare() throws IOException {
        // The synchronous prepare has already finished here, yet the state is still reported as
        // PREPARING.
        super.prepare();
        this.updateState(PlaybackState.PREPARING);
    }

    public void prepareAsync() {
        super.prepareAsync();
        this.updateState(PlaybackState.PREPARING);
    }

    public void reset() {
        super.reset();
        this.updateState(PlaybackState.STOPPED);
    }

    public void setStateListener(PlaybackStateListener listener) {
        this.listener = listener;
    }

    public void start() throws IllegalStateException {
        super.start();
        this.updateState(PlaybackState.PLAYING);
    }

    public void stop() throws IllegalStateException {
        super.stop();
        // stop then resets the engine, so the listener receives STOPPED once.
        super.reset();
        this.updateState(PlaybackState.STOPPED);
    }

    public enum PlaybackState {
        /**
         * STOPPED_ON_COMPLETION_ONLY is never set in this class.
         */
        PREPARING, PLAYING, PAUSED, STOPPED, STOPPED_ON_COMPLETION_ONLY
    }

    public interface PlaybackStateListener {
        public void onStateChanged(PlaybackState state);
    }
}
