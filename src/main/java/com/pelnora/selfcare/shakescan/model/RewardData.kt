/*
 * Holds reward details for a reward response. Only linkUrl is a var, so it can be rewritten after
 * parsing.
 */
package com.pelnora.selfcare.shakescan.model

import com.google.gson.annotations.SerializedName

data class RewardData(
    @field:SerializedName("name")
    val name : String,
    @field:SerializedName("hint")
    val hint : String,
    @field:SerializedName("linkurl")
    var linkUrl : String,
    @field:SerializedName("linktext")
    val linkText : String
)
