/*
 * Plays a one-shot reward animation, requests a daily reward from WelcomeRewardViewModel, and
 * shows the result only after both the animation has finished and the response has arrived. The
 * videoEnded and rewardReceived flags record those two events, which can happen in either order,
 * and updateRewardUi is called after each so the card renders on whichever comes second. A
 * collected-status of "0" triggers a second "activate" request carrying the transaction id, and
 * the activated flag stops that follow-up response from being rendered again. If the arguments
 * mark the screen as an alert, no video plays and no request is made: the passed title and message
 * are shown instead.
 */
package com.pelnora.selfcare.rfgaemtns.dailyrewards

import androidx.core.text.HtmlCompat
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.viewModels
import app.core.AnalyticsEvents
import app.core.AppDomains
import app.core.AppStringsManager
import app.databinding.HomeCardBindingBase
import com.pelnora.selfcare.Pelnora
import com.pelnora.selfcare.R
import com.pelnora.selfcare.controls.LoadingDialog
import com.pelnora.selfcare.custom_video_player.CustomVideoPlayer
import com.pelnora.selfcare.rfgaemtns.Parent
import com.pelnora.selfcare.shakescan.model.DailyRewardObject
import com.pelnora.selfcare.shakescan.viewmodel.WelcomeRewardViewModel
import com.pelnora.selfcare.utils.AppLogger
import androidx.core.content.res.ResourcesCompat
import v4.ApiError

class DailyRewardsVideoFragment : Parent() {
    private lateinit var reqType:String
    private lateinit var segmentId:String
    /**
     * Set in the playback listener's onCompleted; one half of the gate in updateRewardUi.
     */
    private var videoEnded = false
    /**
     * Set when a reward response is accepted; the other half of the gate in updateRewardUi.
     */
    private var rewardReceived = false
    /**
     * Checked only when the video completes, to choose the error state over showing the loading
     * dialog.
     */
    private var requestFailed = false
    private lateinit var rewardObj:DailyRewardObject
    private var dialog:LoadingDialog? = null
    /**
     * Becomes true once the "activate" request is sent; after that, reward responses are ignored
     * and no second activation is made.
     */
    private var activated = false
    private lateinit var mBinding: HomeCardBindingBase

    private val viewModel by viewModels<WelcomeRewardViewModel>()


    /**
     * Dismissal failures are logged rather than thrown, so callers on error paths can dismiss
     * without their own guard.
     */
    private fun dismissDialog() {
        try {
            dialog?.dismiss()
        } catch (e: Exception) {
            AppLogger.logException(e)
        }

    }

    private fun observeViewModel() {
        // Observers are bound to the view lifecycle, so callbacks stop when the view is destroyed
        // even if the fragment remains.
        viewModel.getDailyRewardLiveData().observe(viewLifecycleOwner, this::onRewardLoaded)
        viewModel.getErrorLiveData().observe(viewLifecycleOwner, this::onRequestResult)

    }

    private fun onRewardLoaded(reward: DailyRewardObject) {
        // After activation, the response to the "activate" request would arrive here too; it is
        // dropped so the first reward object and its UI stay in place.
        if (!activated) {
            rewardObj = reward
            rewardReceived = true
            updateRewardUi()

        }
    }

    /**
     * Any error code sets requestFailed and dismisses the dialog; only -2000 and -1000 also show a
     * message, and only -1000 re-initialises the screen and stops the video.
     */
    private fun onRequestResult(error: ApiError) {
        requestFailed = true
        when (error.code) {
            -2000 -> mActivity.showSnackbarResource(R.string.timeout_error)
            -1000 -> try {
                mActivity.showSnackbarResource(R.string.gen_err)
                mActivity.initScreen()
                if (mBinding.videoPlayer.isPlaying()) {
                    mBinding.videoPlayer.stop()
                }
            } catch (e: Exception) {
                AppLogger.logException(e)
            }
        }
        dismissDialog()
    }

    private fun onActionClick(view: View) {
        try {
            // A tag of 1, set on the header by the alert, error and reward states, sends the user
            // home; any other tag opens the inbox.
            if (view.getTag() != null && view.getTag() == 1) {
                mActivity.goHome()
            } else {
                mActivity.openInbox()
            }
            mActivity.onLocaleChecked(true)
        } catch (e: Exception) {
            AppLogger.logException(e)
        }
    }

    override
    /**
     * Stops playback and navigates home itself before returning false.
     */
    fun isBlocked(): Boolean {
        try {
            if (mBinding.videoPlayer.isPlaying()) {
                mBinding.videoPlayer.stop()
            }
        } catch (e: Exception) {
            AppLogger.logException(e)
        }
        mActivity.goHome()
        mActivity.onLocaleChecked(true)
        return false
    }

    override fun onAttach(context:Context) {
        super.onAttach(context)
        // The host activity must implement Parent.ResultListener, or this cast throws
        // ClassCastException.
        listener = context as Parent.ResultListener
    }

    override fun onCreateView(inflater:LayoutInflater, container:ViewGroup?, savedInstanceState:Bundle?):View {
        mBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_daily_rewards_video, container, false)
        return mBinding.root
    }

    override fun onViewCreated(view:View, savedInstanceState:Bundle?) {
        super.onViewCreated(view,savedInstanceState)
        AnalyticsEvents.getInstance().sendPageview(mActivity, "dailyreward")
        mActivity.onConnectionChecked(false)
        mActivity.onLocaleChecked(false)
        observeViewModel()
        // Arguments are required: without a bundle the !! throws, so the fragment should be
        // created through newInstance.
        val isAlert = getArguments()?.getBoolean("iserror", false)!!
        if (isAlert) {
            mBinding.footerLabel.setText(getArguments()?.getString("title"))
            mBinding.amountLabel.setText(getArguments()?.getString("message"))
            mBinding.amountLabel.setPadding(0, mActivity.getResources()
                .getDimensionPixelOffset(R.dimen.space_extra_large), 0, 0)
            mBinding.headerTitle.setText(AppStringsManager.getInstance().getStringOrResource(mActivity,
                "gbth", R.string.gbth))
            mBinding.headerTitle.setTag(1)
            mBinding.bannerIcon.setVisibility(View.INVISIBLE)
            mBinding.priceLabel.setVisibility(View.INVISIBLE)
            mBinding.subtitle.setVisibility(View.INVISIBLE)
            mBinding.bannerLayout.setVisibility(View.VISIBLE)
        } else {

            // Plays the bundled asset once, automatically, without controls, looping or a pause
            // icon; the overlay gets a transparent background.
            val player = mBinding.videoPlayer
            player.initialize()
            player.setMediaUrl("file:///android_asset/video/poke_poke_reward_animation_ref.mp4")
            player.setShowControls(false)
                .setLooping(false)
                .setAutoPlay(true)
                .prepare()
            player.playerView.setResizeMode(1)
            player.overlayView.setBackground(ResourcesCompat.getDrawable(player.getResources(), R.drawable.transparent, null))
            player.pauseIcon.setVisibility(View.GONE)
            player.start()

            mBinding.videoPlayer
                .setOnPlaybackListener(object:CustomVideoPlayer.PlaybackListener {
                    override fun onStarted() {

                    }

                    override fun onResumed() {

                    }

                    override fun onBufferingChanged(isActive:Boolean) {

                    }

                    // Completion can come before or after the response; updateRewardUi renders
                    // only if the response is already in, otherwise onRewardLoaded will render it
                    // later.
                    override fun onCompleted() {
                        try {
                            mBinding.videoPlayer.stop()
                        } catch (e:Exception) {
                            AppLogger.logException(e)
                        }
                        videoEnded = true
                        // The dialog is created even when offline, so that the dismissDialog()
                        // call in updateRewardUi always has a dialog to act on. It is only shown
                        // when a network connection is present and the request has not failed.
                        dialog = LoadingDialog(mActivity!!)

                        // Offline or after a failed request, the error state is shown at once and
                        // the dialog stays hidden.
                        if (AppDomains.isNetworkConnected(mActivity) && !requestFailed) {
                            dialog!!.show()

                        } else {
                            showErrorState()
                        }
                        updateRewardUi()
                    }

                    override fun onPaused() {

                    }
                })
            // A missing key yields an empty string, since getString falls back to the default "".
            reqType = getArguments()?.getString("reqtype", "").toString()
            segmentId = getArguments()?.getString("segmentid", "").toString()
            // The first request passes an empty transaction id; only the follow-up "activate" call
            // passes the id from the response.
            requestReward(mActivity, reqType, segmentId, "")

        }
        // Set in both branches, so the header's click is routed by its tag in the alert, error and
        // reward states alike.
        mBinding.headerTitle.setOnClickListener(::onActionClick)
        mBinding.headerTitle.setText(AppStringsManager.getInstance().getStringOrResource(
            mActivity, "gbth", R.string.gbth))
    }

    private fun requestReward(context:Pelnora, requestType:String, segmentIdOrVip:String, transid:String) {
        viewModel.requestWelcomeReward(context, requestType, segmentIdOrVip, transid)
    }

    /**
     * Replaces the body with the banner, loads fixed apology texts through AppStringsManager (a
     * key plus a resource fallback), and tags the header 1 so a tap goes home.
     */
    private fun showErrorState() {
        mBinding.bodyLayout.visibility = View.GONE
        mBinding.iconImage.setImageResource(R.drawable.gift_box)
        mBinding.bannerLayout.setVisibility(View.VISIBLE)
        mBinding.footerLabel.setText(AppStringsManager.getInstance().getStringOrResource(mActivity,
            "uhoh", R.string.uhoh))
        mBinding.amountLabel.setText(AppStringsManager.getInstance().getStringOrResource(mActivity,
            "ueraycoy", R.string.ueraycoy))
        mBinding.headerTitle.setText(AppStringsManager.getInstance().getStringOrResource(mActivity,
            "gbth", R.string.gbth))
        mBinding.headerTitle.setTag(1)
        mBinding.iconImage.setVisibility(View.GONE)
    }

    // The reward is shown only once the animation has ended and the response has arrived
    private fun updateRewardUi() {
        // Exceptions while rendering are logged and the dialog is still dismissed, so a malformed
        // response cannot leave the spinner open.
        try {
            if (videoEnded && rewardReceived) {
                mActivity.onConnectionChecked(false)


                dismissDialog()
                val result = rewardObj
                // A status code of "0", compared case-insensitively, is treated as success; any
                // other value logs a "Fail" event and shows the error state.
                if (result.statusCode.equals("0", true)) {
                    AnalyticsEvents.getInstance().sendDailyRewardBonus(mActivity,
                        segmentId,
                        result.reward,
                        "Success")
                    // For example, statusCode "0" and isrewardcollected "0" with activated false:
                    // activated becomes true, "activate" is requested with result.transId, and the
                    // card is still rendered from this same response.
                    if (result.isrewardcollected.equals("0", true)
                        && !activated
                    ) {
                        activated = true

                        requestReward(mActivity, "activate",
                            segmentId,
                            result.transId)
                    }
                    mBinding.bodyLayout.visibility = View.GONE
                    mBinding.iconImage.setImageResource(R.drawable.gift_box)
                    mBinding.bannerLayout.visibility = View.VISIBLE
                    mBinding.footerLabel.text = result.reward
                    mBinding.amountLabel.text = (result.message)
                    // promoDesc is parsed as HTML, so its markup appears as formatted text rather
                    // than raw tags.
                    mBinding.actionLabel.text = HtmlCompat.fromHtml(result.promoDesc, 0)
                    mBinding.actionLabel.visibility = View.VISIBLE
                    // Both branches set the same header text and tag; only the other branch also
                    // makes iconImage visible.
                    if ("0".equals(result.isrewardcollected, true)
                    ) {

                        mBinding.headerTitle.text =(AppStringsManager.getInstance().getStringOrResource(mActivity,"gbth", R.string.gbth))
                        mBinding.headerTitle.setTag(1)
                    } else {
                        mBinding.headerTitle.text =(AppStringsManager.getInstance().getStringOrResource(mActivity,"gbth", R.string.gbth))
                        mBinding.headerTitle.setTag(1)
                        mBinding.iconImage.visibility = View.VISIBLE

                        mBinding.actionLabel.visibility = View.VISIBLE
                    }
                } else {
                    // The analytics event uses the same segment id and reward fields as the
                    // success case, with "Fail" as the outcome.
                    AnalyticsEvents.getInstance().sendDailyRewardBonus(mActivity,
                        segmentId,
                        result.reward,
                        "Fail")
                    showErrorState()
                }
            }
        } catch (e:Exception) {
            AppLogger.logException(e)
            dismissDialog()
        }
    }

    companion object {

        @JvmStatic
        fun newInstance(bundle:Bundle):DailyRewardsVideoFragment {
            val fragment = DailyRewardsVideoFragment()

            fragment.setArguments(bundle)
            return fragment
        }
    }
}
