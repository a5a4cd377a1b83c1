package com.zendevia.player.common.pip.model

/**
 * Represents the configuration that allows to determine whether PiP mode is enabled by the SDK.
 *
 * @param embedInstanceId The ID of an embed instance for which PiP is enabled.
 * @param isPipEnabledBySdk Whether PiP mode was enabled by the SDK.
 */
data class PipConfig(
    val embedInstanceId: String? = null,
    val isPipEnabledBySdk: Boolean = false
)
