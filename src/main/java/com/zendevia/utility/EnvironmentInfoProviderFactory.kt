/*
 * Builds a new EnvironmentInfoProviderImpl on each call, exposing it only through the
 * EnvironmentInfoProvider interface.
 */
package com.zendevia.utility

import android.content.Context

import com.zendevia.utility.internal.EnvironmentInfoProviderImpl

object EnvironmentInfoProviderFactory {
    fun create(context: Context): EnvironmentInfoProvider {
        return EnvironmentInfoProviderImpl(context)
    }
}
