/*
 * Drives the shake-scan reward calls: each request method stores the context, builds a JSON body
 * with language and the "ODP" channel, and hands it to WelcomeRewardRepository with itself as
 * callback and a fixed request id. Replies come back through onResponse or onError, which use that
 * id to choose both the cast and the LiveData to update. Failed mystery, reward and top-up calls
 * still push a placeholder object made from error texts, so their observers get a value either
 * way, while errorLiveData receives every error.
 */
package com.pelnora.selfcare.shakescan.viewmodel

import android.app.Application
import android.content.Context
import androidx.lifecycle.MutableLiveData
import app.core.AppStringsManager
import com.pelnora.selfcare.Pelnora
import com.pelnora.selfcare.R
import com.pelnora.selfcare.shakescan.model.DailyRewardObject
import com.pelnora.selfcare.shakescan.model.RefCodeObject
import com.pelnora.selfcare.shakescan.model.RewardData
import com.pelnora.selfcare.shakescan.model.RewardObject
import com.pelnora.selfcare.shakescan.model.WelcomeRewardObject
import com.pelnora.selfcare.shakescan.repositories.WelcomeRewardRepository
import com.pelnora.selfcare.utils.AppLogger
import com.pelnora.selfcare.utils.AppUtils
import viewmodel.BaseViewModel
import v4.ApiError
import org.json.JSONObject

class WelcomeRewardViewModel(application: Application) : BaseViewModel(application) {

    /**
     * Each request method sets this before its repository call; onError reads it to load error
     * texts, so it must be assigned before any reply arrives.
     */
    private lateinit var appContext: Context
    private var repository = WelcomeRewardRepository()
    private val welcomeRewardLiveData = MutableLiveData<WelcomeRewardObject>()
    private val rewardLiveData = MutableLiveData<RewardObject>()
    private val refCodeLiveData = MutableLiveData<RefCodeObject>()
    private val dailyRewardLiveData = MutableLiveData<DailyRewardObject>()
    private val topupRewardLiveData = MutableLiveData<RewardObject>()
    private val errorLiveData = MutableLiveData<ApiError>()
    private val validationLiveData = MutableLiveData<Any>()

    /**
     * Each id links one request method to one branch in onResponse and onError; the ids must stay
     * distinct, or a reply is cast to the wrong model.
     */
    private val welcomeRequestId = 1;
    private val rewardRequestId = 2;
    private val refCodeRequestId = 3;
    private val mysteryRequestId = 4
    private val topupRequestId = 5;

    fun getErrorLiveData(): MutableLiveData<ApiError> {
        return errorLiveData
    }


    fun getDailyRewardLiveData(): MutableLiveData<DailyRewardObject> {
        return dailyRewardLiveData
    }

    fun getRefCodeRequestId(): Int {
        return refCodeRequestId
    }

    fun getRefCodeLiveData(): MutableLiveData<RefCodeObject> {
        return refCodeLiveData
    }

    fun getRewardLiveData(): MutableLiveData<RewardObject> {
        return rewardLiveData
    }

    fun getTopupRewardLiveData(): MutableLiveData<RewardObject> {
        return topupRewardLiveData
    }

    /**
     * The response is cast to the class the matching repository call was given, e.g. id 4 to
     * DailyRewardObject; ids outside 1 to 5 are ignored.
     */
    override fun onResponse(reqID: Int, response: Any?, isFromCache: Boolean, extras: Any?) {
        AppLogger.logInfo("onSuccess", "aRequestId::${reqID}")
        if (reqID == welcomeRequestId) {
            val welcomeRewardObject = response as WelcomeRewardObject
            welcomeRewardLiveData.value = welcomeRewardObject
        } else if (reqID == mysteryRequestId) {
            val mysteryRewardObject = response as DailyRewardObject
            dailyRewardLiveData.value = mysteryRewardObject
        } else if (reqID == rewardRequestId) {
            val rewardObject = response as RewardObject
            rewardLiveData.value = rewardObject
        } else if (reqID == refCodeRequestId) {
            val refCodeObject = response as RefCodeObject
            refCodeLiveData.value = refCodeObject
        } else if (reqID == topupRequestId) {
            val topupRewardObject = response as RewardObject
            topupRewardLiveData.value = topupRewardObject
        }

    }

    override fun onError(apiError: ApiError) {
        errorLiveData.value = apiError
        val requestid = apiError.getRequestId()
        // Failed reward requests are answered with placeholder objects carrying the error texts
        if (requestid == mysteryRequestId) {
            // The title text goes in the second argument and the description in the seventh, with
            // "10" and "0" fixed, and the object is pushed like a normal reply.
            val dailyRewardData = DailyRewardObject(
                "10", AppStringsManager.getInstance().getStringOrResource(appContext,"ueraycoy",R.string.ODP_ERROR_TITLE), "",
                "", "", "0", AppStringsManager.getInstance().getStringOrResource(appContext,"uhoh",R.string.ODP_ERROR_DESC), "", ""
            )
            dailyRewardLiveData.value = dailyRewardData
        }else if (requestid == rewardRequestId) {
            // The title and description appear both at top level and inside RewardData; the top-up
            // branch builds the same shape for topupRewardLiveData.
            val rewardData = RewardObject("10",
                AppStringsManager.getInstance().getStringOrResource(appContext,"ueraycoy",R.string.ODP_ERROR_TITLE), RewardData(
            AppStringsManager.getInstance().getStringOrResource(appContext,"uhoh",R.string.ODP_ERROR_DESC),
            AppStringsManager.getInstance().getStringOrResource(appContext,"ueraycoy",R.string.ODP_ERROR_TITLE),"",""),"",
                AppStringsManager.getInstance().getStringOrResource(appContext,"uhoh",R.string.ODP_ERROR_DESC),"","")
            rewardLiveData.value = rewardData
        }else if (requestid == topupRequestId) {
            val rewardData = RewardObject("10",
                AppStringsManager.getInstance().getStringOrResource(appContext,"ueraycoy",R.string.ODP_ERROR_TITLE), RewardData(
                    AppStringsManager.getInstance().getStringOrResource(appContext,"uhoh",R.string.ODP_ERROR_DESC),
                    AppStringsManager.getInstance().getStringOrResource(appContext,"ueraycoy",R.string.ODP_ERROR_TITLE),"",""),"",
                AppStringsManager.getInstance().getStringOrResource(appContext,"uhoh",R.string.ODP_ERROR_DESC),"","")
            topupRewardLiveData.value = rewardData
        } else if (requestid == refCodeRequestId || requestid == -2000
            || requestid == -1000
        ) {
            errorLiveData.value = apiError
        }
    }

    /**
     * Sends mysteryRequestId, not welcomeRequestId, so the reply lands in dailyRewardLiveData.
     */
    fun requestWelcomeReward(
        context: Pelnora, requestType: String, segmentId: String,
        transactionID: String
    ) {
        try {
            appContext = context
            val jsonObject = JSONObject()
            jsonObject.put("lang", context.language)
            jsonObject.put("channel", "ODP")
            jsonObject.put("reqtype", requestType)
            // Example: requestType "Check" (case ignored) with segmentId "S1" sends segmentid
            // "S1"; any other type, say "claim" with "true", sends is_vipregistered "true" plus
            // transid, and the repository passes on whichever key is present.
            if (requestType.equals("check", true)) {
                jsonObject.put("segmentid", segmentId)
            } else {
                jsonObject.put("is_vipregistered", segmentId)
                jsonObject.put("transid", transactionID)
            }
            repository.requestMysteryReward(
                context, this,
                mysteryRequestId, jsonObject.toString()
            )
        } catch (e: Exception) {
            AppLogger.logException(e)
        }
    }

    fun requestReward(context: Context, rewardID: String, code: String) {
        appContext = context
        val jsonObject = JSONObject()
        // Language comes from AppUtils here, whereas requestWelcomeReward reads it from the
        // Pelnora context.
        jsonObject.put("lang", AppUtils.getLanguageCode(context))
        jsonObject.put("code", code)
        jsonObject.put("channel", "ODP")
        jsonObject.put("id", rewardID)
        repository.getRewards(context, this, rewardRequestId, jsonObject.toString())
    }

    fun requestTopupReward(context: Context, transID: String) {
        appContext = context
        val jsonObject = JSONObject()
        jsonObject.put("lang", AppUtils.getLanguageCode(context))
        jsonObject.put("channel", "ODP")
        jsonObject.put("transid", transID)
        // Shares RewardObject with requestReward; only the request id keeps the two results on
        // separate LiveData.
        repository.getTopupRewards(context, this, topupRequestId, jsonObject.toString())
    }

    fun requestRefCodeValidation(context: Context, code: String) {
        val jsonObject = JSONObject()
        appContext = context
        jsonObject.put("lang", AppUtils.getLanguageCode(context))
        jsonObject.put("channel", "ODP")
        jsonObject.put("code", code)
        // On failure only errorLiveData changes; observers can match its request id against
        // getRefCodeRequestId.
        repository.validateRefCode(context, this, refCodeRequestId, jsonObject.toString())
    }
}
