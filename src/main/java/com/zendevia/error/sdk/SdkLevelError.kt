package com.zendevia.error.sdk

import com.zendevia.error.FwError

sealed interface SdkLevelError : FwError {
    /**
     * A view was used before FireworkSdk.init finished.
     */
    object SdkNotInitialized : SdkLevelError
}
