/*
 * Turns each QosLog into one JSON entry by copying, through reflection, every instance field of
 * the object's runtime class. It then queues the entry on a RemoteSender that posts to the qos
 * endpoint.
 */
package com.zendevia.remotelogger.internal.qos

import com.zendevia.authentication.Authenticator
import com.zendevia.network.http.HttpClient
import com.zendevia.remotelogger.internal.RemoteLogContext
import com.zendevia.remotelogger.internal.RemoteSender
import com.zendevia.remotelogger.internal.qos.log.QosLogBuffer
import com.zendevia.remotelogger.qos.QosLog
import com.zendevia.remotelogger.qos.QosReporter
import java.lang.reflect.Modifier

/**
 * Sends each QoS measurement, with all of its fields, to the events server.
 */
internal class QosReporterImpl(
    private val context: RemoteLogContext,
    pixelBaseUrl: String,
    authenticator: Authenticator,
    httpClient: HttpClient,
    qosLogBuffer: QosLogBuffer,
) : QosReporter {
    private val sender = RemoteSender(pixelBaseUrl.trimEnd('/') + "/qos", authenticator, httpClient, qosLogBuffer)

    override fun report(qosLog: QosLog) {
        val entry = context.toJson()
            .put("event_name", qosLog.eventName)
            .put("severity", qosLog.severity.name.lowercase())
        // Only fields declared on the runtime class itself are read, not inherited ones, and
        // static fields are skipped.
        qosLog.javaClass.declaredFields.filterNot { Modifier.isStatic(it.modifiers) }.forEach {
            // Kotlin properties are backed by private fields, so reading them needs access to be
            // forced.
            it.isAccessible = true
            val value = it.get(qosLog)
            // Enum values are lowercased like severity, so ACTIVE becomes "active". A null value
            // removes the key.
            entry.put(it.name, if (value is Enum<*>) value.name.lowercase() else value)
        }
        sender.send(entry)
    }
}
