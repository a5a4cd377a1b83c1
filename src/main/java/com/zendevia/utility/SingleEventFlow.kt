package com.zendevia.utility

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * A flow of one-off events: nothing is replayed to a new collector, and tryEmit always succeeds
 * (the oldest pending event gives way).
 */
class SingleEventFlow<T> : MutableSharedFlow<T> by MutableSharedFlow(
    replay = 0,
    extraBufferCapacity = 1,
    onBufferOverflow = BufferOverflow.DROP_OLDEST,
)
