/*
 * Pairs an amount with a currency code; the annotations give each field's serialized name and
 * order, and the class is Java-serializable.
 */
package com.zendevia.common.product

import com.zendevia.json.SerializedName
import java.io.Serializable

data class Money(
    @SerializedName(order = 0, name = "amount")
    val amount: Double,
    @SerializedName(order = 1, name = "currencyCode")
    val currencyCode: CurrencyCode
) : Serializable {
    companion object {
        const val serialVersionUID: Long = 1
    }
}
