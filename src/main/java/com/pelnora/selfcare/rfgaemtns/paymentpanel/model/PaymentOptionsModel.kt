package com.pelnora.selfcare.rfgaemtns.paymentpanel.model

import java.util.ArrayList

import k8.c_2

/**
 * Options is a mutable ArrayList of PaymentOptionsData entries, mapped from the "options" key.
 */
data class PaymentOptionsModel(
    @c_2("status_code")
    val statusCode: String,
    @c_2("status_desc")
    val statusDesc: String,
    @c_2("header")
    var header: String,
    @c_2("options")
    var options: ArrayList<PaymentOptionsData>
)
