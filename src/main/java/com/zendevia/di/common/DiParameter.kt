package com.zendevia.di.common

/**
 * One value handed to a factory at resolution time, optionally tagged with a qualifier.
 */
data class DiParameter(val value: Any?, val qualifier: String = "")
