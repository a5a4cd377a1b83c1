/*
 * Maps status_code, status_desc, resptype and otptransid onto properties; respType and otpTransId
 * are vars, so they can be reassigned after building.
 */
package com.pelnora.selfcare.rfgaemtns.paymentpanel.model

import com.google.gson.annotations.SerializedName

data class ValidateMpinResponseObject(
    @SerializedName("status_code")
    val statusCode: String,
    @SerializedName("status_desc")
    val statusDesc: String,
    @SerializedName("resptype")
    var respType: String,
    @SerializedName("otptransid")
    var otpTransId: String
)
