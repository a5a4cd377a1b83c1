/*
 * Shows a daily reward screen that either displays an error passed in its arguments or asks the
 * view model for a reward while a gift animation and two sounds play. Two flags gate the result,
 * animationFinished from the end listener and rewardReady from the LiveData observer, and
 * updateReward renders only once both are true, so whichever arrives last triggers it. When the
 * reward is not yet collected, an "activate" request is sent with its transId, and
 * rewardCollectRequested makes the observer ignore any later emissions. A request error sets
 * rewardRequestFailed, which makes the end of the animation show the error view instead of the
 * loading dialog.
 */
package com.pelnora.selfcare.rfgaemtns.dailyrewards

import androidx.core.text.HtmlCompat
import app.core.AnalyticsEvents
import app.core.AppDomains
import app.core.AppStringsManager
import android.animation.Animator
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.viewModels
import app.databinding.LottieCardBinding2
import com.pelnora.selfcare.Pelnora
import com.pelnora.selfcare.R
import com.pelnora.selfcare.controls.LoadingDialog
import com.pelnora.selfcare.rfgaemtns.Parent
import com.pelnora.selfcare.shakescan.model.DailyRewardObject
import com.pelnora.selfcare.shakescan.viewmodel.WelcomeRewardViewModel
import com.pelnora.selfcare.utils.AppLogger
import java.io.IOException

class DailyRewardsFragment : Parent() {

    /**
     * Set only by endAnimationListener; one of the two gates updateReward checks.
     */
    private var animationFinished = false
    /**
     * Set by the reward observer together with rewardObj; the other gate in updateReward.
     */
    private var rewardReady = false
    private var dialog: LoadingDialog? = null
    private var mediaPlayer: MediaPlayer? = null
    private var mediaPlayer2: MediaPlayer? = null
    /**
     * Once true, later reward emissions are ignored and the activate request is not sent again.
     */
    private var rewardCollectRequested = false
    private var rewardRequestFailed = false
    private lateinit var segmentId: String
    private lateinit var reqType: String
    /**
     * Set by stopPlayers so onPause and onResume stop touching the first player after it has been
     * released.
     */
    private var audioStopped = false
    /**
     * Read only after rewardReady is true, which guarantees the observer has assigned it.
     */
    private lateinit var rewardObj: DailyRewardObject

    private val viewModel by viewModels<WelcomeRewardViewModel>()
    private lateinit var mBinding: LottieCardBinding2

    companion object {
        /**
         * The bundle should hold the keys read in onViewCreated: "iserror", "title", "message",
         * "reqtype" and "segmentid".
         */
        fun newInstance(bundle: Bundle): DailyRewardsFragment {
            val fragment = DailyRewardsFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    private fun observeViewModel() {
        // Observers use viewLifecycleOwner, so they stop delivering once the view is destroyed.
        viewModel.getDailyRewardLiveData().observe(viewLifecycleOwner) {
            if (!rewardCollectRequested) {
                rewardObj = it
                rewardReady = true
                updateReward()
            }
        }
        viewModel.getErrorLiveData().observe(viewLifecycleOwner) {
            // Only code -2000 shows a snackbar; every error code still marks the request as failed
            // and dismisses the dialog.
            if (it.code == -2000) {
                mActivity.showSnackbarResource(R.string.something_went_wrong_please_try_again_later)
            }
            rewardRequestFailed = true
            dismissDialog()
        }
    }


    private fun dismissDialog() {
        try {
            dialog?.dismiss()
        } catch (ex: Exception) {
            AppLogger.logException(ex)
        }
    }

    /**
     * The first request passes an empty transid; the activate request in updateReward passes the
     * reward's transId.
     */
    private fun requestReward(
        context: Pelnora,
        requestType: String,
        segmentIdOrVip: String,
        transid: String,
    ) {
        viewModel.requestWelcomeReward(context, requestType, segmentIdOrVip, transid)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        mBinding = DataBindingUtil.inflate(
            inflater, R.layout.fragment_daily_rewards, container, false
        )
        return mBinding.root
    }


    /**
     * Skipped once stopPlayers has released the first player, since pausing a released player is
     * not allowed.
     */
    override fun onPause() {
        if (!audioStopped)
            mediaPlayer?.pause()
        super.onPause()
    }

    /**
     * Resumes the first sound after a pause, under the same audioStopped guard as onPause.
     */
    override fun onResume() {
        if (!audioStopped)
            mediaPlayer?.start()
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        AnalyticsEvents.getInstance().sendPageview(mActivity, "dailyreward")

        // Both checks are switched off while this screen is shown; the button click and isBlocked
        // switch the locale check back on.
        mActivity.onConnectionChecked(false)
        mActivity.onLocaleChecked(false)

        observeViewModel()

        // A missing "iserror" key reads as false, so the reward path is the default.
        val isError = arguments?.getBoolean("iserror", false)!!

        if (isError) {
            mBinding.footerText.text = arguments?.getString("title")
            mBinding.hintText.text = arguments?.getString("message")
            mBinding.hintText.setPadding(
                0,
                mActivity.resources.getDimensionPixelOffset(R.dimen._20sdp),
                0,
                0
            )
            mBinding.primaryText.text = AppStringsManager.getInstance()
                .getStringOrResource(mActivity, "gbth", R.string.gbth)
            // Tag 1 makes the primary button go home instead of opening the inbox.
            mBinding.primaryText.tag = 1
            mBinding.closeIcon.visibility = View.INVISIBLE
            mBinding.amountText.visibility = View.INVISIBLE
            mBinding.secondaryText.visibility = View.INVISIBLE
            mBinding.headerLayout.visibility = View.VISIBLE
        } else {
            // The gift animation's start and end drive the sounds and the phase swap; the success
            // animation's end closes the sequence.
            mBinding.loadingAnimation.setAnimation(R.raw.copykid_gift)
            mBinding.loadingAnimation.addAnimatorListener(startAnimationListener)
            mBinding.successAnimation.addAnimatorListener(endAnimationListener)
            // A missing key falls back to "", so the reward request gets empty strings rather than
            // failing here.
            reqType = arguments?.getString("reqtype", "").toString()
            segmentId = arguments?.getString("segmentid", "").toString()
            requestReward(mActivity, reqType, segmentId, "")
        }
        mBinding.primaryText.setOnClickListener {
            try {
                // An unset tag, as in the reward path before updateReward or showError has run,
                // leads to the inbox.
                if (it.tag == 1) {
                    mActivity.goHome()
                } else {
                    mActivity.openInbox()
                }
                mActivity.onLocaleChecked(true)
            } catch (ex: Exception) {
                AppLogger.logException(ex)
            }
        }
        // Sets the same label in both branches, so the error branch's earlier assignment is
        // repeated here.
        mBinding.primaryText.text = AppStringsManager.getInstance()
            .getStringOrResource(mActivity, "gbth", R.string.gbth)
    }

    /**
     * Replaces the content with the header error texts and tags the button to go home; used when
     * offline, after a failed request, or on a non-"0" status.
     */
    private fun showError() {
        mBinding.contentLayout.visibility = View.GONE
        mBinding.progressAnimation.setAnimation(R.raw.block)
        mBinding.headerLayout.visibility = View.VISIBLE
        mBinding.footerText.text = AppStringsManager.getInstance()
            .getStringOrResource(mActivity, "uhoh", R.string.uhoh)
        mBinding.hintText.text =
            AppStringsManager.getInstance()
                .getStringOrResource(mActivity, "ueraycoy", R.string.ueraycoy)
        mBinding.primaryText.text =
            AppStringsManager.getInstance().getStringOrResource(mActivity, "gbth", R.string.gbth)
        mBinding.primaryText.tag = 1
        mBinding.progressAnimation.visibility = View.GONE
    }

    // Plays the opening sound, then swaps the gift animation for the explosion animations
    private val startAnimationListener = object : Animator.AnimatorListener {
        override fun onAnimationRepeat(animation: Animator) {
        }

        // Starts the second sound and shows the two follow-up animations; the success animation's
        // end then triggers endAnimationListener.
        override fun onAnimationEnd(animation: Animator) {
            try {
                mBinding.loadingAnimation.visibility = View.GONE
                playSoundTwo("audio/sound_2.wav", false)
                mBinding.amountText.visibility = View.GONE
                mBinding.closeIcon.visibility = View.GONE
                mBinding.successAnimation.visibility = View.VISIBLE
                mBinding.errorAnimation.visibility = View.VISIBLE

                mBinding.successAnimation.setAnimation(R.raw.block)
                mBinding.errorAnimation.setAnimation(R.raw.copykid_gift_coins_star_explosion_center)
            } catch (e: Exception) {
                AppLogger.logException(e)
            }
        }

        override fun onAnimationCancel(animation: Animator) {
        }

        // The first sound starts with the gift animation so audio and visuals begin together.
        override fun onAnimationStart(animation: Animator) {
            playSoundOne("audio/sound_one_new.wav", false)
        }
    }

    // Stops the audio and shows the reward once the explosion animation ends
    private val endAnimationListener = object : Animator.AnimatorListener {
        override fun onAnimationRepeat(animation: Animator) {
        }

        override fun onAnimationEnd(animation: Animator) {
            try {
                // Releases the first player and sets audioStopped so the lifecycle callbacks leave
                // it alone from now on.
                stopPlayers()
                releaseSoundTwoPlayer()
                mBinding.loadingAnimation.visibility = View.GONE
                mBinding.successAnimation.visibility = View.GONE
                mBinding.errorAnimation.visibility = View.GONE
            } catch (e: Exception) {
                AppLogger.logException(e)
            }
            // Set before updateReward is called below, so a reward that arrived during the
            // animation is rendered now.
            animationFinished = true
            // The dialog is created here, after the animation, so dismissDialog before this point
            // does nothing; it shows only when online and no request error has arrived, otherwise
            // the error view is shown at once.
            dialog = LoadingDialog(mActivity!!)
            if (AppDomains.isNetworkConnected(mActivity) && !rewardRequestFailed) {
                dialog!!.show()
            } else {
                showError()
            }
            updateReward()
        }

        override fun onAnimationCancel(animation: Animator) {
        }

        override fun onAnimationStart(animation: Animator) {
        }
    }

    /**
     * Called from both the observer and the animation end. Example: the reward arrives first, so
     * rewardReady is true and animationFinished false and the call does nothing; when the
     * animation ends, the second call renders it.
     */
    private fun updateReward() {
        try {
            if (animationFinished && rewardReady) {
                dismissDialog()
                val rewardObject = rewardObj
                // A statusCode of "0", compared ignoring case, is the success case; any other
                // value is reported as "Fail" and shows the error view.
                if (rewardObject.statusCode.equals("0", true)) {
                    AnalyticsEvents.getInstance()
                        .sendDailyRewardBonus(
                            mActivity,
                            segmentId,
                            rewardObject.reward,
                            "Success"
                        )
                    // "0" means not yet collected, so the activate request is sent once; its
                    // response is ignored by the observer because the flag is already set.
                    if (rewardObject.isrewardcollected.equals("0", true)) {
                        if (!rewardCollectRequested) {
                            rewardCollectRequested = true

                            requestReward(
                                mActivity,
                                "activate",
                                segmentId,
                                rewardObject.transId
                            )
                        }
                    }
                    mBinding.contentLayout.visibility = View.GONE
                    mBinding.progressAnimation.setAnimation(R.raw.block)
                    mBinding.headerLayout.visibility = View.VISIBLE
                    mBinding.footerText.text = rewardObject.reward
                    mBinding.hintText.text = rewardObject.message

                    // promoDesc is read as HTML (flag 0) before it is shown in the link
                    // view.
                    mBinding.labelText.text = HtmlCompat.fromHtml(rewardObject.promoDesc, 0)
                    mBinding.labelText.visibility = View.VISIBLE

                    // Both branches label the button and tag it for home; only the collected
                    // branch also shows the progress animation.
                    if ("0".equals(rewardObject.isrewardcollected, true)) {
                        mBinding.primaryText.text = AppStringsManager.getInstance()
                            .getStringOrResource(mActivity, "gbth", R.string.gbth)
                        mBinding.primaryText.tag = 1
                    } else {
                        mBinding.primaryText.text = AppStringsManager.getInstance().getStringOrResource(
                            mActivity,
                            "gbth",
                            R.string.gbth
                        )
                        mBinding.primaryText.tag = 1
                        mBinding.progressAnimation.visibility = View.VISIBLE

                        mBinding.labelText.visibility = View.VISIBLE
                    }
                } else {
                    AnalyticsEvents.getInstance()
                        .sendDailyRewardBonus(mActivity, segmentId, rewardObject.reward, "Fail")
                    showError()
                }
            }
        } catch (e: Exception) {
            // Any failure while rendering is logged and the dialog is dismissed, so a spinner does
            // not stay on screen.
            AppLogger.logException(e)
            dismissDialog()
        }
    }

    /**
     * Creates a new player for each call and starts it from the prepared listener, since
     * prepareAsync returns before the audio is ready.
     */
    private fun playSoundOne(fileName: String, loopingAudio: Boolean) {
        try {
            mediaPlayer = MediaPlayer()
            AppLogger.logInfo("mediaPlayer", "mediaPlayer file name $fileName looping $loopingAudio")
            val audioAttributes = AudioAttributes
                .Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build()
            mediaPlayer?.setAudioAttributes(audioAttributes)

            try {
                // AssetManager.openFd works only for assets stored uncompressed in the package.
                val assetFileDescriptor = mActivity.assets.openFd(fileName)
                // use closes the asset descriptor once setDataSource has returned.
                assetFileDescriptor.use {
                    mediaPlayer?.setDataSource(
                        assetFileDescriptor.fileDescriptor,
                        assetFileDescriptor.startOffset,
                        assetFileDescriptor.length
                    )
                }
                mediaPlayer?.prepareAsync()
            } catch (e: IOException) {
                AppLogger.logException(e)
            }
            mediaPlayer?.setOnPreparedListener {
                it.isLooping = loopingAudio
                it.start()
            }
        } catch (e: Exception) {
            AppLogger.logException(e)
        }
    }

    /**
     * Same steps as playSoundOne, but for the second player, which audioStopped does not cover.
     */
    private fun playSoundTwo(fileName: String, loopingAudio: Boolean) {
        try {
            mediaPlayer2 = MediaPlayer()
            AppLogger.logInfo("mediaPlayer2", "mediaPlayer2 file name $fileName looping $loopingAudio")
            val audioAttributes = AudioAttributes
                .Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build()
            mediaPlayer2?.setAudioAttributes(audioAttributes)

            try {
                val assetFileDescriptor = mActivity.assets.openFd(fileName)
                assetFileDescriptor.use {
                    mediaPlayer2?.setDataSource(
                        assetFileDescriptor.fileDescriptor,
                        assetFileDescriptor.startOffset,
                        assetFileDescriptor.length
                    )
                }
                mediaPlayer2?.prepareAsync()
            } catch (e: IOException) {
                AppLogger.logException(e)
            }
            mediaPlayer2?.setOnPreparedListener {
                it.isLooping = loopingAudio
                it.start()
            }
        } catch (e: Exception) {
            AppLogger.logException(e)
        }
    }

    /**
     * The field is not nulled, so audioStopped is what keeps onPause and onResume from using the
     * released player.
     */
    private fun stopPlayers() {
        mediaPlayer?.stop()
        mediaPlayer?.release()
        audioStopped = true
    }

    /**
     * Called when the sequence ends; onDestroyView releases it again and clears the field.
     */
    private fun releaseSoundTwoPlayer() {
        mediaPlayer2?.release()
    }

    /**
     * Releases both players and clears the fields so nothing plays after the view is gone.
     */
    override fun onDestroyView() {
        mediaPlayer?.release()
        mediaPlayer = null
        mediaPlayer2?.release()
        mediaPlayer2 = null
        super.onDestroyView()
    }

    /**
     * Sends the user home, switches the locale check back on and returns false.
     */
    override fun isBlocked(): Boolean {
        mActivity.goHome()
        mActivity.onLocaleChecked(true)
        return false
    }
}
