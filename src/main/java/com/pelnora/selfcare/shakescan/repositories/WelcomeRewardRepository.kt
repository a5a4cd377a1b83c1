/*
 * Wraps four backend calls, each building a fresh ApiClient for the given context and callback and
 * sending the caller's JSON string under a fixed endpoint name, together with the model class to
 * parse the reply into. The caller picks the request id, so one callback object can tell the
 * replies apart. The mystery-reward call also parses the payload to pick out one extra value for
 * the client.
 */
package com.pelnora.selfcare.shakescan.repositories

import android.content.Context
import app.network.ApiClient
import com.pelnora.selfcare.shakescan.model.DailyRewardObject
import com.pelnora.selfcare.shakescan.model.RefCodeObject
import com.pelnora.selfcare.shakescan.model.RewardObject
import base.BaseService
import org.json.JSONException
import org.json.JSONObject
import callback.ResponseCallback

class WelcomeRewardRepository : BaseService() {

    /**
     * JSONObject(payload) throws JSONException on a malformed string before any client call is
     * made; requestWelcomeReward in the view model catches it.
     */
    @Throws(JSONException::class)
    fun requestMysteryReward(
        context: Context, callback: ResponseCallback,
        requestID: Int, payload: String
    ) {
        val apiClient = ApiClient(context, callback)
        val payloadJson = JSONObject(payload);
        var segmentId = ""
        // Uses the segment id when present, otherwise the VIP registration flag
        if (payloadJson.has("segmentid")) {
            segmentId = payloadJson.optString("segmentid")
        } else {
            segmentId = payloadJson.optString("is_vipregistered")
        }
        apiClient.disableProgress()
        // Only this call sets a value on the client besides the full payload; optString yields an
        // empty string when the chosen key is absent.
        apiClient.setJsonPayload(segmentId)
        apiClient.sendRequest(
            requestID, "appvisitmysteryreward", payload,
            DailyRewardObject::class.java
        )
    }


    fun getRewards(context: Context, callback: ResponseCallback, requestID: Int, payload: String) {
        val apiClient = ApiClient(context, callback)
        apiClient.disableProgress()
        apiClient.sendRequest(
            requestID,
            "rewards",
            payload,
            RewardObject::class.java
        )
    }

    fun getTopupRewards(
        context: Context,
        callback: ResponseCallback,
        requestID: Int,
        payload: String
    ) {
        val apiClient = ApiClient(context, callback)
        apiClient.disableProgress()
        apiClient.sendRequest(
            requestID,
            "topuprewards",
            payload,
            RewardObject::class.java
        )
    }

    /**
     * Unlike the other three calls, this one leaves disableProgress uncalled.
     */
    fun validateRefCode(
        context: Context,
        callback: ResponseCallback,
        requestID: Int,
        payload: String
    ) {
        val apiClient = ApiClient(context, callback)
        apiClient.sendRequest(
            requestID,
            "isRefCodeValid",
            payload,
            RefCodeObject::class.java
        )
    }

}
