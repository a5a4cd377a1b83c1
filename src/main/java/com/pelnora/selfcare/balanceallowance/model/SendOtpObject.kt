/*
 * Gson-mapped response that holds status_code, status_desc and transid as String properties.
 */
package com.pelnora.selfcare.balanceallowance.model

import com.google.gson.annotations.SerializedName

data class SendOtpObject(
    @SerializedName("status_code")
    val statusCode: String,

    @SerializedName("status_desc")
    val statusDesc: String,

    @SerializedName("transid")
    val transID: String
)
