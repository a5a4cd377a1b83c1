package com.zendevia.player.player.controller;

import com.zendevia.player.player.commander.PlayerPlaybackCommander;
import com.zendevia.player.player.observable.PlayerPlaybackObservable;

/**
 * Controls playback and reports its state.
 */
public interface PlayerPlaybackController extends PlayerPlaybackCommander, PlayerPlaybackObservable {
}
