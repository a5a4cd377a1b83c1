package com.pelnora.selfcare.rfgaemtns.paymentpanel.model

import k8.c_2

/**
 * The string in each c_2 annotation is the key this property maps to; renaming the property keeps
 * that mapping intact.
 */
data class CheckEligibilityObject(
    @c_2("status_code")
    val statusCode: String,
    @c_2("status_desc")
    val statusDesc: String,
    @c_2("orderid")
    var orderID: String
)
