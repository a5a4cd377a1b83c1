/*
 * Wraps one welcome popup. The popup field has no SerializedName, so Gson maps it from the JSON
 * key named popup.
 */
package com.pelnora.selfcare.shakescan.model

class WelcomeRewardObject {
    private var popup: WelcomeRewardData? = null

    override fun toString(): String {
        return "WelcomeRewardObject(popup=$popup)"
    }

    override fun hashCode(): Int {
        // Throws NullPointerException when popup was never set.
        return popup!!.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is WelcomeRewardObject) return false

        if (popup != other.popup) return false

        return true
    }

}
