package com.pelnora.selfcare.rfgaemtns.paymentpanel.model

import com.google.gson.annotations.SerializedName

/**
 * The string in each SerializedName annotation is the key this property maps to; renaming the property keeps
 * that mapping intact.
 */
data class CheckEligibilityObject(
    @SerializedName("status_code")
    val statusCode: String,
    @SerializedName("status_desc")
    val statusDesc: String,
    @SerializedName("orderid")
    var orderID: String
)
