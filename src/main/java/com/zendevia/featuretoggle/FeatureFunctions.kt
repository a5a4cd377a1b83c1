package com.zendevia.featuretoggle

import com.zendevia.di.GlobalDiScope
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.module.DiModule

/**
 * Register a factory definition that resolves its dependencies through a
 * enableFactoryLambda or disableFactoryLambda lambda, depending on whether a
 * T toggle is enabled or disabled.
 *
 * @param toggleKey         The unique identifier for the Boolean feature toggle.
 * @param qualifier         An optional qualifier for the registration.
 * @param enableFactoryLambda  A lambda used to create an instance when the toggle is enabled.
 * @param disableFactoryLambda A lambda used to create an instance when the toggle is disabled.
 *
 * @receiver A [DiModule] instance to which this factory will be added.
 *
 * @see [DiModule]
 *
 */
public inline fun <reified T : Any> DiModule.factoryByFeature(
    toggleKey: String,
    qualifier: String = "",
    noinline enableFactoryLambda: (params: ParametersHolder) -> T,
    noinline disableFactoryLambda: (params: ParametersHolder) -> T
) {
    // Registered under T's class but typed as Any, so the lambda's result needs no cast to T. The
    // flag is read each time an instance is created, so every factory call follows the current
    // toggle state.
    factoryProvide<Any>(T::class.java, qualifier) { params ->
        val dummyParameters = ParametersHolder()
        // Looks up ToggleHub under an empty qualifier in the global scope, not in this module, so
        // it must be registered there before the first resolution.
        val dummyKey = createKey("", ToggleHub::class.java)
        // Gets fresh empty parameters rather than the caller's params, so those never reach
        // ToggleHub creation. If no ToggleHub is registered, resolution fails with an
        // IllegalStateException.
        val toggleHub = GlobalDiScope.provide<ToggleHub>(
            key = dummyKey,
            parametersHolder = dummyParameters
        ) ?: error("No value found for type " + ToggleHub::class.java)

        val isEnabled = toggleHub.getFlag(toggleKey)

        // Call the corresponding lambda depending on the toggle state.
        return@factoryProvide if (isEnabled) {
            // Both branches receive the same caller params unchanged.
            enableFactoryLambda(params)
        } else {
            disableFactoryLambda(params)
        }
    }
}

/**
 * Register a single definition that resolves its dependencies through a
 * enableSingleLambda or disableSingleLambda lambda, depending on whether a
 * T toggle is enabled or disabled.
 *
 * @param toggleKey         The unique identifier for the Boolean feature toggle.
 * @param qualifier         An optional qualifier for the registration.
 * @param enableSingleLambda  A lambda used to create an instance when the toggle is enabled.
 * @param disableSingleLambda A lambda used to create an instance when the toggle is disabled.
 *
 * @receiver A [DiModule] instance to which this single instance will be added.
 *
 * @see [DiModule]
 *
 */
public inline fun <reified T : Any> DiModule.singleByFeature(
    toggleKey: String,
    qualifier: String = "",
    noinline enableSingleLambda: (params: ParametersHolder) -> T,
    noinline disableSingleLambda: (params: ParametersHolder) -> T
) {
    // As a single, the flag is read only when the instance is first created. Later toggle changes
    // have no effect on the cached instance.
    singleProvide<Any>(T::class.java, qualifier) { params ->
        val dummyParameters = ParametersHolder()
        val dummyKey = createKey("", ToggleHub::class.java)
        // Same global ToggleHub lookup as the factory form. A missing hub throws when the first
        // instance is created, not at registration.
        val toggleHub = GlobalDiScope.provide<ToggleHub>(
            key = dummyKey,
            parametersHolder = dummyParameters
        ) ?: error("No value found for type " + ToggleHub::class.java)

        val isEnabled = toggleHub.getFlag(toggleKey)

        // Call the corresponding lambda depending on the toggle state.
        return@singleProvide if (isEnabled) {
            enableSingleLambda(params)
        } else {
            disableSingleLambda(params)
        }
    }
}

/**
 * Register a factory definition that resolves its dependencies based on a T toggle.
 * Similar to the overload with two lambdas, but passes the toggle state to a single lambda.
 *
 * @param toggleKey     The unique identifier for the Boolean feature toggle.
 * @param qualifier     An optional qualifier for the registration.
 * @param factoryLambda A lambda that creates the instance.
 *                      The first argument is `isEnabled: Boolean`,
 *                      and the second argument holds the parameters.
 *
 * @receiver A [DiModule] instance to which this factory will be added.
 *
 * @see [DiModule]
 *
 */
public inline fun <reified T : Any> DiModule.factoryByFeature(
    toggleKey: String,
    qualifier: String = "",
    noinline factoryLambda: (isEnabled: Boolean, params: ParametersHolder) -> T
) {
    // The toggle state is read at each creation, not at registration. The lambda decides what the
    // flag means.
    factoryProvide<Any>(T::class.java, qualifier) { params ->
        val dummyParameters = ParametersHolder()
        val dummyKey = createKey(
            "",
            ToggleHub::class.java
        )
        // Same global ToggleHub lookup with empty parameters. It fails with an
        // IllegalStateException if no hub is registered.
        val toggleHub = GlobalDiScope.provide<ToggleHub>(
            key = dummyKey,
            parametersHolder = dummyParameters
        ) ?: error("No value found for type " + ToggleHub::class.java)
        val isEnabled = toggleHub.getFlag(toggleKey)

        // Invoke the lambda with the toggle state.
        factoryLambda(isEnabled, params)
    }
}

/**
 * Register a single definition that resolves its dependencies based on a T toggle.
 * Similar to the overload with two lambdas, but passes the toggle state to a single lambda.
 *
 * @param toggleKey     The unique identifier for the Boolean feature toggle.
 * @param qualifier     An optional qualifier for the registration.
 * @param singleLambda  A lambda that creates the instance.
 *                      The first argument is `isEnabled: Boolean`,
 *                      and the second argument holds the parameters.
 *
 * @receiver A [DiModule] instance to which this single instance will be added.
 *
 * @see [DiModule]
 *
 */
public inline fun <reified T : Any> DiModule.singleByFeature(
    toggleKey: String,
    qualifier: String = "",
    noinline singleLambda: (isEnabled: Boolean, params: ParametersHolder) -> T
) {
    // The flag value passed to the lambda is fixed by the first resolution, because the single
    // caches its result.
    singleProvide<Any>(T::class.java, qualifier) { params ->
        val dummyParameters = ParametersHolder()
        val dummyKey = createKey(
            "",
            ToggleHub::class.java
        )
        // Same global ToggleHub lookup. The caller's params are kept for the lambda only.
        val toggleHub = GlobalDiScope.provide<ToggleHub>(
            key = dummyKey,
            parametersHolder = dummyParameters
        ) ?: error("No value found for type " + ToggleHub::class.java)
        val isEnabled = toggleHub.getFlag(toggleKey)

        // Invoke the lambda with the toggle state.
        singleLambda(isEnabled, params)
    }
}
