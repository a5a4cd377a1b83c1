/*
 * A DefaultLogWriter whose entries carry the tag "Sdk"; it holds no other state.
 */
package com.zendevia.sdk.internal.log

import com.zendevia.logger.DefaultLogWriter

internal class SdkLogger : DefaultLogWriter {
    override val tag: String = "Sdk"
}
