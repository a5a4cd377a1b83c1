/*
 * Maps the status fields, a header and the options key, whose entries each become a
 * PaymentOptionsData; header and options are vars and can be replaced.
 */
package com.pelnora.selfcare.rfgaemtns.paymentpanel.model

import java.util.ArrayList

import com.google.gson.annotations.SerializedName

data class PaymentOptionsModel(
    @SerializedName("status_code")
    val statusCode: String,
    @SerializedName("status_desc")
    val statusDesc: String,
    @SerializedName("header")
    var header: String,
    @SerializedName("options")
    var options: ArrayList<PaymentOptionsData>
)
