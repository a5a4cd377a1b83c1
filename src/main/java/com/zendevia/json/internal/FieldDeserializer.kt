package com.zendevia.json.internal

import com.zendevia.json.Deserializer
import com.zendevia.json.FwJson
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.WildcardType
import org.json.JSONArray
import org.json.JSONObject

/**
 * A built-in deserializer: it reads the value stored under the key in the given object, unlike a
 * custom deserializer, which is handed the object of the value itself.
 */
internal abstract class FieldDeserializer : Deserializer {
    protected var fwJson: FwJsonImpl? = null

    override fun setFwJson(fwJson: FwJson) {
        this.fwJson = fwJson as? FwJsonImpl
    }
}

/**
 * Reads a single value of one of the given classes.
 */
internal abstract class ValueDeserializer(private vararg val classes: Class<*>) : FieldDeserializer() {
    override fun canDeserialize(type: Type): Boolean = type in classes

    override fun deserialize(type: Type, key: String, json: JSONObject): Any? = read(json, key)

    abstract fun read(json: JSONObject, key: String): Any?
}

/**
 * Reads a list whose element class is one of the given classes.
 */
internal abstract class ValueListDeserializer(private vararg val classes: Class<*>) : FieldDeserializer() {
    override fun canDeserialize(type: Type): Boolean = isList(type) && elementType(type) in classes

    override fun deserialize(type: Type, key: String, json: JSONObject): Any? {
        val array = json.optJSONArray(key) ?: return null
        return (0 until array.length()).mapNotNull { if (array.isNull(it)) null else read(array, it) }
    }

    abstract fun read(array: JSONArray, index: Int): Any?
}

internal fun rawClass(type: Type): Class<*> = when (type) {
    is Class<*> -> type
    is ParameterizedType -> rawClass(type.rawType)
    is WildcardType -> rawClass(type.upperBounds.first())
    else -> Any::class.java
}

internal fun isList(type: Type): Boolean = type is ParameterizedType && List::class.java.isAssignableFrom(rawClass(type.rawType))

internal fun elementType(type: Type): Type {
    val argument = (type as ParameterizedType).actualTypeArguments.first()
    return if (argument is WildcardType) argument.upperBounds.first() else argument
}
