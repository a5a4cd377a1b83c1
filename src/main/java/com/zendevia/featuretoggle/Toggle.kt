/*
 * Holds one toggle as a string key and a boolean value.
 */
package com.zendevia.featuretoggle

public data class Toggle(val key: String, val value: Boolean)
