package com.pelnora.selfcare.rfgaemtns.paymentpanel.model

import k8.c_2

/**
 * Keys follow the same annotation mapping; respType, title and orderId are var, so they can be
 * reassigned after the object is built.
 */
data class MPTPaymentResponseObject(
    @c_2("status_code")
    val statusCode: String,
    @c_2("status_desc")
    val statusDesc: String,
    @c_2("resptype")
    var respType: String,
    @c_2("title")
    var title: String,
    @c_2("orderid")
    var orderId: String
)
