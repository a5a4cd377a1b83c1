/*
 * Registers one shared websocket connector and a cache of LivestreamChannel objects keyed by
 * livestream id. Each factory below reads the id from its call parameters, looks it up in the
 * cache under a lock, and builds the channel only on first use. Every type registered here
 * therefore resolves to the same channel object for one id.
 */
package com.zendevia.channelconn

import com.zendevia.channelconn.announcement.LivestreamAnnouncementDataSource
import com.zendevia.channelconn.chat.LivestreamChatDataSource
import com.zendevia.channelconn.heart.LivestreamHeartDataSource
import com.zendevia.channelconn.pinmessage.LivestreamPinMessageDataSource
import com.zendevia.channelconn.poll.LivestreamPollDataSource
import com.zendevia.channelconn.product.LivestreamProductDataSource
import com.zendevia.channelconn.question.LivestreamQuestionDataSource
import com.zendevia.channelconn.status.LivestreamStatusDataSource
import com.zendevia.channelconn.streamer.LivestreamStreamerDataSource
import com.zendevia.channelconn.username.LivestreamUsernameDataSource
import com.zendevia.channelconn.viewercount.LivestreamViewerCountDataSource
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.functions.module
import com.zendevia.di.module.DiModule
import com.zendevia.network.websocket.WebSocketConfig
import com.zendevia.network.websocket.internal.client.DefaultWebSocketClient
import com.zendevia.network.websocket.internal.connector.WebSocketConnector

/**
 * Every caller must pass the livestream id under this same key, so that requests for one
 * livestream land on one cache entry.
 */
private const val FEED_ELEMENT_ID_QUALIFIER = "feedElementId"

/**
 * One websocket for the SDK, and on it one channel per livestream: the controller and every data
 * source asked for with the same livestream id (parameter "feedElementId") share that channel.
 */
val livestreamChannelConnectorModule: DiModule = module {
    // Registered as a single, so every DefaultWebSocketClient built below receives this one
    // connector by type.
    singleProvide<WebSocketConnector> { WebSocketConnector(WebSocketConfig(provide("WEB_SOCKET_BASE_URL_QUALIFIER"))) }
    // Captured by the helper below and shared by all twelve factories; the module's code only adds
    // entries.
    val channels = HashMap<String, LivestreamChannel>()
    // The lock stops two callers asking at once for a new id from building two channels. For
    // example, a controller and a chat source requested on separate threads for "42" both get
    // whichever channel the first caller stored.
    fun DiModule.channel(params: ParametersHolder): LivestreamChannel = synchronized(channels) {
        val livestreamId: String = params.get(FEED_ELEMENT_ID_QUALIFIER)
        // The channel is built only when the id is absent; its client's topic is TOPIC_PREFIX
        // followed by the id.
        channels.getOrPut(livestreamId) {
            LivestreamChannel(
                DefaultWebSocketClient(LivestreamChannel.TOPIC_PREFIX + livestreamId, provide()),
                provide("DEVICE_ID_QUALIFIER"),
                provide()
            )
        }
    }
    // These factories run on each request but return the cached channel, so LivestreamChannel
    // implements each of these twelve types.
    factoryProvide<LivestreamWebSocketController> { channel(it) }
    factoryProvide<LivestreamAnnouncementDataSource> { channel(it) }
    factoryProvide<LivestreamChatDataSource> { channel(it) }
    factoryProvide<LivestreamHeartDataSource> { channel(it) }
    factoryProvide<LivestreamPinMessageDataSource> { channel(it) }
    factoryProvide<LivestreamPollDataSource> { channel(it) }
    factoryProvide<LivestreamProductDataSource> { channel(it) }
    factoryProvide<LivestreamQuestionDataSource> { channel(it) }
    factoryProvide<LivestreamStatusDataSource> { channel(it) }
    factoryProvide<LivestreamStreamerDataSource> { channel(it) }
    factoryProvide<LivestreamUsernameDataSource> { channel(it) }
    factoryProvide<LivestreamViewerCountDataSource> { channel(it) }
}
