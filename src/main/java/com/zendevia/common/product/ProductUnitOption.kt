/*
 * Describes one named option value of a product unit, tagged as a colour or as any other kind.
 */
package com.zendevia.common.product

import com.zendevia.json.SerializedName
import java.io.Serializable

data class ProductUnitOption(

	@SerializedName("name", order = 0)
	val name: String,

	@SerializedName("value", order = 1)
	val value: String,

	@SerializedName("category", order = 2)
	val category: CATEGORY

) : Serializable {

	fun isColor(): Boolean {
		return category == CATEGORY.COLOR
	}

	enum class CATEGORY {
		COLOR,
		OTHER;

		companion object {
			/**
			 * Matching is exact and case-sensitive: "COLOR" gives COLOR, while null, "color" or
			 * any other text gives OTHER.
			 */
			fun from(s: String?): CATEGORY {
				return if(s == "COLOR")
					COLOR
				else
					OTHER
			}
		}
	}

	companion object {
		const val serialVersionUID: Long = 1L
	}
}
