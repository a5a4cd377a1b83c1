package com.zendevia.common

/**
 * Whether FireworkSdk.init has finished in this process.
 */
object SdkStateHolder {
    @Volatile
    private var initialized = false

    fun isSdkInitialized(): Boolean = initialized

    fun sdkInitialized() {
        initialized = true
    }
}
