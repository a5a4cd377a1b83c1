/*
 * The builders that events configure through these scopes. Each one collects fields into a JSON
 * object, and build serializes it into a Naboo or Pixel request; the Pixel builder also gathers
 * query parameters.
 */
package com.zendevia.datatracking.internal.request

import org.json.JSONObject

/**
 * The fields an event adds to one of its requests.
 */
interface NabooRequestScope {
    fun add(key: String, value: Any?)

    fun add(values: Map<String, Any>)
}

interface PixelRequestScope {
    fun add(key: String, value: Any?)

    fun add(values: Map<String, Any>)

    /**
     * A query parameter of the request's URL, besides the fields of its body.
     */
    fun putParameter(key: String, value: String)
}

internal class NabooRequestBuilder(private val endpoint: String) : NabooRequestScope {
    val attributes = JSONObject()

    override fun add(key: String, value: Any?) {
        // A null value is stored as JSONObject.NULL, so the key stays in the body as null instead
        // of being removed.
        attributes.put(key, value ?: JSONObject.NULL)
    }

    override fun add(values: Map<String, Any>): Unit = values.forEach(::add)

    fun build(): Request = Request.Naboo(endpoint, attributes.toString())
}

internal class PixelRequestBuilder(private val eventName: String) : PixelRequestScope {
    private val attributes = JSONObject()
    /**
     * LinkedHashMap keeps the parameters in insertion order. A repeated key keeps its first
     * position but takes the latest value.
     */
    private val parameters = LinkedHashMap<String, String>()

    fun put(key: String, value: Any?) {
        attributes.put(key, value ?: JSONObject.NULL)
    }

    override fun add(key: String, value: Any?) = put(key, value)

    override fun add(values: Map<String, Any>) = values.forEach(::put)

    override fun putParameter(key: String, value: String) {
        parameters[key] = value
    }

    fun build(): Request = Request.Pixel(eventName, attributes.toString(), parameters)
}
