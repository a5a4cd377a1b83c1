/*
 * Turns an object into a JSONObject by reflection. serialize writes each field from
 * FwJsonImpl.serializedFields that lacks Ignore under its SerializedName name. toJsonValue
 * converts each field value and calls back into serialize for nested objects.
 */
package com.zendevia.json.internal

import com.zendevia.json.Ignore
import com.zendevia.json.SerializedName
import org.json.JSONArray
import org.json.JSONObject

/**
 * Writes the SerializedName fields of an object under their names; Ignore'd fields are left out.
 */
internal class JsonSerializer {

    fun serialize(value: Any): JSONObject {
        val json = JSONObject()
        FwJsonImpl.serializedFields(value.javaClass)
            .filterNot { it.isAnnotationPresent(Ignore::class.java) }
            .forEach { field -> json.put(field.getAnnotation(SerializedName::class.java).name, toJsonValue(field.get(value))) }
        return json
    }

    /**
     * Enums become their constant name and map keys become strings through toString. Any type not
     * listed here is written as a nested object.
     */
    private fun toJsonValue(value: Any?): Any = when (value) {
        null -> JSONObject.NULL
        is String, is Number, is Boolean -> value
        is Enum<*> -> value.name
        is Collection<*> -> JSONArray().apply { value.forEach { put(toJsonValue(it)) } }
        is Map<*, *> -> JSONObject().apply { value.forEach { (key, item) -> put(key.toString(), toJsonValue(item)) } }
        else -> serialize(value)
    }
}
