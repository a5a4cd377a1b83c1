package com.zendevia.di.android

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.TypeFactory
import com.zendevia.di.common.createKey
import com.zendevia.di.module.DiModule

inline fun <reified T : ViewModel> DiModule.viewModel(
    qualifier: String = "",
    crossinline viewModelLambda: (ParametersHolder) -> T
) {
    val key = createKey(qualifier, T::class.java)

    val typeFactory = object : TypeFactory<ViewModelProvider.Factory> {
        // The last factory built is cached and reused while the same params holder is passed.
        private var factory: ViewModelProvider.Factory? = null
        private var factoryParams: ParametersHolder? = null

        @Suppress("UNCHECKED_CAST")
        override fun build(paramsHolder: ParametersHolder): ViewModelProvider.Factory {
            val provideFactory = factory
            return if (provideFactory != null && factoryParams === paramsHolder) {
                provideFactory
            } else {
                val createdFactory = object : ViewModelProvider.Factory {
                    override fun <T : ViewModel> create(modelClass: Class<T>): T {
                        // Every instance this factory creates gets the params holder from the
                        // build call that made this factory.
                        return viewModelLambda.invoke(paramsHolder) as T
                    }
                }
                factory = createdFactory
                factoryParams = paramsHolder
                createdFactory
            }
        }
    }

    // A second registration with the same qualifier and type replaces the earlier one.
    factories[key] = typeFactory
}
