/*
 * Holds a daily-reward response that Gson maps to and from JSON, with each field bound to a
 * snake_case or lowercase key. It is a plain class rather than a data class, so toString, hashCode
 * and equals are written out by hand over the same nine fields, private ones included.
 */
package com.pelnora.selfcare.shakescan.model

import com.google.gson.annotations.SerializedName

/**
 * statusDesc, imgOpen and imgClose are private with no getters, so outside code sees them only
 * through toString and equality.
 */
class DailyRewardObject(@field:SerializedName("status_code") val statusCode: String,
                        @field:SerializedName("status_desc") private val statusDesc: String,
                        @field:SerializedName("message") val message: String,
                        @field:SerializedName("promodesc") val promoDesc: String,
                        @field:SerializedName("transid") val transId: String,
                        @field:SerializedName("isrewardcollected") val isrewardcollected: String,
                        @field:SerializedName("reward") val reward: String,
                        @field:SerializedName("img_open") private val imgOpen: String,
                        @field:SerializedName("img_close") private val imgClose: String) {

    override fun toString(): String {
        return "DailyRewardObject(statusCode=$statusCode, statusDesc=$statusDesc, message=$message, promoDesc=$promoDesc, transId=$transId, isrewardcollected=$isrewardcollected, reward=$reward, imgOpen=$imgOpen, imgClose=$imgClose)"
    }

    override fun hashCode(): Int {
        // Folds the nine hashes in the same order equals compares them, with result = 31 * result
        // + next; for example, hashes 1 then 2 give 31 * 1 + 2 = 33.
        var result = statusCode.hashCode()
        result = 31 * result + statusDesc.hashCode()
        result = 31 * result + message.hashCode()
        result = 31 * result + promoDesc.hashCode()
        result = 31 * result + transId.hashCode()
        result = 31 * result + isrewardcollected.hashCode()
        result = 31 * result + reward.hashCode()
        result = 31 * result + imgOpen.hashCode()
        result = 31 * result + imgClose.hashCode()
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The class is not open, so only exact DailyRewardObject instances pass this check.
        if (other !is DailyRewardObject) return false

        if (statusCode != other.statusCode) return false
        if (statusDesc != other.statusDesc) return false
        if (message != other.message) return false
        if (promoDesc != other.promoDesc) return false
        if (transId != other.transId) return false
        if (isrewardcollected != other.isrewardcollected) return false
        if (reward != other.reward) return false
        if (imgOpen != other.imgOpen) return false
        if (imgClose != other.imgClose) return false

        return true
    }
}
