/*
 * Holds one balance or pack entry as Gson maps it from JSON, with each property bound to its JSON
 * key through @SerializedName, so renaming a property leaves parsing unchanged.
 */
package com.pelnora.selfcare.model

import com.google.gson.annotations.SerializedName

/**
 * Because units has no default, the class has no no-argument constructor, so Kotlin callers must
 * pass units, and Gson builds instances without running the constructor; keys absent from the JSON
 * then leave references null and numbers zero, not the declared defaults. Amounts, dates and byte
 * counts stay strings, so callers parse them.
 */
data class BalanceSectionModel(
    @SerializedName("minbal") var minbal: String? = null,
    @SerializedName("amount") var amount: String? = null,
    @SerializedName("IntialAmount") var IntialAmount: String? = null,
    @SerializedName("expiretime") var expiretime: String? = null,
    @SerializedName("packtype") var packtype: String? = null,
    @SerializedName("packtitle") var packtitle: String? = null,
    @SerializedName("packsubtype") var packsubtype: String? = null,
    @SerializedName("desc") var desc: String? = null,
    @SerializedName("sno") var sno: String? = null,
    @SerializedName("nextrenewaldate") var nextrenewaldate: String? = null,
    @SerializedName("packstatus") var packstatus: String? = null,
    @SerializedName("autorenewal") var autorenewal: Boolean? = null,
    @SerializedName("autorenewalid") var autorenewalid: String? = null,
    @SerializedName("cfmpopupmsg") var cfmpopupmsg: String? = null,
    @SerializedName("cfmpopupmsg_my") var cfmpopupmsgMy: String? = null,
    @SerializedName("btnmsg") var btnmsg: String? = null,
    @SerializedName("btnmsg_my") var btnmsgMy: String? = null,
    @SerializedName("units") var units: Long,
    @SerializedName("dispamount") var dispamount: String? = null,
    @SerializedName("measure") var measure: String? = null,
    @SerializedName("dispinitamt") var dispinitamt: String? = null,
    @SerializedName("initmeasure") var initmeasure: String? = null,
    @SerializedName("init_bytes") var initBytes: String? = null,
    @SerializedName("curr_bytes") var currBytes: String? = null,
    @SerializedName("title") var title: String? = null,
    @SerializedName("type") var type:Int=0
)
