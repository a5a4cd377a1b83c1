/*
 * Turns the messages of one livestream's websocket channel into one flow per kind of data, and
 * sends the viewer's actions back over the same client. A coroutine started at construction
 * collects the client's messages on the main thread and routes each by its event type: the state
 * message resets the state-like kinds and pushes the stored chat through onState, while later
 * messages change one kind each. State-like kinds live in StateFlows that keep only their latest
 * value; chat, hearts, new polls, new questions and status changes go through SharedFlows fed with
 * tryEmit. Every outgoing action goes through push and maps the client's send result onto that
 * action's own result type.
 */
package com.zendevia.channelconn

import com.zendevia.channelconn.announcement.LivestreamAnnouncementDataSource
import com.zendevia.channelconn.announcement.LivestreamAnnouncementEvent
import com.zendevia.channelconn.chat.LivestreamChatDataSource
import com.zendevia.channelconn.chat.LivestreamChatSendResult
import com.zendevia.channelconn.heart.LivestreamHeartDataSource
import com.zendevia.channelconn.heart.LivestreamHeartEvent
import com.zendevia.channelconn.heart.LivestreamHeartSendResult
import com.zendevia.channelconn.pinmessage.LivestreamPinMessageDataSource
import com.zendevia.channelconn.pinmessage.LivestreamPinMessageEvent
import com.zendevia.channelconn.poll.LivestreamPoll
import com.zendevia.channelconn.poll.LivestreamPollDataSource
import com.zendevia.channelconn.poll.LivestreamPollHighlightEvent
import com.zendevia.channelconn.poll.LivestreamPollInteractResult
import com.zendevia.channelconn.poll.LivestreamPollOption
import com.zendevia.channelconn.poll.LivestreamPollTally
import com.zendevia.channelconn.product.LivestreamProduct
import com.zendevia.channelconn.product.LivestreamProductDataSource
import com.zendevia.channelconn.product.LivestreamProductDisableEvent
import com.zendevia.channelconn.product.LivestreamProductHighlightEvent
import com.zendevia.channelconn.question.LivestreamQuestion
import com.zendevia.channelconn.question.LivestreamQuestionDataSource
import com.zendevia.channelconn.question.LivestreamQuestionHighlightEvent
import com.zendevia.channelconn.question.LivestreamQuestionInteractResult
import com.zendevia.channelconn.status.LivestreamStatusDataSource
import com.zendevia.channelconn.status.LivestreamStatusEvent
import com.zendevia.channelconn.streamer.LivestreamStreamerDataSource
import com.zendevia.channelconn.streamer.LivestreamStreamerEvent
import com.zendevia.channelconn.username.LivestreamUsername
import com.zendevia.channelconn.username.LivestreamUsernameDataSource
import com.zendevia.channelconn.username.LivestreamUsernameUpdateResult
import com.zendevia.channelconn.viewercount.LivestreamViewerCountDataSource
import com.zendevia.channelconn.viewercount.LivestreamViewerCountEvent
import com.zendevia.common.livestream.LivestreamChatMessage
import com.zendevia.common.livestream.LivestreamStreamer
import com.zendevia.common.livestream.MultihostLivestreamProviderPayload
import com.zendevia.json.FwJson
import com.zendevia.network.websocket.WebSocketClient
import com.zendevia.network.websocket.WebSocketConnectResult
import com.zendevia.network.websocket.WebSocketDisconnectResult
import com.zendevia.network.websocket.WebSocketMessage
import com.zendevia.network.websocket.WebSocketSendMessageResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

/**
 * The channel of one livestream ("live_stream:<id>") on the SDK's websocket: joining and leaving
 * it, the state the server sends on joining and the events after it, each kind as the flow of its
 * data source, and what the viewer sends (chat, hearts, votes, answers, username).
 */
internal class LivestreamChannel(
    private val client: WebSocketClient,
    private val guestId: String,
    private val fwJson: FwJson
) : LivestreamWebSocketController,
    LivestreamAnnouncementDataSource,
    LivestreamChatDataSource,
    LivestreamHeartDataSource,
    LivestreamPinMessageDataSource,
    LivestreamPollDataSource,
    LivestreamProductDataSource,
    LivestreamQuestionDataSource,
    LivestreamStatusDataSource,
    LivestreamStreamerDataSource,
    LivestreamUsernameDataSource,
    LivestreamViewerCountDataSource {

    /**
     * The main dispatcher means onMessage, and so every write made to the flows below from
     * incoming messages, runs on the main thread; SupervisorJob keeps one failed child from
     * cancelling the scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * True until the state or a chat-enabled message says otherwise; a chat-enabled message
     * without the enabled key also reads as true.
     */
    override val chatEnabledFlow = MutableStateFlow(true)
    /**
     * Replays the last CHAT_REPLAY (50) messages to each new collector, so a chat view that
     * subscribes after the state arrived still gets the stored history that onState pushes in one
     * by one.
     */
    override val chatEventFlow = MutableSharedFlow<LivestreamChatMessage>(replay = CHAT_REPLAY)
    /**
     * No replay: a heart that arrives while nobody collects is not kept; with collectors, up to
     * EVENT_BUFFER (16) can wait for a slow one.
     */
    override val heartEventFlow = MutableSharedFlow<LivestreamHeartEvent?>(extraBufferCapacity = EVENT_BUFFER)
    /**
     * Null until the first state or announcement message; state sets a ResetEvent, a live
     * announcement message the bare AnnouncementEvent.
     */
    override val announcementEventFlow = MutableStateFlow<LivestreamAnnouncementEvent?>(null)
    /**
     * Starts as a reset to nothing pinned, so collectors get a defined value before any state
     * arrives.
     */
    override val pinMessageEventFlow = MutableStateFlow<LivestreamPinMessageEvent>(
        LivestreamPinMessageEvent.ResetEvent(LivestreamPinMessageEvent.PinMessageEvent.Unpinned)
    )
    /**
     * Polls of the last state message, empty before any state; handed out through
     * getInitialPollsFlow.
     */
    private val initialPolls = MutableStateFlow<List<LivestreamPoll>>(emptyList())
    /**
     * Polls announced after joining; nothing is replayed to a collector that subscribes later.
     */
    private val newPolls = MutableSharedFlow<LivestreamPoll>(extraBufferCapacity = EVENT_BUFFER)
    /**
     * Holds either a reset (the first highlighted poll of the state, or null) or the last single
     * highlight change.
     */
    private val pollHighlights = MutableStateFlow<LivestreamPollHighlightEvent>(LivestreamPollHighlightEvent.ResetEvent(null))
    /**
     * Products of the last state message, decoded with FwJson; only the next state message changes
     * this list.
     */
    override val productsFlow = MutableStateFlow<List<LivestreamProduct>>(emptyList())
    /**
     * A reset with every highlighted product of the state, then replaced by each single highlight
     * or unhighlight of one product.
     */
    override val productHighlightEventFlow =
        MutableStateFlow<LivestreamProductHighlightEvent>(LivestreamProductHighlightEvent.ResetEvent(emptyList()))
    /**
     * A reset with the state's disabled products, then replaced by each single enable or disable
     * message.
     */
    override val productDisableEventFlow =
        MutableStateFlow<LivestreamProductDisableEvent>(LivestreamProductDisableEvent.ResetEvent(emptyList()))
    /**
     * Open questions of the last state message; questions that arrive later go to newQuestionFlow
     * and are not appended here.
     */
    override val initialQuestionsFlow = MutableStateFlow<List<LivestreamQuestion>>(emptyList())
    override val newQuestionFlow = MutableSharedFlow<LivestreamQuestion>(extraBufferCapacity = EVENT_BUFFER)
    override val questionHighlightEventFlow =
        MutableStateFlow<LivestreamQuestionHighlightEvent>(LivestreamQuestionHighlightEvent.ResetEvent(null))
    /**
     * Status changes are not replayed, and a status string that toStatus does not know emits
     * nothing.
     */
    override val statusEventFlow = MutableSharedFlow<LivestreamStatusEvent>(extraBufferCapacity = EVENT_BUFFER)
    /**
     * Null until state or a streamer message; state gives the whole set of streamer uids, a
     * message one join or leave.
     */
    override val streamerEventFlow = MutableStateFlow<LivestreamStreamerEvent?>(null)
    /**
     * Null until the server gives the viewer a name, through the state message or the answer to
     * updateUsername.
     */
    private val username = MutableStateFlow<LivestreamUsername?>(null)
    /**
     * filterNotNull keeps the initial null from reaching collectors, so they wait for the first
     * real name.
     */
    override val usernameEventFlow: Flow<LivestreamUsername> = username.filterNotNull()
    /**
     * True unless a state message sets viewer_count_enabled to false; no other message changes it.
     */
    override val viewerCountEnabledFlow = MutableStateFlow(true)
    /**
     * A Reset comes from the state message, an Update from each viewer-count message; a missing
     * count reads as 0 in both.
     */
    override val viewerCountEventFlow = MutableStateFlow<LivestreamViewerCountEvent?>(null)

    init {
        // Collection starts when the channel is built, not on connect, and runs on scope for the
        // channel's lifetime; messages reach onMessage one at a time in the order the client's
        // flow emits them.
        scope.launch { client.messagesFlow.collect { onMessage(it) } }
    }

    /**
     * The guest id goes along as a connect parameter; an already open connection maps to Success
     * too, so a second call also reports Success.
     */
    override suspend fun connect(): LivestreamWebSocketConnectResult =
        when (val result = client.connect(mapOf(GUEST_ID to guestId))) {
            WebSocketConnectResult.Success, WebSocketConnectResult.AlreadyConnected -> LivestreamWebSocketConnectResult.Success
            WebSocketConnectResult.Failure.ConnectionTimeout -> LivestreamWebSocketConnectResult.Failure.ConnectionTimeout
            is WebSocketConnectResult.Failure.ConnectionError -> if (result.error.statusText != null || result.error.payload.isNotEmpty()) {
                LivestreamWebSocketConnectResult.Failure.ConnectionRejected(result.error.statusText ?: result.error.payload.toString())
            } else {
                LivestreamWebSocketConnectResult.Failure.UnknownConnectionError
            }
        }

    /**
     * This when has no else, so it has to cover every disconnect result of the client; a new
     * client result will not compile here until it is mapped.
     */
    override fun disconnect(): LivestreamWebSocketDisconnectResult = when (client.disconnect()) {
        WebSocketDisconnectResult.Success -> LivestreamWebSocketDisconnectResult.Success
        WebSocketDisconnectResult.Failure.NoConnection -> LivestreamWebSocketDisconnectResult.Failure.NoConnection
    }

    /**
     * The three poll getters hand out the private flows typed as plain Flow, so callers see no
     * write methods.
     */
    override fun getInitialPollsFlow(): Flow<List<LivestreamPoll>> = initialPolls

    override fun getNewPollFlow(): Flow<LivestreamPoll> = newPolls

    override fun getPollHighlightEventFlow(): Flow<LivestreamPollHighlightEvent> = pollHighlights

    /**
     * Sent under msg:new, the same event type incoming chat arrives with; the sent text is not
     * added to chatEventFlow here. Like the other send methods, Success, NoConnection and other
     * socket failures (with the error's string) map onto this method's own result.
     */
    override suspend fun sendChatMessage(message: String): LivestreamChatSendResult =
        when (val result = push(EVENT_CHAT, mapOf(TEXT to message))) {
            is WebSocketSendMessageResult.Success -> LivestreamChatSendResult.Success
            WebSocketSendMessageResult.Failure.NoConnection -> LivestreamChatSendResult.Failure.NoConnection
            is WebSocketSendMessageResult.Failure.WebSocketFailure -> LivestreamChatSendResult.Failure.UnknownError(result.error.toString())
        }

    /**
     * A heart carries no data, so an empty payload is sent.
     */
    override suspend fun sendHeart(): LivestreamHeartSendResult =
        when (val result = push(EVENT_HEART, emptyMap())) {
            is WebSocketSendMessageResult.Success -> LivestreamHeartSendResult.Success
            WebSocketSendMessageResult.Failure.NoConnection -> LivestreamHeartSendResult.Failure.NoConnection
            is WebSocketSendMessageResult.Failure.WebSocketFailure -> LivestreamHeartSendResult.Failure.UnknownError(result.error.toString())
        }

    /**
     * Sends the poll's id with the chosen option's id; the result only says whether the send
     * worked, and no poll flow here changes.
     */
    override suspend fun pollInteract(pollId: String, optionId: String): LivestreamPollInteractResult =
        when (val result = push(EVENT_POLL_VOTE, mapOf(POLL_ID to pollId, OPTION_ID to optionId))) {
            is WebSocketSendMessageResult.Success -> LivestreamPollInteractResult.Success
            WebSocketSendMessageResult.Failure.NoConnection -> LivestreamPollInteractResult.Failure.NoConnection
            is WebSocketSendMessageResult.Failure.WebSocketFailure -> LivestreamPollInteractResult.Failure.UnknownError(result.error.toString())
        }

    /**
     * The answer goes out as free text with the question's id; as with votes, no flow here changes
     * on success.
     */
    override suspend fun questionInteract(questionId: String, answer: String): LivestreamQuestionInteractResult =
        when (val result = push(EVENT_QUESTION_ANSWER, mapOf(QUESTION_ID to questionId, ANSWER to answer))) {
            is WebSocketSendMessageResult.Success -> LivestreamQuestionInteractResult.Success
            WebSocketSendMessageResult.Failure.NoConnection -> LivestreamQuestionInteractResult.Failure.NoConnection
            is WebSocketSendMessageResult.Failure.WebSocketFailure -> LivestreamQuestionInteractResult.Failure.UnknownError(result.error.toString())
        }

    /**
     * The server answers with the name it keeps, which may differ from the one asked for.
     */
    override suspend fun updateUsername(username: String?): LivestreamUsernameUpdateResult =
        when (val result = push(EVENT_USERNAME, mapOf(USERNAME to (username ?: "")))) {
            is WebSocketSendMessageResult.Success -> {
                // Example: asking for "sam" with the server answering {"username":"sam_2"} stores
                // and returns "sam_2"; an answer without the key falls back to "sam", and to ""
                // when null was asked.
                val newUsername = JSONObject(result.response.payload).optString(USERNAME).ifEmpty { username.orEmpty() }
                // Writing here also feeds usernameEventFlow, the same path the state message uses.
                this.username.value = LivestreamUsername(newUsername)
                LivestreamUsernameUpdateResult.Success(newUsername)
            }
            WebSocketSendMessageResult.Failure.NoConnection -> LivestreamUsernameUpdateResult.Failure.NoConnection
            is WebSocketSendMessageResult.Failure.WebSocketFailure -> LivestreamUsernameUpdateResult.Failure.UnknownError(result.error.toString())
        }

    /**
     * Every outgoing action is one message of event type and payload on the shared client.
     */
    private suspend fun push(event: String, payload: Map<String, Any?>): WebSocketSendMessageResult =
        client.sendMessage(WebSocketMessage(event, payload))

    private fun onMessage(message: WebSocketMessage) {
        // The payload is parsed as a JSON object before the type is checked; event types not
        // listed below change nothing.
        val payload = JSONObject(message.payload)
        when (message.eventType) {
            EVENT_STATE -> onState(payload)
            EVENT_CHAT -> chatEventFlow.tryEmit(payload.toChatMessage())
            EVENT_CHAT_ENABLED -> chatEnabledFlow.value = payload.optBoolean(ENABLED, true)
            // One heart message can stand for several hearts; batch_count is 1 when absent.
            EVENT_HEART -> heartEventFlow.tryEmit(LivestreamHeartEvent(payload.optInt(BATCH_COUNT, 1)))
            EVENT_VIEWER_COUNT -> viewerCountEventFlow.value = LivestreamViewerCountEvent.Update(payload.optInt(VIEWER_COUNT))
            EVENT_POLL -> newPolls.tryEmit(payload.toPoll())
            EVENT_QUESTION -> newQuestionFlow.tryEmit(LivestreamQuestion(payload.getString(ID), payload.getString(PROMPT)))
            // Both types share one handler, and the flag tells them apart.
            EVENT_HIGHLIGHT, EVENT_UNHIGHLIGHT -> onHighlight(payload, message.eventType == EVENT_HIGHLIGHT)
            // A single enable or disable replaces the reset list in the StateFlow, so a collector
            // that starts later sees only the last change, not the state's list.
            EVENT_ENABLE -> productDisableEventFlow.value =
                LivestreamProductDisableEvent.SingleEvent.Enabled(LivestreamEntity.ProductEntity(payload.getString(ENTITY_ID)))
            EVENT_DISABLE -> productDisableEventFlow.value =
                LivestreamProductDisableEvent.SingleEvent.Disabled(LivestreamEntity.ProductEntity(payload.getString(ENTITY_ID)))
            // A pin needs a text; unpin clears it whatever its payload holds.
            EVENT_PIN -> pinMessageEventFlow.value = LivestreamPinMessageEvent.PinMessageEvent.Pinned(payload.getString(TEXT))
            EVENT_UNPIN -> pinMessageEventFlow.value = LivestreamPinMessageEvent.PinMessageEvent.Unpinned
            // Uses the same parser as the state message: an empty or missing announcement means
            // Unpin.
            EVENT_ANNOUNCEMENT -> announcementEventFlow.value = payload.toAnnouncement()
            // A status toStatus does not know yields null and emits nothing.
            EVENT_STATUS -> payload.toStatus()?.let { statusEventFlow.tryEmit(it) }
            EVENT_STREAMER_JOIN -> streamerEventFlow.value = LivestreamStreamerEvent.StreamerEvent.Join(LivestreamStreamer(payload.getInt(UID)))
            EVENT_STREAMER_LEAVE -> streamerEventFlow.value = LivestreamStreamerEvent.StreamerEvent.Leave(LivestreamStreamer(payload.getInt(UID)))
        }
    }

    /**
     * What the channel holds on joining; each kind starts over from it.
     */
    private fun onState(state: JSONObject) {
        // A state without these flags reads them as enabled.
        chatEnabledFlow.value = state.optBoolean(CHAT_ENABLED, true)
        viewerCountEnabledFlow.value = state.optBoolean(VIEWER_COUNT_ENABLED, true)
        // The state's count arrives as a Reset, where live messages send an Update.
        viewerCountEventFlow.value = LivestreamViewerCountEvent.Reset(state.optInt(VIEWER_COUNT))
        // An empty or missing name leaves the current username in place instead of clearing it.
        state.optString(USERNAME).takeIf { it.isNotEmpty() }?.let { username.value = LivestreamUsername(it) }
        // Stored messages go one by one into the same flow as live chat, so the replay cache ends
        // up holding the newest 50 of them.
        state.objects(MESSAGES).forEach { chatEventFlow.tryEmit(it.toChatMessage()) }
        // An empty or missing pinned_message resets to Unpinned.
        pinMessageEventFlow.value = LivestreamPinMessageEvent.ResetEvent(
            state.optString(PINNED_MESSAGE).takeIf { it.isNotEmpty() }
                ?.let { LivestreamPinMessageEvent.PinMessageEvent.Pinned(it) }
                ?: LivestreamPinMessageEvent.PinMessageEvent.Unpinned
        )
        announcementEventFlow.value = LivestreamAnnouncementEvent.ResetEvent(state.toAnnouncement())
        // Replacing initialPolls leaves newPolls alone; polls announced before this state stay
        // with whoever already collected them.
        initialPolls.value = state.objects(POLLS).map { it.toPoll() }
        initialQuestionsFlow.value = state.objects(QUESTIONS).map { LivestreamQuestion(it.getString(ID), it.getString(PROMPT)) }
        // Each product object is turned back into a string and decoded by FwJson into
        // LivestreamProduct.
        productsFlow.value = state.objects(PRODUCTS).map { fwJson.fromJson(it.toString(), LivestreamProduct::class.java) }
        // One list of highlighted entities serves three kinds: only the first poll and the first
        // question are kept, but every product is. Example: [poll p1, product a, poll p2, product
        // b] resets polls to p1 and products to [a, b].
        val highlighted = state.objects(HIGHLIGHTED)
        pollHighlights.value = LivestreamPollHighlightEvent.ResetEvent(
            highlighted.firstOrNull { it.optString(ENTITY_TYPE) == TYPE_POLL }?.toPollEntity()
        )
        questionHighlightEventFlow.value = LivestreamQuestionHighlightEvent.ResetEvent(
            highlighted.firstOrNull { it.optString(ENTITY_TYPE) == TYPE_QUESTION }?.let { LivestreamEntity.QuestionEntity(it.getString(ENTITY_ID)) }
        )
        productHighlightEventFlow.value = LivestreamProductHighlightEvent.ResetEvent(
            highlighted.filter { it.optString(ENTITY_TYPE) == TYPE_PRODUCT }.map { LivestreamEntity.ProductEntity(it.getString(ENTITY_ID)) }
        )
        // disabled_products is a list of plain id strings, not objects.
        productDisableEventFlow.value = LivestreamProductDisableEvent.ResetEvent(
            state.strings(DISABLED_PRODUCTS).map { LivestreamEntity.ProductEntity(it) }
        )
        // toSet drops repeated uids, so [3, 3, 7] becomes two streamers.
        streamerEventFlow.value = LivestreamStreamerEvent.ResetEvent(state.ints(STREAMERS).map { LivestreamStreamer(it) }.toSet())
    }

    /**
     * Handles both highlight and unhighlight messages; an entity type other than poll, question or
     * product changes nothing.
     */
    private fun onHighlight(payload: JSONObject, isHighlighted: Boolean) {
        val id = payload.getString(ENTITY_ID)
        when (payload.optString(ENTITY_TYPE)) {
            // A poll highlight also carries the poll's tally when the payload has one.
            TYPE_POLL -> pollHighlights.value = payload.toPollEntity().let {
                if (isHighlighted) LivestreamPollHighlightEvent.SingleEvent.Highlighted(it) else LivestreamPollHighlightEvent.SingleEvent.UnHighlighted(it)
            }
            TYPE_QUESTION -> questionHighlightEventFlow.value = LivestreamEntity.QuestionEntity(id).let {
                if (isHighlighted) LivestreamQuestionHighlightEvent.SingleEvent.Highlighted(it) else LivestreamQuestionHighlightEvent.SingleEvent.UnHighlighted(it)
            }
            TYPE_PRODUCT -> productHighlightEventFlow.value = LivestreamEntity.ProductEntity(id).let {
                if (isHighlighted) LivestreamProductHighlightEvent.SingleEvent.Highlighted(it) else LivestreamProductHighlightEvent.SingleEvent.UnHighlighted(it)
            }
        }
    }

    /**
     * id and text are required; elapsed_time defaults to 0.0, and username and user_type to the
     * empty string.
     */
    private fun JSONObject.toChatMessage() = LivestreamChatMessage(
        id = getString(ID),
        elapsedTime = optDouble(ELAPSED_TIME, 0.0),
        username = optString(USERNAME),
        userType = optString(USER_TYPE),
        text = getString(TEXT)
    )

    /**
     * Each option keeps only its text; a missing tally becomes an empty tally, not null.
     */
    private fun JSONObject.toPoll() = LivestreamPoll(
        id = getString(ID),
        prompt = getString(PROMPT),
        options = objects(OPTIONS).map { LivestreamPollOption(it.getString(TEXT)) },
        tally = optJSONObject(TALLY).toTally()
    )

    /**
     * Example: {"option_tally":{"a":3,"b":1},"total":4} gives {a=3, b=1} with total 4; a null
     * receiver gives an empty map and 0.
     */
    private fun JSONObject?.toTally(): LivestreamPollTally {
        val counts = this?.optJSONObject(OPTION_TALLY)
        return LivestreamPollTally(
            optionTally = counts?.keys()?.asSequence()?.associateWith { counts.getInt(it) }.orEmpty(),
            total = this?.optInt(TOTAL) ?: 0
        )
    }

    /**
     * Unlike toPoll, a missing tally stays null here.
     */
    private fun JSONObject.toPollEntity() = LivestreamEntity.PollEntity(getString(ENTITY_ID), optJSONObject(TALLY)?.toTally())

    /**
     * Any non-empty announcement text pins it; an empty or missing one means Unpin.
     */
    private fun JSONObject.toAnnouncement(): LivestreamAnnouncementEvent.AnnouncementEvent =
        optString(ANNOUNCEMENT).takeIf { it.isNotEmpty() }?.let { LivestreamAnnouncementEvent.AnnouncementEvent.Pin(it) }
            ?: LivestreamAnnouncementEvent.AnnouncementEvent.Unpin

    /**
     * Example: status "completed", replay_url "" and skips_to 30 gives CompleteLivestream(null,
     * 30); without skips_to the second value is null, not 0.
     */
    private fun JSONObject.toStatus(): LivestreamStatusEvent? {
        val replayUrl = optString(REPLAY_URL).takeIf { it.isNotEmpty() }
        // has() tells an absent key (null) from a present one; a present value that is not a
        // number reads as 0.
        val skipsTo = if (has(SKIPS_TO)) optInt(SKIPS_TO) else null
        return when (optString(STATUS)) {
            "active" -> LivestreamStatusEvent.Activated(
                optJSONObject(PROVIDER_PAYLOAD)?.let { fwJson.fromJson(it.toString(), MultihostLivestreamProviderPayload::class.java) }
            )
            "paused" -> LivestreamStatusEvent.Paused
            "resumed" -> LivestreamStatusEvent.Resume
            "idle" -> LivestreamStatusEvent.Idle
            "completed" -> LivestreamStatusEvent.CompleteLivestream(replayUrl, skipsTo)
            "updated" -> LivestreamStatusEvent.UpdateLivestream(replayUrl, skipsTo)
            else -> null
        }
    }

    /**
     * A missing key gives an empty list, and elements that are not objects are skipped.
     */
    private fun JSONObject.objects(key: String): List<JSONObject> =
        optJSONArray(key)?.let { array -> (0 until array.length()).mapNotNull { array.optJSONObject(it) } }.orEmpty()

    /**
     * A missing key gives an empty list; here and in ints, each element is read with getString or
     * getInt, which throw when an element cannot be read that way.
     */
    private fun JSONObject.strings(key: String): List<String> =
        optJSONArray(key)?.let { array -> (0 until array.length()).map { array.getString(it) } }.orEmpty()

    private fun JSONObject.ints(key: String): List<Int> =
        optJSONArray(key)?.let { array: JSONArray -> (0 until array.length()).map { array.getInt(it) } }.orEmpty()

    companion object {
        const val TOPIC_PREFIX = "live_stream:"

        // Chat messages kept for each new collector of chatEventFlow.
        private const val CHAT_REPLAY = 50
        // Extra buffer slots of each event SharedFlow, for collectors that fall behind.
        private const val EVENT_BUFFER = 16

        // Event types on the channel; msg:new and heart:new are both sent and received, while
        // poll:vote, question:answer and username:update are only sent.
        private const val EVENT_STATE = "live_stream:state"
        private const val EVENT_STATUS = "live_stream:status"
        private const val EVENT_CHAT = "msg:new"
        private const val EVENT_CHAT_ENABLED = "chat:enabled"
        private const val EVENT_HEART = "heart:new"
        private const val EVENT_VIEWER_COUNT = "viewer_count:update"
        private const val EVENT_POLL = "poll:new"
        private const val EVENT_POLL_VOTE = "poll:vote"
        private const val EVENT_QUESTION = "question:new"
        private const val EVENT_QUESTION_ANSWER = "question:answer"
        private const val EVENT_HIGHLIGHT = "entity:highlight"
        private const val EVENT_UNHIGHLIGHT = "entity:unhighlight"
        private const val EVENT_ENABLE = "entity:enable"
        private const val EVENT_DISABLE = "entity:disable"
        private const val EVENT_PIN = "message:pin"
        private const val EVENT_UNPIN = "message:unpin"
        private const val EVENT_ANNOUNCEMENT = "announcement"
        private const val EVENT_STREAMER_JOIN = "streamer:join"
        private const val EVENT_STREAMER_LEAVE = "streamer:leave"
        private const val EVENT_USERNAME = "username:update"

        // JSON keys of payloads; guest_id is used only as a connect parameter, and announcement is
        // both a key here and an event type above.
        private const val GUEST_ID = "guest_id"
        private const val ID = "id"
        private const val TEXT = "text"
        private const val PROMPT = "prompt"
        private const val OPTIONS = "options"
        private const val TALLY = "tally"
        private const val OPTION_TALLY = "option_tally"
        private const val TOTAL = "total"
        private const val USERNAME = "username"
        private const val USER_TYPE = "user_type"
        private const val ELAPSED_TIME = "elapsed_time"
        private const val ENABLED = "enabled"
        private const val BATCH_COUNT = "batch_count"
        private const val VIEWER_COUNT = "viewer_count"
        private const val VIEWER_COUNT_ENABLED = "viewer_count_enabled"
        private const val CHAT_ENABLED = "chat_enabled"
        private const val MESSAGES = "messages"
        private const val PINNED_MESSAGE = "pinned_message"
        private const val ANNOUNCEMENT = "announcement"
        private const val POLLS = "polls"
        private const val QUESTIONS = "questions"
        private const val PRODUCTS = "products"
        private const val HIGHLIGHTED = "highlighted"
        private const val DISABLED_PRODUCTS = "disabled_products"
        private const val STREAMERS = "streamers"
        private const val ENTITY_ID = "entity_id"
        private const val ENTITY_TYPE = "entity_type"
        // The entity_type values that onState and onHighlight tell apart.
        private const val TYPE_POLL = "poll"
        private const val TYPE_QUESTION = "question"
        private const val TYPE_PRODUCT = "product"
        private const val POLL_ID = "poll_id"
        private const val OPTION_ID = "option_id"
        private const val QUESTION_ID = "question_id"
        private const val ANSWER = "answer"
        private const val UID = "uid"
        private const val STATUS = "status"
        private const val REPLAY_URL = "replay_url"
        private const val SKIPS_TO = "skips_to"
        private const val PROVIDER_PAYLOAD = "provider_payload"
    }
}
