package com.zendevia.videofeed.internal

import android.content.Context
import android.view.SurfaceView
import com.zendevia.common.feed.FeedElement
import com.zendevia.player.PlayerFactory
import com.zendevia.player.player.LightPlayer
import com.zendevia.uikit.toPlayable
import com.zendevia.videofeed.internal.adapters.PlayerFeedItem

/**
 * The players of a feed view with autoplay: one muted light player per element, shown in the
 * element's list item; only the focused element plays.
 */
internal class AutoplayPlayerManager(private val context: Context, private val enableCache: Boolean) {

    private val items = mutableMapOf<String, PlayerFeedItem>()
    private var playingId: String? = null

    fun itemFor(element: FeedElement): PlayerFeedItem = items.getOrPut(element.elementId.orEmpty()) {
        val player = PlayerFactory.createLightPlayer(context, enableCache)
        PlayerFeedItem(element, player, ItemController(element, player))
    }

    fun attach(item: PlayerFeedItem, surface: SurfaceView) {
        item.player.setDisplay(surface)
    }

    /** Plays the given element (null: none) and pauses the one that played before. */
    fun playOnly(element: FeedElement?) {
        val id = element?.elementId
        if (id == playingId) return
        playingId?.let { items[it]?.controller?.pause() }
        playingId = id
        id?.let { items[it]?.controller?.play() }
    }

    /** Stops every player; the next focus starts again from the beginning. */
    fun reset() {
        items.values.forEach { it.controller.stop() }
        playingId = null
    }

    /** Starts, pauses and ends the playback of one element. */
    inner class ItemController(private val element: FeedElement, private val player: LightPlayer) {
        private var prepared = false

        fun play() {
            if (!prepared) {
                player.prepare(element.toPlayable(), true)
                prepared = true
            } else {
                player.play()
            }
        }

        fun pause() = player.pause()

        fun stop() {
            player.stop()
            prepared = false
        }

        fun destroy() {
            items.remove(element.elementId.orEmpty())
            prepared = false
        }
    }
}
