/*
 * Reads field values out of a JSONObject for the JSON mapper. The scalar readers give their base
 * class the Java classes they handle and read one key with the matching org.json getter. The list
 * readers do the same for one array index. EnumDeserializer and GenericListDeserializer decide
 * through canDeserialize, and the generic list reader calls back into fwJson for its elements.
 */
package com.zendevia.json.internal

import java.lang.reflect.Type
import org.json.JSONArray
import org.json.JSONObject

internal class StringDeserializer : ValueDeserializer(String::class.java) {
    override fun read(json: JSONObject, key: String): Any? = json.getString(key)
}

/**
 * Both int and Integer are passed because a non-null Kotlin Int field reflects as the primitive
 * and a nullable one as the boxed class.
 */
internal class IntDeserializer : ValueDeserializer(Int::class.javaPrimitiveType!!, Int::class.javaObjectType) {
    override fun read(json: JSONObject, key: String): Any? = json.getInt(key)
}

internal class LongDeserializer : ValueDeserializer(Long::class.javaPrimitiveType!!, Long::class.javaObjectType) {
    override fun read(json: JSONObject, key: String): Any? = json.getLong(key)
}

internal class DoubleDeserializer : ValueDeserializer(Double::class.javaPrimitiveType!!, Double::class.javaObjectType) {
    override fun read(json: JSONObject, key: String): Any? = json.getDouble(key)
}

internal class BooleanDeserializer : ValueDeserializer(Boolean::class.javaPrimitiveType!!, Boolean::class.javaObjectType) {
    override fun read(json: JSONObject, key: String): Any? = json.getBoolean(key)
}

internal class StringListDeserializer : ValueListDeserializer(String::class.java) {
    override fun read(array: JSONArray, index: Int): Any? = array.getString(index)
}

/**
 * Only the boxed class is given, since the type argument of a list is always a boxed class.
 */
internal class IntListDeserializer : ValueListDeserializer(Int::class.javaObjectType) {
    override fun read(array: JSONArray, index: Int): Any? = array.getInt(index)
}

internal class LongListDeserializer : ValueListDeserializer(Long::class.javaObjectType) {
    override fun read(array: JSONArray, index: Int): Any? = array.getLong(index)
}

internal class DoubleListDeserializer : ValueListDeserializer(Double::class.javaObjectType) {
    override fun read(array: JSONArray, index: Int): Any? = array.getDouble(index)
}

internal class BooleanListDeserializer : ValueListDeserializer(Boolean::class.javaObjectType) {
    override fun read(array: JSONArray, index: Int): Any? = array.getBoolean(index)
}

/**
 * Reads an enum constant by name, ignoring case; an unknown name reads as null.
 */
internal class EnumDeserializer : FieldDeserializer() {
    override fun canDeserialize(type: Type): Boolean = type is Class<*> && type.isEnum

    override fun deserialize(type: Type, key: String, json: JSONObject): Any? {
        val name = json.getString(key)
        // Case is ignored, so "active" finds ACTIVE, and no match gives null. A missing key makes
        // getString throw JSONException.
        return (type as Class<*>).enumConstants?.firstOrNull { (it as Enum<*>).name.equals(name, ignoreCase = true) }
    }
}

/**
 * Reads a list of any other element type: objects go through the deserializer that claims the
 * element type, or are read field by field.
 */
internal class GenericListDeserializer : FieldDeserializer() {
    override fun canDeserialize(type: Type): Boolean = isList(type)

    override fun deserialize(type: Type, key: String, json: JSONObject): Any? {
        // A missing key or a value that is not an array reads as null, not as an empty list.
        val array = json.optJSONArray(key) ?: return null
        val fwJson = requireNotNull(fwJson)
        val elementType = elementType(type)
        val elementClass = rawClass(elementType)
        // The custom reader is looked up once per list. FieldDeserializers are excluded, so
        // neither this reader nor the enum reader is chosen here.
        val custom = fwJson.deserializers.firstOrNull { it !is FieldDeserializer && it.canDeserialize(elementType) }
        // mapNotNull drops nulls, so [1, null, 2] reads as two elements.
        return (0 until array.length()).mapNotNull { index ->
            val element = array.optJSONObject(index)
            when {
                array.isNull(index) -> null
                // A non-object element is wrapped in a one-key object so readValue can read it by
                // key; the string "a" becomes {"element":"a"}.
                element == null -> fwJson.readValue(elementType, ELEMENT, JSONObject().put(ELEMENT, array.opt(index)))
                custom != null -> custom.deserialize(elementType, key, element)
                else -> fwJson.fromJsonObject(element, elementClass)
            }
        }
    }

    private companion object {
        const val ELEMENT = "element"
    }
}
