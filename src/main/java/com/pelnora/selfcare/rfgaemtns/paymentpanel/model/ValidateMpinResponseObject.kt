package com.pelnora.selfcare.rfgaemtns.paymentpanel.model

import k8.c_2

/**
 * Only respType and otpTransId are var; the status fields are fixed once the object is built.
 */
data class ValidateMpinResponseObject(
    @c_2("status_code")
    val statusCode: String,
    @c_2("status_desc")
    val statusDesc: String,
    @c_2("resptype")
    var respType: String,
    @c_2("otptransid")
    var otpTransId: String
)
