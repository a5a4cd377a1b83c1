/*
 * Reads classes through reflection. fromJsonObject gathers the SerializedName fields, readValue
 * resolves each through the registered deserializers or by recursing into nested objects, and
 * construct feeds the results to a constructor. The deserializer list is the only state shared
 * across calls. Writing goes to JsonSerializer.
 */
package com.zendevia.json.internal

import com.zendevia.json.Deserializer
import com.zendevia.json.FwJson
import com.zendevia.json.SerializedName
import java.lang.reflect.Constructor
import java.lang.reflect.Field
import java.lang.reflect.Modifier
import java.lang.reflect.Type
import org.json.JSONException
import org.json.JSONObject

/**
 * Reads and writes classes whose fields carry SerializedName: fields are taken in their order
 * value and handed, in that order, to the class's constructor. The first registered deserializer
 * that can read a field's type reads it; object types nobody claims are read field by field
 * again. A missing key leaves the constructor parameter's default value in place where the class
 * has one.
 */
internal class FwJsonImpl(private val jsonSerializer: JsonSerializer) : FwJson {

    /**
     * Registration order is priority, since every lookup takes the first match.
     */
    val deserializers: MutableList<Deserializer> = mutableListOf()

    override fun addDeserializer(deserializer: Deserializer) {
        deserializers.add(deserializer)
    }

    override fun <T> fromJson(json: String, clazz: Class<T>): T = fromJsonObject(JSONObject(json), clazz)

    override fun toJson(value: Any): String = jsonSerializer.serialize(value).toString()

    fun <T> fromJsonObject(json: JSONObject, clazz: Class<T>): T {
        // A custom deserializer claiming the whole class gets the object itself with an empty key;
        // FieldDeserializers are skipped because they read by key from a parent object.
        deserializers.firstOrNull { it !is FieldDeserializer && it.canDeserialize(clazz) }?.let {
            @Suppress("UNCHECKED_CAST")
            return it.deserialize(clazz, "", json) as T
        }
        val fields = serializedFields(clazz)
        val values = fields.map { readValue(it.genericType, it.getAnnotation(SerializedName::class.java), json) }
        return construct(clazz, fields, values)
    }

    /**
     * The value under one of the field's names, or null when none of them is present.
     */
    private fun readValue(type: Type, name: SerializedName, json: JSONObject): Any? {
        // E.g. name id with alternate video_id reads video_id from {"id": null, "video_id": "a"};
        // an explicit null counts as absent.
        val key = (listOf(name.name) + name.alternate).firstOrNull { json.has(it) && !json.isNull(it) } ?: return null
        return readValue(type, key, json)
    }

    fun readValue(type: Type, key: String, json: JSONObject): Any? {
        val deserializer = deserializers.firstOrNull { it.canDeserialize(type) }
        // Field deserializers read the key from the parent object; any other type needs a JSON
        // object there, and another kind of value reads as null.
        if (deserializer is FieldDeserializer) return deserializer.deserialize(type, key, json)
        val jsonObject = json.optJSONObject(key) ?: return null
        // A custom deserializer returning null falls back to reading the raw class field by field.
        return deserializer?.deserialize(type, key, jsonObject) ?: fromJsonObject(jsonObject, rawClass(type))
    }

    private fun <T> construct(clazz: Class<T>, fields: List<Field>, values: List<Any?>): T {
        val types = fields.map { it.type }
        @Suppress("UNCHECKED_CAST")
        val constructors = clazz.declaredConstructors as Array<Constructor<T>>
        // Kotlin's synthetic constructor for defaults takes the declared parameters, one Int
        // bitmask per 32 of them, then a DefaultConstructorMarker.
        val withDefaults = constructors.firstOrNull {
            it.parameterCount > types.size && it.parameterTypes.toList().subList(0, types.size) == types &&
                it.parameterTypes.last().name == DEFAULT_CONSTRUCTOR_MARKER
        }
        val plain = constructors.firstOrNull { it.parameterTypes.toList() == types }
        try {
            // Used only when some value is missing, so those parameters get their defaults.
            if (withDefaults != null && values.any { it == null }) {
                val masks = IntArray(withDefaults.parameterCount - types.size - 1)
                // E.g. three fields with values a, null, c need one mask with bit 1 set, so
                // masks[0] is 2.
                values.forEachIndexed { index, value -> if (value == null) masks[index / 32] = masks[index / 32] or (1 shl (index % 32)) }
                // Missing slots still need an argument, zero for primitives because reflection
                // can't pass null to them; the marker argument is null.
                val arguments = values.mapIndexed { index, value -> value ?: zeroOf(types[index]) } + masks.toList() + listOf(null)
                withDefaults.isAccessible = true
                return withDefaults.newInstance(*arguments.toTypedArray())
            }
            // The plain constructor must take exactly the field types, in field order.
            val constructor = plain ?: throw JSONException("No constructor of ${clazz.name} takes its serialized fields")
            constructor.isAccessible = true
            return constructor.newInstance(*values.mapIndexed { index, value -> value ?: zeroOf(types[index]) }.toTypedArray())
        } catch (e: ReflectiveOperationException) {
            // The cause unwraps an InvocationTargetException to the constructor's own exception.
            throw JSONException("Cannot build ${clazz.name}: ${e.cause ?: e}")
        }
    }

    private fun zeroOf(type: Class<*>): Any? = when (type) {
        Int::class.javaPrimitiveType -> 0
        Long::class.javaPrimitiveType -> 0L
        Double::class.javaPrimitiveType -> 0.0
        Float::class.javaPrimitiveType -> 0f
        Boolean::class.javaPrimitiveType -> false
        Short::class.javaPrimitiveType -> 0.toShort()
        Byte::class.javaPrimitiveType -> 0.toByte()
        Char::class.javaPrimitiveType -> 0.toChar()
        else -> null
    }

    companion object {
        private const val DEFAULT_CONSTRUCTOR_MARKER = "kotlin.jvm.internal.DefaultConstructorMarker"

        /**
         * Walks the class and its superclasses, so inherited fields join the sort by order;
         * marking them accessible lets reflection reach private fields.
         */
        fun serializedFields(clazz: Class<*>): List<Field> =
            generateSequence<Class<*>>(clazz) { it.superclass }
                .flatMap { it.declaredFields.asSequence() }
                .filter { it.isAnnotationPresent(SerializedName::class.java) && !Modifier.isStatic(it.modifiers) }
                .sortedBy { it.getAnnotation(SerializedName::class.java).order }
                .onEach { it.isAccessible = true }
                .toList()
    }
}
