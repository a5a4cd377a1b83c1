/*
 * A FrameLayout that inflates a card layout and repeatedly slides its bottom container in and out,
 * stepping through a list of SlideBarModel items. advance() picks the next index and restart()
 * starts the slide-in. When the slide-in ends in the shown state, the close button appears, a
 * delayed close message is posted and the slide-out starts after displayDuration. When the
 * slide-out ends, the clicks are disabled, the next slide-in is delayed by repeatDuration and
 * advance() runs again. The state flag, the first flag and the two shared Animation objects carry
 * information between these callbacks, and a main-looper handler delivers the delayed messages.
 */
package com.pelnora.selfcare.controls.nudge.slide

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import androidx.databinding.DataBindingUtil
import com.pelnora.selfcare.R
import app.databinding.CardLayoutBinding
import model.SlideBarModel
import androidx.core.content.ContextCompat
import java.lang.ref.WeakReference

/**
 * The context must be an Activity, because init casts it and the cast throws otherwise.
 */
class CustomSlideBar @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr), View.OnClickListener {

    companion object {
        // Handler message ids
        private const val TIMING_MESSAGE = 10
        private const val ON_CLOSE_MESSAGE = 11
    }

    /**
     * Delay in milliseconds before the next slide-in starts, and the delay of the timing message.
     */
    var repeatDuration = 5000L
    /**
     * Time in milliseconds the bar stays shown, used both as the close-message delay and as the
     * slide-out start offset.
     */
    var displayDuration = 5000L
    /**
     * Stays -1 except between resetState() and the next slide-in end, so only that first end
     * reveals the close button and schedules the slide-out.
     */
    private var state = -1
    private val shownState = 1
    private val idleState = 2

    private lateinit var binding: CardLayoutBinding
    var refreshed = false

    /**
     * When true, advance() resets the index to -1, so the cycle restarts at item 0.
     */
    private var active = false
    private var hostContext: Context
    private var activity: Activity
    private val slideBars = ArrayList<SlideBarModel>()
    private var pendingIndex = -1
    private var index = -1

    private var backgroundView: View? = null
        set(value) {
            field = value
        }
    private var clickableBackgroundView: View? = null
        set(value) {
            field = value
        }

    /**
     * True until the first restart(), which then resets the state and removes the slide-in delay;
     * clicking the close button sets it back to true.
     */
    var first = true
    var listener: SlideBarListener? = null
    private var screenWidth: Int = 0
    private var handler: SlideBarHandler? = null

    val leftanimation: Animation
    val rightAnimation: Animation
    var bgFadeInAnimation: Animation? = null
    var bgFadeoutAnimation: Animation? = null

    init {

        hostContext = context
        activity = context as Activity

        var display = activity.getWindowManager().getDefaultDisplay()
        var outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)
        screenWidth = outMetrics.widthPixels

        // Both slides last 1000 ms and fill after, so the container stays at its end position
        // until the next animation starts.
        leftanimation = AnimationUtils.loadAnimation(hostContext, R.anim.slide_to_left)
        leftanimation.setDuration(1000)
        leftanimation.setFillAfter(true)

        rightAnimation = AnimationUtils.loadAnimation(hostContext, R.anim.slide_to_right)
        rightAnimation.setDuration(1000)
        rightAnimation.setFillAfter(true)

        bgFadeInAnimation = AlphaAnimation(0f, 1f)
        bgFadeInAnimation?.fillAfter = true

        bgFadeoutAnimation = AlphaAnimation(1f, 0f)
        bgFadeoutAnimation?.fillAfter = true

        inflateBinding()
    }

    /**
     * Slides the container out. With resetBar true (the close click), the delay is removed and the
     * end callback does not start the next cycle.
     */
    private fun startLeftAnimation(resetBar: Boolean = false) {
        if (resetBar) {
            leftanimation.startOffset = 0L
        }

        binding.bottomContainer.startAnimation(leftanimation)

        leftanimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
            }

            override fun onAnimationEnd(animation: Animation) {
                binding.bottomContainer.visibility = View.INVISIBLE
                binding.subtitleText.isClickable = false
                binding.titleText.isClickable = false
                binding.ivClose.isClickable = false
                binding.topContainer.isClickable = false
                binding.contentLayout.isClickable = false

                // A normal slide-out sets the next slide-in delay, posts the timing message and
                // calls advance(), which starts that delayed slide-in at once.
                if (!resetBar) {
                    rightAnimation.startOffset = repeatDuration
                    scheduleRepeat()
                    advance()
                }
            }

            override fun onAnimationRepeat(animation: Animation) {

            }
        })
    }

    private fun startRightAnimation() {

        // Visibility is restored first, because the slide-out end made the container invisible.
        binding.bottomContainer.visibility = View.VISIBLE
        binding.bottomContainer.startAnimation(rightAnimation)

        rightAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
                // A delayed slide-in posts resetState() after the same delay, so the background
                // fades out and the state becomes shown when the slide actually begins. For
                // example, with repeatDuration 5000 both happen about 5000 ms after the slide-out
                // ends.
                if (animation.startOffset.toInt() != 0) {
                    Handler(Looper.getMainLooper()).postDelayed({
                        resetState()
                    }, animation.startOffset)
                }
            }

            override fun onAnimationEnd(animation: Animation) {

                enableClicks()

                if (state == shownState) {
                    state = -1
                    showCloseButton(binding.ivClose)
                    leftanimation.startOffset = displayDuration
                    scheduleClose()
                    startLeftAnimation()
                }

            }

            override fun onAnimationRepeat(animation: Animation) {
            }
        })
    }

    /**
     * Increments and wraps to 0 at or past the size. With 3 items, index 2 becomes 3 and then 0;
     * the starting -1 becomes 0.
     */
    private fun getIndexCount() {

        index++

        var count = index

        if (count == slideBars.size) {
            index = 0
        } else if (count > slideBars.size) {
            index = 0
        }
    }

    private fun cancelMessages() {
        handler?.removeMessages(ON_CLOSE_MESSAGE)
        handler?.removeMessages(TIMING_MESSAGE)
    }

    private fun restart() {
        if (first) {
            first = false
            resetState()
            rightAnimation.startOffset = 0L
        }

        startRightAnimation()
    }

    /**
     * Scales and fades back to full size, undoing fadeOutView.
     */
    private fun showCloseButton(view: View) {
        view.animate()
            .scaleX(1F)
            .scaleY(1F)
            .alpha(1F)
            .setDuration(500)
    }

    /**
     * Runs only when a background view is set. It makes the clickable background clickable, then
     * fades the background in over the given duration.
     */
    private fun startBgFadeIn(duration: Long) {
        backgroundView?.let {
            clickableBackgroundView?.let {

                it.setClickable(true)
            }
            bgFadeInAnimation?.let {
                it.duration = duration
            }

            backgroundView?.startAnimation(bgFadeInAnimation)
        }
    }

    /**
     * The negative scale flips and shrinks the view while its alpha drops to 0.
     */
    private fun fadeOutView(view: View, duration: Long) {
        view.animate().scaleX(-0.5f).scaleY(-0.5f).alpha(0f).setDuration(duration)
    }

    /**
     * Mirror of startBgFadeIn with a fixed 1000 ms fade: the clickable background stops taking
     * clicks.
     */
    private fun hideBackground() {

        backgroundView?.let {

            clickableBackgroundView?.let {

                it.setClickable(false)
            }
            bgFadeoutAnimation?.let {
                it.duration = 1000
            }

            backgroundView?.startAnimation(bgFadeoutAnimation)
        }
    }

    /**
     * Clearing the state keeps an in-flight slide-in end from showing the button again, and
     * pending close and timing messages are dropped.
     */
    private fun closeSlideBar() {
        fadeOutView(binding.ivClose, 500)
        state = -1
        startBgFadeIn(1000)
        cancelMessages()
    }

    private fun resetState() {
        hideBackground()
        state = shownState
    }

    /**
     * Cancelling first leaves at most one close message pending.
     */
    private fun scheduleClose() {
        if (handler == null)
            handler = SlideBarHandler(this)

        cancelMessages()
        handler?.sendEmptyMessageDelayed(ON_CLOSE_MESSAGE, displayDuration)
    }

    private fun scheduleRepeat() {
        if (handler == null)
            handler = SlideBarHandler(this)

        handler!!.sendEmptyMessageDelayed(TIMING_MESSAGE, repeatDuration)
    }

    /**
     * index is at most size minus 1 after getIndexCount(); an empty list returns early and leaves
     * displayedSlideBar unset.
     */
    private fun showCurrent() {

        if (slideBars.size == 0)
            return

        var slideBar: SlideBarModel = slideBars.get(index)

        displayedSlideBar = slideBar
    }

    lateinit var displayedSlideBar: SlideBarModel

    /**
     * Only the close button acts; clicks on the other registered views do nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            binding.ivClose.id -> {
                first = true
                closeSlideBar()
                startLeftAnimation(true)
            }
        }
    }

    override fun onDetachedFromWindow() {
        // Drops pending timing messages and the handler; the next schedule call creates a new one.
        if (handler != null) {
            handler!!.removeMessages(TIMING_MESSAGE)
            handler = null
        }

        super.onDetachedFromWindow()
    }

    private fun setButtonBg(backgroundColor: String) {

        // Requires the content layout's background to be a GradientDrawable. A non-empty string
        // goes to Color.parseColor, which throws IllegalArgumentException on an unknown colour; an
        // empty string uses the resource colour.
        var drawable: GradientDrawable = binding.contentLayout.background as GradientDrawable
        if (backgroundColor.length > 0) {
            drawable.setColor(Color.parseColor(backgroundColor))
        } else {
            drawable.setColor(ContextCompat.getColor(hostContext, R.color.background_bubble))
        }
    }

    private fun setShortText(shortText: String) {
        // An empty string leaves the title text and its visibility unchanged.
        if (shortText.length > 0) {
            binding.titleText.text = shortText
            binding.titleText.visibility = View.VISIBLE
        }
    }

    private fun setTitleString(title: String) {
        binding.subtitleText.text = title
    }

    private fun inflateBinding() {
        val inflater = hostContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // The layout is attached to this view, and all five views route their clicks to onClick.
        binding = DataBindingUtil.inflate(inflater, R.layout.activity_custom_slide_bar, this, true)
        binding.ivClose.setOnClickListener(this)
        binding.subtitleText.setOnClickListener(this)
        binding.titleText.setOnClickListener(this)
        binding.topContainer.setOnClickListener(this)
        binding.contentLayout.setOnClickListener(this)

        // Collapses the close button almost instantly (1 ms) and keeps it unclickable until a
        // slide-in ends.
        fadeOutView(binding.ivClose, 1)
        binding.ivClose.isClickable = false
        binding.topContainer.isClickable = false
    }

    fun enableClicks() {
        binding.subtitleText.isClickable = true
        binding.titleText.isClickable = true
        binding.ivClose.isClickable = true
        binding.topContainer.isClickable = true
        binding.contentLayout.isClickable = true
    }

    fun advance() {

        if (active) {
            enableClicks()
            active = false
            pendingIndex = -1
            index = -1
        }

        getIndexCount()
        showCurrent()
        restart()
    }

    fun setBackgroundView(view: View) {
        this.backgroundView = view
    }

    fun setClickableBackgroundView(view: View) {
        this.clickableBackgroundView = view
    }

    fun setSlideBarListener(listener: SlideBarListener) {
        this.listener = listener
    }

    interface SlideBarListener {

    }

    /**
     * Runs on the main looper and holds the view only weakly, so pending messages do not keep it
     * alive. Close messages call closeSlideBar() if the view still exists; timing messages are
     * consumed without action.
     */
    private class SlideBarHandler() : Handler(Looper.getMainLooper()) {

        lateinit var mCustomSlideBar: WeakReference<CustomSlideBar>

        constructor(customSlideBar: CustomSlideBar) : this() {
            mCustomSlideBar = WeakReference(customSlideBar)
        }

        override fun handleMessage(msg: Message) {
            when (msg.what) {
                11 -> {
                    mCustomSlideBar.get()?.closeSlideBar()
                }

                10 -> {

                }
                else -> super.handleMessage(msg)
            }
        }
    }

}
