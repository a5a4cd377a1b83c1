package com.zendevia.di.common

/**
 * The parameters of one resolution. A value is found by its qualifier and its type.
 */
class ParametersHolder(val values: List<DiParameter> = emptyList()) {

    fun <T> getOrNull(clazz: Class<T>, qualifier: String = ""): T? {
        val type = clazz.boxed()
        return values.firstOrNull { it.qualifier == qualifier && type.isInstance(it.value) }?.value?.let(type::cast)
    }

    inline fun <reified T> get(qualifier: String = ""): T =
        getOrNull(T::class.java, qualifier) ?: error("No parameter found for type ${T::class.java} and qualifier '$qualifier'")
}
