package com.zendevia.datatracking.internal.utility

import com.zendevia.datatracking.internal.request.Request

/**
 * The requests of one tracking event, in the order they were added, without repeats.
 */
internal class RequestCollection : MutableSet<Request> by LinkedHashSet()
