/*
 * Holds welcome-popup content with a referral-code prompt, which Gson fills into private nullable
 * fields. No field has an accessor, so outside code reaches the values only through toString and
 * equals.
 */
package com.pelnora.selfcare.shakescan.model

import com.google.gson.annotations.SerializedName

class WelcomeRewardData {
    @field:SerializedName("name")
    private var name: String? = null

    @field:SerializedName("desc")
    private var desc: String? = null

    @field:SerializedName("refcode_prompt")
    private var refCodePrompt: String? = null

    @field:SerializedName("button_text")
    private var buttonText: String? = null

    @field:SerializedName("refcode")
    private var refCode: String? = null

    @field:SerializedName("id")
    private var id: String? = null

    override fun toString(): String {
        return "WelcomeRewardData(name=$name, desc=$desc, refCodePrompt=$refCodePrompt, buttonText=$buttonText, refCode=$refCode, id=$id)"
    }

    override fun hashCode(): Int {
        // hashCode needs all six fields set, because each !! throws NullPointerException on a null
        // field, for example when the JSON lacks refcode.
        var result = name!!.hashCode()
        result = 31 * result + desc!!.hashCode()
        result = 31 * result + refCodePrompt!!.hashCode()
        result = 31 * result + buttonText!!.hashCode()
        result = 31 * result + refCode!!.hashCode()
        result = 31 * result + id!!.hashCode()
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is WelcomeRewardData) return false

        // These comparisons use Kotlin's null-safe !=, so two null fields count as equal and
        // equals never throws, unlike hashCode.
        if (name != other.name) return false
        if (desc != other.desc) return false
        if (refCodePrompt != other.refCodePrompt) return false
        if (buttonText != other.buttonText) return false
        if (refCode != other.refCode) return false
        if (id != other.id) return false

        return true
    }
}
