package com.zendevia.di.common

/**
 * Identifies one binding: the bound class together with its qualifier. Primitive classes are
 * stored as their wrapper classes, so Boolean::class.java and a reified Boolean give one key.
 */
data class Key<T>(val qualifier: String, val cls: Class<T>)

fun <T> createKey(qualifier: String, clazz: Class<T>): Key<T> = Key(qualifier, clazz.boxed())

@Suppress("UNCHECKED_CAST")
internal fun <T> Class<T>.boxed(): Class<T> = (this as Class<Any>).kotlin.javaObjectType as Class<T>

inline fun <reified T> createKey(qualifier: String = ""): Key<T> = createKey(qualifier, T::class.java)
