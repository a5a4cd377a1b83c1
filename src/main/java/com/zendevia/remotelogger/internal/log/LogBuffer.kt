/*
 * Holds plain log entries waiting to be uploaded, at most 100.
 */
package com.zendevia.remotelogger.internal.log

import com.zendevia.remotelogger.internal.EntryBuffer

internal class LogBuffer : EntryBuffer(capacity = 100)
