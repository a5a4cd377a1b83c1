/*
 * Builds DefaultFeedRepository directly from an HTTP client and authenticator that point at
 * VideoSdkServer, with no SDK initialisation. It checks paging, accumulated results and refused or
 * empty feeds. The server is started once for the whole class.
 */
package com.zendevia.feed

import com.zendevia.authentication.internal.DefaultAuthenticator
import com.zendevia.common.InteractionJsonDeserializer
import com.zendevia.common.feed.FeedResource
import com.zendevia.common.feed.Video
import com.zendevia.feed.internal.DefaultFeedRepository
import com.zendevia.json.FwJsonFactory
import com.zendevia.network.http.HttpClientFactory
import com.zendevia.sdk.internal.AuthenticatorConfig
import com.zendevia.sdk.internal.HttpClientConfig
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import videosdk.VideoSdkServer

/** The SDK's feed repository loading feeds from the stand-in REST API. */
@RunWith(RobolectricTestRunner::class)
class FeedRepositoryTest {

    /**
     * Each call creates a fresh HTTP client and authenticator, so repositories share no token.
     */
    private fun repository(resource: FeedResource, clientId: String = "standin-client", pageSize: Int = 20): FeedRepository {
        val httpClient = HttpClientFactory.create(HttpClientConfig(VideoSdkServer.BASE_URL))
        val authenticator = DefaultAuthenticator(AuthenticatorConfig(clientId, "device-1", "", "unique-1"), httpClient)
        return DefaultFeedRepository(resource, httpClient, authenticator, FwJsonFactory.create(InteractionJsonDeserializer), pageSize)
    }

    @Test
    fun loadsAChannelFeedPageByPage() = runBlocking {
        // With a page size of 2, the three-video channel splits into pages of 2 and 1.
        val repository = repository(FeedResource.Channel("standin-channel"), pageSize = 2)

        assertEquals(FeedResult.Success, repository.getFeedElements())
        // feedElements holds every element loaded so far, not only the latest page.
        val firstPage = repository.feedElements.value
        assertEquals(listOf("v1", "v2"), firstPage.map { it.elementId })
        assertEquals("Red video", firstPage[0].elementCaption)
        assertEquals("${VideoSdkServer.BASE_URL}/media/v1.mp4", firstPage[0].elementUrl)
        assertEquals(FeedResource.Channel("standin-channel"), firstPage[0].elementFeedResource)
        assertTrue(firstPage[0] is Video)

        assertEquals(FeedResult.Success, repository.getMoreFeedElements())
        // The second page adds only v3, which is appended after v1 and v2.
        assertEquals(listOf("v1", "v2", "v3"), repository.feedElements.value.map { it.elementId })
        // Once the last page has been read, a further request returns EndOfFeed rather than an
        // error.
        assertEquals(FeedResult.EndOfFeed, repository.getMoreFeedElements())
    }

    @Test
    fun aFeedTheServerRefusesIsAnError() = runBlocking {
        // An unknown channel comes back as a GeneralError result; it does not throw.
        assertTrue(repository(FeedResource.Channel("no-such-channel")).getFeedElements() is FeedResult.Error.GeneralError)
        // without a client id the server gives no token, so the feed is refused too
        assertTrue(repository(FeedResource.Discovery, clientId = "").getFeedElements() is FeedResult.Error.GeneralError)
        // The load's result is ignored; only the emptiness of the element list is checked.
        assertEquals(emptyList<Any>(), repository(FeedResource.Channel("empty-channel")).run { getFeedElements(); feedElements.value })
    }

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            // The server is started once for the class; every repository built here talks to it.
            VideoSdkServer.start()
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            VideoSdkServer.stop()
        }
    }
}
