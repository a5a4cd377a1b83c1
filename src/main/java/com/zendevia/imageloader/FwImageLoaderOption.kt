/*
 * Per-request settings: a resource id of 0 means no placeholder or error image, and the callbacks
 * do nothing by default.
 */
package com.zendevia.imageloader

data class FwImageLoaderOption(
    val placeholderResId: Int = 0,
    val errorResId: Int = 0,
    val centerCrop: Boolean = false,
    val fwRoundedCorner: FwRoundedCorner? = null,
    val transformer: FwImageLoaderTransformer? = null,
    val onLoading: () -> Unit = {},
    val onLoadCompleted: () -> Unit = {},
    val onLoadFailed: () -> Unit = {},
)
