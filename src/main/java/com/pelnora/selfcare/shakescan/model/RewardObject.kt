/*
 * Holds a top-level reward response mapped by Gson. Only statusCode and statusDesc are non-null.
 * The reward and the promo, error, button and url texts may be absent, so callers must null-check
 * them.
 */
package com.pelnora.selfcare.shakescan.model

import com.google.gson.annotations.SerializedName

data class RewardObject(
    @field:SerializedName("status_code")
    val statusCode : String,
    @field:SerializedName("status_desc")
    val statusDesc : String,
    @field:SerializedName("reward")
    var reward : RewardData?,
    @field:SerializedName("promo_text")
    val promoText : String?,
    @field:SerializedName("error_title")
    val errorTitle : String?,
    @field:SerializedName("button_text")
    val buttonText : String?,
    @field:SerializedName("url")
    val url : String?
)
