package com.pelnora.selfcare.model

import k8.c_2

/**
 * Every field except units has a default, so units must always be passed when building this.
 * Amounts and byte counts are kept as strings. autorenewal is nullable, so an absent value stays
 * distinct from false. Each _my text pairs with the field of the same base name, and type falls
 * back to 0.
 */
data class BalanceSectionModel(
    @c_2("minbal") var minbal: String? = null,
    @c_2("amount") var amount: String? = null,
    @c_2("IntialAmount") var IntialAmount: String? = null,
    @c_2("expiretime") var expiretime: String? = null,
    @c_2("packtype") var packtype: String? = null,
    @c_2("packtitle") var packtitle: String? = null,
    @c_2("packsubtype") var packsubtype: String? = null,
    @c_2("desc") var desc: String? = null,
    @c_2("sno") var sno: String? = null,
    @c_2("nextrenewaldate") var nextrenewaldate: String? = null,
    @c_2("packstatus") var packstatus: String? = null,
    @c_2("autorenewal") var autorenewal: Boolean? = null,
    @c_2("autorenewalid") var autorenewalid: String? = null,
    @c_2("cfmpopupmsg") var cfmpopupmsg: String? = null,
    @c_2("cfmpopupmsg_my") var cfmpopupmsgMy: String? = null,
    @c_2("btnmsg") var btnmsg: String? = null,
    @c_2("btnmsg_my") var btnmsgMy: String? = null,
    @c_2("units") var units: Long,
    @c_2("dispamount") var dispamount: String? = null,
    @c_2("measure") var measure: String? = null,
    @c_2("dispinitamt") var dispinitamt: String? = null,
    @c_2("initmeasure") var initmeasure: String? = null,
    @c_2("init_bytes") var initBytes: String? = null,
    @c_2("curr_bytes") var currBytes: String? = null,
    @c_2("title") var title: String? = null,
    @c_2("type") var type:Int=0
)
