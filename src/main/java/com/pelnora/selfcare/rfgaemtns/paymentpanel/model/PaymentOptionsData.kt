package com.pelnora.selfcare.rfgaemtns.paymentpanel.model

import k8.c_2

/**
 * Each property reads the key named in its c_2 annotation; isdef is the only var, so it can be
 * reassigned after the object is built.
 */
data class PaymentOptionsData(
    @c_2("id")
    val id: Int,
    @c_2("name")
    val name: String,
    @c_2("code")
    val code: String,
    @c_2("order")
    val order: Int,
    @c_2("isdef")
    var isdef: Int,
    @c_2("balmsg")
    val balMsg: String,
    @c_2("allowance_balmsg")
    val allowanceBalMsg: String,
    @c_2("insufbalmsg")
    val insufBalMsg: String,
    @c_2("insufbalinfo")
    val insufBalInfo: String,
    @c_2("topup_confirm_msg")
    val topupConfirmMsg: String,
    @c_2("topup_shake_back_sec")
    val topupShakeBackSec: Int,
    @c_2("discmsg")
    val discMsg: String,
    @c_2("icon")
    val icon: String,
    @c_2("itype")
    val itype: Int,
    @c_2("paymsg")
    val paymsg: String
)
