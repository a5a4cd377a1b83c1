package com.zendevia.player.player.controller

import com.zendevia.player.player.commander.PlayerMuteCommander
import com.zendevia.player.player.observable.PlayerMuteObservable

/**
 * Controller which lets you mute or unmute player, and also observe mute state of player.
 */
interface PlayerMuteController : PlayerMuteCommander, PlayerMuteObservable
