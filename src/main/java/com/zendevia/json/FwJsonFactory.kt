/*
 * Assembles an FwJson from a JsonSerializer, then scalar and list deserializers for strings, ints,
 * longs, doubles and booleans, then the generic list and enum deserializers, and last any
 * caller-supplied ones. Each call creates new instances of all of these, so two FwJson objects
 * never share a deserializer created here.
 */
package com.zendevia.json

import com.zendevia.json.internal.BooleanDeserializer
import com.zendevia.json.internal.BooleanListDeserializer
import com.zendevia.json.internal.DoubleDeserializer
import com.zendevia.json.internal.DoubleListDeserializer
import com.zendevia.json.internal.EnumDeserializer
import com.zendevia.json.internal.FwJsonImpl
import com.zendevia.json.internal.GenericListDeserializer
import com.zendevia.json.internal.IntDeserializer
import com.zendevia.json.internal.IntListDeserializer
import com.zendevia.json.internal.JsonSerializer
import com.zendevia.json.internal.LongDeserializer
import com.zendevia.json.internal.LongListDeserializer
import com.zendevia.json.internal.StringDeserializer
import com.zendevia.json.internal.StringListDeserializer

object FwJsonFactory {

    /**
     * customDeserializers may be empty, in which case only the built-in set is registered.
     * Otherwise each one goes through addDeserializer in argument order, after every built-in.
     */
    fun create(vararg customDeserializers: Deserializer): FwJson {
        val fwJson = FwJsonImpl(jsonSerializer())
        fwJson.addDeserializer(stringDeserializer())
        fwJson.addDeserializer(stringListDeserializer())
        fwJson.addDeserializer(intDeserializer())
        fwJson.addDeserializer(intListDeserializer())
        fwJson.addDeserializer(longDeserializer())
        fwJson.addDeserializer(longListDeserializer())
        fwJson.addDeserializer(doubleDeserializer())
        fwJson.addDeserializer(doubleListDeserializer())
        fwJson.addDeserializer(booleanDeserializer())
        fwJson.addDeserializer(booleanListDeserializer())
        // Unlike the scalar deserializers, these two first receive the FwJson still under
        // construction, so they hold the same instance that is returned. They are then appended
        // straight to its deserializers list instead of going through addDeserializer.
        genericListDeserializer().apply {
            setFwJson(fwJson)
            fwJson.deserializers.add(this)
        }
        enumDeserializer().apply {
            setFwJson(fwJson)
            fwJson.deserializers.add(this)
        }
        customDeserializers.forEach { customDeserializer ->
            fwJson.addDeserializer(customDeserializer)
        }
        return fwJson
    }

    /**
     * Each helper returns a new object on every call.
     */
    private fun stringDeserializer(): Deserializer = StringDeserializer()
    private fun stringListDeserializer(): Deserializer = StringListDeserializer()
    private fun jsonSerializer() = JsonSerializer()
    private fun intDeserializer(): Deserializer = IntDeserializer()
    private fun intListDeserializer(): Deserializer = IntListDeserializer()
    private fun longDeserializer(): Deserializer = LongDeserializer()
    private fun longListDeserializer(): Deserializer = LongListDeserializer()
    private fun doubleDeserializer(): Deserializer = DoubleDeserializer()
    private fun doubleListDeserializer(): Deserializer = DoubleListDeserializer()
    private fun booleanDeserializer(): Deserializer = BooleanDeserializer()
    private fun booleanListDeserializer(): Deserializer = BooleanListDeserializer()
    private fun genericListDeserializer(): Deserializer = GenericListDeserializer()
    private fun enumDeserializer(): Deserializer = EnumDeserializer()
}
