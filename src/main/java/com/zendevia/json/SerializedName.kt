package com.zendevia.json

/**
 * Kept at runtime so serialized names and order can be read from fields through reflection.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FIELD)
annotation class SerializedName(
    val name: String,
    val order: Int,
    // Extra names besides name; defaults to none.
    val alternate: Array<String> = [],
)
