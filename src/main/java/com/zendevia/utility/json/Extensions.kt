/*
 * Makes a JSONArray usable in for loops; an element that is not a JSONObject throws
 * ClassCastException.
 */
package com.zendevia.utility.json

import org.json.JSONArray
import org.json.JSONObject

operator fun JSONArray.iterator(): Iterator<JSONObject> = (0 until length()).asSequence().map { get(it) as JSONObject }.iterator()

const val NULL = "null"
