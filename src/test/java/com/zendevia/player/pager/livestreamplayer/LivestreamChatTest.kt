package com.zendevia.player.pager.livestreamplayer

import android.os.Looper
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.zendevia.di.android.summonFactory
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.scope.ScopeComponent
import com.zendevia.di.GlobalDiScope
import com.zendevia.di.common.provide
import com.zendevia.di.scope.DiScope
import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.messages.LivestreamReplayMessagesRepository
import com.zendevia.player.pager.livestreamplayer.internal.replay.livestreamReplayScope
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.presentation.messages.ChatMessagesViewModel
import com.zendevia.sdk.FireworkIoc
import com.zendevia.sdk.FireworkSdkConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import videosdk.LivestreamPlayerStandin
import videosdk.VideoSdkServer

/**
 * The chat of a replay, through its page scope (livestreamReplayScope) under the SDK's global scope,
 * against the stand-in's REST API: the recorded chat at the replay's position, rejected messages left
 * out, a seek back (the live and replay pages: LivePageTest).
 */
// Its own Robolectric sandbox (graphics mode): the SDK is initialised once per sandbox with the
// application of the first test, and VideoSdkTest needs to be the one that initialises it in the default one.
// Run with every test in NATIVE mode (one sandbox) this test may come first: it initialises the SDK as
// VideoSdkTest does, with the livestream player, whose live page shows nothing to enter without it.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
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
    fun aReplayShowsItsRecordedMessagesInTimeOrder() {
        FireworkIoc.init(FireworkSdkConfig.Builder(RuntimeEnvironment.getApplication()).clientId("standin-client")
            .addLivestreamPlayerInitializer(LivestreamPlayerStandin.Initializer()).build())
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

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            VideoSdkServer.start()
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            VideoSdkServer.stop()
        }
    }
}
