/*
 * This buffer is separate, so QoS entries and plain logs never evict each other.
 */
package com.zendevia.remotelogger.internal.qos.log

import com.zendevia.remotelogger.internal.EntryBuffer

internal class QosLogBuffer : EntryBuffer(capacity = 100)
