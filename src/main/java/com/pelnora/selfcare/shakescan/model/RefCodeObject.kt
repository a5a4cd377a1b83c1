package com.pelnora.selfcare.shakescan.model

import com.google.gson.annotations.SerializedName

/** Answer of the referral-code check (isRefCodeValid): status "0" accepted with its reward code, "-1" refused with a message. */
data class RefCodeObject(
    @field:SerializedName("status_code")
    val status: String?,
    @field:SerializedName("status_desc")
    val message: String?,
    @field:SerializedName("reward")
    val reward: String?
)
