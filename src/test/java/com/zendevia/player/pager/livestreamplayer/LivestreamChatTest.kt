package com.zendevia.player.pager.livestreamplayer

import android.os.Looper
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.zendevia.di.android.summonFactory
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.scope.ScopeComponent
import com.zendevia.player.pager.livestreamplayer.internal.widget.heart.presentation.HeartViewModel
import com.zendevia.player.pager.livestreamplayer.internal.widget.viewercount.presentation.ViewerCountViewModel
import com.zendevia.channelconn.LivestreamWebSocketController
import com.zendevia.di.GlobalDiScope
import com.zendevia.di.common.provide
import com.zendevia.di.scope.DiScope
import com.zendevia.player.pager.livestreamplayer.internal.channelParameters
import com.zendevia.player.pager.livestreamplayer.internal.live.livestreamLiveScope
import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.messages.LivestreamReplayMessagesRepository
import com.zendevia.player.pager.livestreamplayer.internal.replay.livestreamReplayScope
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.presentation.input.ChatInputViewModel
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.presentation.messages.ChatMessagesViewModel
import com.zendevia.sdk.FireworkIoc
import com.zendevia.sdk.FireworkSdkConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.first
import org.json.JSONObject
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import videosdk.VideoSdkServer

/**
 * The chat of a live page and of a replay, through the page scopes (livestreamLiveScope,
 * livestreamReplayScope) under the SDK's global scope, against the stand-in's websocket and REST API:
 * chat, viewer count and hearts of a live page, the recorded chat of a replay.
 */
@RunWith(RobolectricTestRunner::class)
class LivestreamChatTest {

    private fun pageScope(scope: DiScope) = scope.apply { parentScope = GlobalDiScope }

    /** A view model as a widget of the page gets it: from the factory its page scope registers. */
    private inline fun <reified T : ViewModel> DiScope.viewModel(): T {
        val page = this
        val owner = object : ScopeComponent { override val scope = page }
        return (owner.summonFactory(createKey<T>(), ParametersHolder()) as ViewModelProvider.Factory).create(T::class.java)
    }

    /** Runs the block on the main thread as the SDK's coroutines do, idling the looper until it ends. */
    private fun onMain(block: suspend () -> Unit) {
        val job = CoroutineScope(Dispatchers.Main).launch { block() }
        waitFor { job.isCompleted }
    }

    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    private fun texts(viewModel: ChatMessagesViewModel) = viewModel.messagesFlow.value.map { it.message }

    @Test
    fun aLiveChatMessageIsSentAndOthersShowButAnEmptyOneIsNot() {
        FireworkIoc.init(FireworkSdkConfig.Builder(RuntimeEnvironment.getApplication()).clientId("standin-client").build())
        val page = pageScope(livestreamLiveScope("ls1"))
        val input = page.viewModel<ChatInputViewModel>()
        val messages = page.viewModel<ChatMessagesViewModel>()
        onMain { GlobalDiScope.provide<LivestreamWebSocketController>(params = channelParameters("ls1")).connect() }

        input.onSendClicked("Hello live")
        waitFor { texts(messages) == listOf("Hello live") }
        assertTrue(server.events().any { it.startsWith("socket:live_stream:ls1:msg:new") && it.contains("Hello live") })

        // another viewer's message, as the server sends it to every socket on the channel
        server.broadcast("live_stream:ls1", "msg:new", JSONObject(mapOf("id" to "b1", "username" to "bob", "text" to "Hi from bob")))
        waitFor { texts(messages) == listOf("Hello live", "Hi from bob") }

        val sent = server.events().size
        var emptyRefused = false
        CoroutineScope(Dispatchers.Main.immediate).launch { input.actionFlow.first(); emptyRefused = true }
        input.onSendClicked("")
        waitFor { emptyRefused }
        assertEquals(sent, server.events().size)
    }

    @Test
    fun aReplayShowsItsRecordedMessagesInTimeOrder() {
        FireworkIoc.init(FireworkSdkConfig.Builder(RuntimeEnvironment.getApplication()).clientId("standin-client").build())
        val page = pageScope(livestreamReplayScope("ls2"))
        val messages = page.viewModel<ChatMessagesViewModel>()
        val recorded = page.provide<LivestreamReplayMessagesRepository>()

        onMain { recorded.loadCache(); recorded.resetTo(15.0) }
        assertEquals(listOf("first", "second"), texts(messages))
        onMain { recorded.proceedTo(60.0) }
        waitFor { texts(messages) == listOf("first", "second", "third") }
        // seeking back shows only what was said before the new position
        onMain { recorded.proceedTo(6.0) }
        assertEquals(listOf("first"), texts(messages))
    }

    @Test
    fun theViewerCountFollowsTheChannelAndHeartsAreSent() {
        FireworkIoc.init(FireworkSdkConfig.Builder(RuntimeEnvironment.getApplication()).clientId("standin-client").build())
        val page = pageScope(livestreamLiveScope("ls3"))
        val viewers = ViewerCountViewModel(GlobalDiScope.provide(), page.provide())
        val hearts = page.viewModel<HeartViewModel>()
        onMain { GlobalDiScope.provide<LivestreamWebSocketController>(params = channelParameters("ls3")).connect() }

        server.broadcast("live_stream:ls3", "viewer_count:update", JSONObject(mapOf("viewer_count" to 42)))
        waitFor { viewers.uiState.value.viewerCount == 42 }
        hearts.onHeartClick()
        waitFor { server.events().any { it.startsWith("socket:live_stream:ls3:heart:new") } }
    }

    companion object {
        private lateinit var server: VideoSdkServer

        @BeforeClass
        @JvmStatic
        fun startServer() {
            server = VideoSdkServer.start()
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            VideoSdkServer.stop()
        }
    }
}
