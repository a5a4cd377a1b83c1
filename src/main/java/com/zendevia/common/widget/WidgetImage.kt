/*
 * Pairs a drawable resource id with an optional tint color that defaults to null.
 */
package com.zendevia.common.widget

data class WidgetImage(
    val drawableRes: Int,
    val tintColor: Int? = null
)
