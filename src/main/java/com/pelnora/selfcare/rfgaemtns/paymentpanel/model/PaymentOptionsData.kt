package com.pelnora.selfcare.rfgaemtns.paymentpanel.model

import com.google.gson.annotations.SerializedName

/**
 * Each property reads the key named in its SerializedName annotation; isdef is the only var, so it can be
 * reassigned after the object is built.
 */
data class PaymentOptionsData(
    @SerializedName("id")
    val id: Int,
    @SerializedName("name")
    val name: String,
    @SerializedName("code")
    val code: String,
    @SerializedName("order")
    val order: Int,
    @SerializedName("isdef")
    var isdef: Int,
    @SerializedName("balmsg")
    val balMsg: String,
    @SerializedName("allowance_balmsg")
    val allowanceBalMsg: String,
    @SerializedName("insufbalmsg")
    val insufBalMsg: String,
    @SerializedName("insufbalinfo")
    val insufBalInfo: String,
    @SerializedName("topup_confirm_msg")
    val topupConfirmMsg: String,
    @SerializedName("topup_shake_back_sec")
    val topupShakeBackSec: Int,
    @SerializedName("discmsg")
    val discMsg: String,
    @SerializedName("icon")
    val icon: String,
    @SerializedName("itype")
    val itype: Int,
    @SerializedName("paymsg")
    val paymsg: String
)
