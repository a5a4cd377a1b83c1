/*
 * Maps the status_code, status_desc, resptype, title and orderid keys onto properties; only the
 * last three are vars and can be reassigned.
 */
package com.pelnora.selfcare.rfgaemtns.paymentpanel.model

import com.google.gson.annotations.SerializedName

data class MPTPaymentResponseObject(
    @SerializedName("status_code")
    val statusCode: String,
    @SerializedName("status_desc")
    val statusDesc: String,
    @SerializedName("resptype")
    var respType: String,
    @SerializedName("title")
    var title: String,
    @SerializedName("orderid")
    var orderId: String
)
