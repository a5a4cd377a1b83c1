/*
 * Keeps one resource's feed as a StateFlow list plus a current index. getFeedElements reloads from
 * the first page, and getMoreFeedElements appends the next one. A mutex serializes the two, so the
 * page cursor and end flag are read and written by one load at a time. Navigation methods read the
 * list and index without suspending. Livestream updates swap single elements for new instances in
 * a new list instead of mutating them.
 */
package com.zendevia.feed.internal

import com.zendevia.authentication.Authenticator
import com.zendevia.common.feed.FeedElement
import com.zendevia.common.feed.FeedResource
import com.zendevia.common.feed.Livestream
import com.zendevia.common.feed.Video
import com.zendevia.common.livestream.LivestreamReplay
import com.zendevia.common.livestream.LivestreamStatus
import com.zendevia.common.livestream.MultihostLivestreamProviderPayload
import com.zendevia.feed.FeedRepository
import com.zendevia.feed.FeedResult
import com.zendevia.json.FwJson
import com.zendevia.network.http.HttpClient
import com.zendevia.network.http.HttpRequest
import com.zendevia.network.http.RequestState
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.URLEncoder
import java.net.UnknownHostException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONException
import org.json.JSONObject

/**
 * Loads the feed of one FeedResource from the REST API, page by page, and keeps the loaded
 * elements and the current position.
 *
 * A page is GET <endpoint of the resource>?page_size=N[&page=<cursor>], answered with
 * {"feed_items": [{"type": "video" | "livestream", "item": {...}}, ...], "next_page": cursor|null}.
 * Items of another type are skipped.
 */
internal class DefaultFeedRepository(
    private val feedResource: FeedResource,
    private val httpClient: HttpClient,
    private val authenticator: Authenticator,
    private val fwJson: FwJson,
    private val pageSize: Int = DEFAULT_PAGE_SIZE,
) : FeedRepository {
    private val _feedElements = MutableStateFlow<List<FeedElement>>(emptyList())
    override val feedElements: StateFlow<List<FeedElement>> = _feedElements
    private val currentIndex = MutableStateFlow(0)
    private val mutex = Mutex()
    /**
     * Cursor taken from the last page's next_page; null before the first page and after the last.
     */
    private var nextPage: String? = null
    /**
     * Set once the server sends no cursor; getMoreFeedElements then answers EndOfFeed without any
     * request.
     */
    private var endReached = false

    override fun getCurrentFeedElementIndex(): StateFlow<Int> = currentIndex

    /**
     * Null when the list is empty or the index is out of range.
     */
    override fun getCurrentFeedElement(fromStart: Boolean): FeedElement? =
        _feedElements.value.getOrNull(if (fromStart) 0 else currentIndex.value)

    override fun getFeedElementAtIndex(index: Int): FeedElement? = _feedElements.value.getOrNull(index)

    /**
     * Resets cursor and end flag so the reload starts at the first page; the old list stays
     * visible until the new page arrives.
     */
    override suspend fun getFeedElements(): FeedResult = mutex.withLock {
        nextPage = null
        endReached = false
        loadPage(replace = true)
    }

    override suspend fun getMoreFeedElements(): FeedResult = mutex.withLock {
        if (endReached) FeedResult.EndOfFeed else loadPage(replace = false)
    }

    /**
     * False on an empty list, since lastIndex is then -1 and the index is at least 0.
     */
    override fun currentFeedElementHasNext(): Boolean = currentIndex.value < _feedElements.value.lastIndex

    override fun currentFeedElementHasPrevious(): Boolean = currentIndex.value > 0

    override fun clearData() {
        _feedElements.value = emptyList()
        currentIndex.value = 0
        nextPage = null
        endReached = false
    }

    override fun setCurrentFeedElementIndex(element: FeedElement) {
        val index = getFeedElementIndex(element)
        // An element not in the list (index -1) leaves the position unchanged.
        if (index >= 0) currentIndex.value = index
    }

    /**
     * Matches by elementId, so an updated copy of an element still finds its slot.
     */
    override fun getFeedElementIndex(element: FeedElement): Int =
        _feedElements.value.indexOfFirst { it.elementId == element.elementId }

    /**
     * A null replay keeps the replay already stored.
     */
    override fun updateLivestreamStatus(livestreamId: String, status: LivestreamStatus, replay: LivestreamReplay?) =
        updateLivestream(livestreamId) { it.copy(status = status, replay = replay ?: it.replay) }

    override fun updateLivestreamPayload(livestreamId: String, payload: MultihostLivestreamProviderPayload) =
        updateLivestream(livestreamId) { it.copy(providerInfo = it.providerInfo.copy(payload = payload)) }

    private fun updateLivestream(livestreamId: String, update: (Livestream) -> Livestream) {
        // Assigning a new list makes StateFlow collectors see the change; elements that don't
        // match stay the same instances.
        _feedElements.value = _feedElements.value.map { element ->
            if (element is Livestream && element.elementId == livestreamId) {
                // The replacement takes the old element's feed resource, so it still reports the
                // resource it was loaded for.
                update(element).also { it.elementFeedResource = element.elementFeedResource }
            } else {
                element
            }
        }
    }

    private suspend fun loadPage(replace: Boolean): FeedResult {
        val token = authenticator.getRefreshedToken()
        // A linked map keeps page_size before page; page is null on the first request.
        val parameters = linkedMapOf<String, String?>(PAGE_SIZE to pageSize.toString(), PAGE to nextPage)
        // Auth headers are sent only for a valid token. Resource parameters are added last, e.g.
        // Sku with product ids a and b adds product_ids=a,b.
        val request = HttpRequest.Builder(endpoint(feedResource))
            .method(HttpRequest.Method.GET)
            .headers(if (token.isValid()) token.buildHeaders(emptyMap()) else emptyMap())
            .queryParameters(parameters + resourceParameters(feedResource))
            .useCache(false)
            .build()
        // An unknown host, failed connection or timeout maps to NoInternetConnectionError; any
        // other failure becomes GeneralError, carrying the error only when it is an Exception. A
        // failed request changes no state, so calling again retries the same page.
        return when (val state = httpClient.execute(request)) {
            is RequestState.Error -> when (state.e) {
                is UnknownHostException, is ConnectException, is SocketTimeoutException -> FeedResult.Error.NoInternetConnectionError
                else -> FeedResult.Error.GeneralError(state.e as? Exception)
            }
            is RequestState.Success -> try {
                // Everything that can throw runs before any state changes, so a malformed page
                // leaves list, cursor and index as they were.
                val page = JSONObject(state.value)
                val elements = parseItems(page)
                // optString gives an empty string for a missing key, so a missing, null or empty
                // next_page all end the feed, while "abc" becomes the next cursor.
                nextPage = page.optString(NEXT_PAGE).takeIf { !page.isNull(NEXT_PAGE) && it.isNotEmpty() }
                endReached = nextPage == null
                _feedElements.value = if (replace) elements else _feedElements.value + elements
                if (replace) currentIndex.value = 0
                // An appended empty page reports EndOfFeed even when a cursor came with it; a
                // replacing load reports Success even when empty.
                if (!replace && elements.isEmpty()) FeedResult.EndOfFeed else FeedResult.Success
            } catch (e: JSONException) {
                FeedResult.Error.GeneralError(e)
            }
        }
    }

    private fun parseItems(page: JSONObject): List<FeedElement> {
        // A page with no feed_items array is empty; an entry without an item object throws and
        // fails the whole page.
        val items = page.optJSONArray(FEED_ITEMS) ?: return emptyList()
        return (0 until items.length()).mapNotNull { index ->
            val entry = items.getJSONObject(index)
            val item = entry.getJSONObject(ITEM).toString()
            // Unknown types map to null, and mapNotNull drops them.
            val element: FeedElement? = when (entry.optString(TYPE)) {
                TYPE_VIDEO -> fwJson.fromJson(item, Video::class.java)
                TYPE_LIVESTREAM -> fwJson.fromJson(item, Livestream::class.java)
                else -> null
            }
            element?.also { it.elementFeedResource = feedResource }
        }
    }

    companion object {
        const val DEFAULT_PAGE_SIZE = 20
        private const val PAGE_SIZE = "page_size"
        private const val PAGE = "page"
        private const val FEED_ITEMS = "feed_items"
        private const val NEXT_PAGE = "next_page"
        private const val ITEM = "item"
        private const val TYPE = "type"
        private const val TYPE_VIDEO = "video"
        private const val TYPE_LIVESTREAM = "livestream"

        /**
         * Form encoding keeps each id a single path segment, e.g. a/b becomes a%2Fb; a space
         * becomes +.
         */
        private fun encode(value: String) = URLEncoder.encode(value, "UTF-8")

        /**
         * The REST endpoint that serves the feed of a resource.
         */
        fun endpoint(resource: FeedResource): String = when (resource) {
            FeedResource.Discovery -> "/api/feeds/discover"
            is FeedResource.Channel -> "/api/channels/${encode(resource.channelId)}/feed"
            is FeedResource.Playlist -> "/api/channels/${encode(resource.channelId)}/playlists/${encode(resource.playlistId)}/feed"
            is FeedResource.ChannelHashtag -> "/api/channels/${encode(resource.channelId)}/hashtag_feed"
            is FeedResource.DynamicContent -> "/api/channels/${encode(resource.channelId)}/dynamic_content_feed"
            is FeedResource.Sku -> "/api/channels/${encode(resource.channelId)}/sku_feed"
            is FeedResource.SingleContent -> "/api/videos/${encode(resource.contentId)}/feed"
            is FeedResource.ShareUrl -> "/api/share_url_feed"
        }

        /**
         * DynamicContent lists are comma-joined per key, e.g. category to [a, b] gives
         * category=a,b.
         */
        private fun resourceParameters(resource: FeedResource): Map<String, String?> = when (resource) {
            is FeedResource.ChannelHashtag -> mapOf("hashtag_filter" to resource.hashtagFilter)
            is FeedResource.DynamicContent -> resource.parameters.mapValues { it.value.joinToString(",") }
            is FeedResource.Sku -> mapOf("product_ids" to resource.productIds.joinToString(","))
            is FeedResource.ShareUrl -> mapOf("url" to resource.url)
            else -> emptyMap()
        }
    }
}
