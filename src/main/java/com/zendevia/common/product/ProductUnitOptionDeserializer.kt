/*
 * Builds ProductUnitOption objects from a JSONObject by hand, reading name, value and category
 * with optString so that absent keys do not throw.
 */
package com.zendevia.common.product

import com.zendevia.json.Deserializer
import com.zendevia.json.FwJson
import java.lang.reflect.Type
import org.json.JSONObject

// Deserializes a ProductUnitOption; a category of "COLOR" maps to CATEGORY.COLOR, anything else to OTHER.
internal object ProductUnitOptionDeserializer : Deserializer {
	override fun deserialize(type: Type, name: String, jsonObject: JSONObject): ProductUnitOption? {
		val optionName = jsonObject.optString("name")
		val optionValue = jsonObject.optString("value")
		val categoryStr = jsonObject.optString("category")

		return ProductUnitOption(optionName, optionValue, ProductUnitOption.CATEGORY.from(categoryStr))
	}

	/**
	 * Accepts only the exact ProductUnitOption class.
	 */
	override fun canDeserialize(type: Type): Boolean {
		return type == ProductUnitOption::class.java
	}

	/**
	 * Left empty because this deserializer never uses the FwJson instance.
	 */
	override fun setFwJson(fwJson: FwJson) {}
}
