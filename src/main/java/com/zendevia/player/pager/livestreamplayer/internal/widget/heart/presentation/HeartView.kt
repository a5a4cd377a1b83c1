/*
 * Spawns floating heart images that fly up from a fixed heart icon when the view is tapped or the
 * view model emits. init must run once the view is attached, because it needs the view-tree
 * lifecycle owner. It wires the click to the view model and collects heartsFlow, turning each
 * emitted count into a burst of hearts. Each heart is a fresh ImageView that follows a random
 * cubic path while a two-phase scale, rotation and fade animation runs, and then removes itself.
 * In debug mode the paths are drawn on an overlay instead of spawning hearts.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.heart.presentation

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.zendevia.di.android.EmptyScope
import com.zendevia.di.android.ViewScopeComponent
import com.zendevia.di.android.lazyViewModel
import com.zendevia.di.scope.DiScope
import com.zendevia.player.pager.livestreamplayer.R
import com.zendevia.player.pager.livestreamplayer.databinding.FwLivestreamPlayerViewHeartBinding
import kotlin.random.Random
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class HeartView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null
) : FrameLayout(context, attributeSet), ViewScopeComponent {

    /**
     * Overlay that strokes every path added since the last clear, so the shape of the generated
     * curves can be inspected.
     */
    class DebugPathView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null
    ) : View(context, attrs) {
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            isAntiAlias = true
            style = Paint.Style.STROKE
            strokeWidth = DEBUG_VIEW_PATH_WIDTH
            color = DEBUG_VIEW_PATH_COLOR
        }

        private val paths: MutableList<Path> = mutableListOf()

        fun addPath(path: Path) {
            paths.add(path)
            invalidate()
        }

        fun clear() {
            paths.clear()
            invalidate()
        }

        /**
         * Paths are drawn after super.draw so they sit above the background color set by the
         * owner.
         */
        override fun draw(canvas: Canvas) {
            super.draw(canvas)
            paths.forEach { canvas.drawPath(it, paint) }
        }
    }

    /**
     * Scene size in pixels bounds the flight path: the width sets the sideways spread and the
     * height sets the climb.
     */
    data class Params(
        val sceneWidth: Int,
        val sceneHeight: Int,
        val debugMode: Boolean = false
    )

    override val view: View = this
    override val scope: DiScope = EmptyScope()
    private val viewModel: HeartViewModel by lazyViewModel<HeartViewModel>()
    private val binding: FwLivestreamPlayerViewHeartBinding =
        FwLivestreamPlayerViewHeartBinding.inflate(LayoutInflater.from(context), this, true)
    private val heartImage: ImageView = binding.heartImage
    private var isRtl = false
    private var debugMode = false
    /**
     * Sign and scale of the sideways offsets: in RTL, paths bend to the right and reach 1.2 times
     * as far as they reach to the left in LTR.
     */
    private val rtlFactor: Float
        get() = if (isRtl) RTL_FACTOR else LTR_FACTOR

    // Debug only
    private val debugPathView: DebugPathView by lazy {
        // Built on first use with the scene size current at that moment, which is why init assigns
        // sceneWidth and sceneHeight before adding this view.
        DebugPathView(context).apply {
            layoutParams = LayoutParams(sceneWidth.toInt(), sceneHeight.toInt())
            setBackgroundColor(DEBUG_VIEW_BACKGROUND)
        }
    }

    private var sceneWidth: Float = 0f
    private var sceneHeight: Float = 0f

    fun init(
        params: Params,
        onClick: (() -> Unit)? = null
    ) {
        // Throws when the view is not yet attached to a tree that exposes a LifecycleOwner.
        val lifecycleOwner = this.findViewTreeLifecycleOwner() ?: throw IllegalArgumentException("Cannot find LifecycleOwner")
        bindDiToViewLifecycle()
        isRtl = context.resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL
        sceneWidth = params.sceneWidth.toFloat()
        sceneHeight = params.sceneHeight.toFloat()
        debugMode = params.debugMode
        if (debugMode) addView(debugPathView)
        setOnClickListener {
            viewModel.onHeartClick()
            onClick?.invoke()
        }
        // The collection is cancelled with the owner's lifecycle. collect handles one emission at
        // a time, so a burst finishes generating before the next emission's burst starts.
        lifecycleOwner.lifecycleScope.launch {
            viewModel.heartsFlow.collect { repeatClicks ->
                startHeartAnimation(repeatClicks)
            }
        }
    }

    /**
     * Ancestors stop clipping so hearts stay visible after they leave this view's bounds.
     */
    private suspend fun startHeartAnimation(repeatClicks: Int) {
        disableAllParentsClip(heartImage)
        // Example: repeatClicks 3 gives 12 hearts, each followed by a 50 to 299 ms delay, so
        // generation takes roughly 0.6 to 3.6 s.
        repeat(HEARTS_PER_CLICK * repeatClicks) {
            generateHeart()
            delay(Random.nextLong(HEART_GENERATION_DELAY_MIN, HEART_GENERATION_DELAY_MAX))
        }
        // Debug paths are cleared only after the last delay, so each burst's curves stay visible
        // together.
        if (debugMode) debugPathView.clear()
    }

    /**
     * Runs over the first 300 ms of the 1000 ms flight. It applies a random tilt from -20 to 19
     * degrees and grows the heart to 1.2 times its size, then hands off to the second phase.
     */
    private fun animateFirstPhase(imageView: ImageView) {
        imageView
            .animate()
            .rotation(Random.nextInt(ROTATION_ANGEL_MIN, ROTATION_ANGEL_MAX).toFloat())
            .scaleX(EXPAND_PERCENTAGE)
            .scaleY(EXPAND_PERCENTAGE)
            .setDuration((ANIMATION_DURATION * ANIMATION_FIRST_PHASE_TIME_FACTOR).toLong())
            .withEndAction { animateSecondPhase(imageView) }
    }

    @SuppressLint("ObjectAnimatorBinding")
    private fun animateFlying(imageView: ImageView, path: Path) {
        // Drives translationX and translationY together from the path's points for the full
        // duration, in parallel with the scale and fade phases.
        ObjectAnimator
            .ofFloat(
                imageView,
                View.TRANSLATION_X,
                View.TRANSLATION_Y,
                path
            )
            .setDuration(ANIMATION_DURATION).apply {
                start()
            }
    }

    /**
     * Covers the remaining 700 ms: the heart fades to transparent and shrinks to half size, then
     * the clone is detached so finished hearts don't pile up as children.
     */
    private fun animateSecondPhase(imageView: ImageView) {
        imageView
            .animate()
            .alpha(0f)
            .scaleX(SHRINK_PERCENTAGE)
            .scaleY(SHRINK_PERCENTAGE)
            .setDuration((ANIMATION_DURATION * (1 - ANIMATION_FIRST_PHASE_TIME_FACTOR)).toLong())
            .withEndAction {
                removeView(imageView)
            }
    }

    /**
     * Each clone reuses the template's layout params, so it starts at the template's position and
     * size, with a random initial alpha in [0.5, 1.0).
     */
    private fun cloneHeart(): ImageView = Random.nextDouble(
        HEART_INIT_ALPHA_MIN,
        HEART_INIT_ALPHA_MAX,
    ).let { alpha ->
        ImageView(context).apply {
            layoutParams = heartImage.layoutParams
            setImageResource(R.drawable.fw_livestream_player__ic_heart)
            setAlpha(alpha.toFloat())
        }
    }

    /**
     * Walks every ViewGroup ancestor up to the root, turning off child and padding clipping at
     * each level.
     */
    private fun disableAllParentsClip(view: View) {
        var current = view

        if (current.parent != null) {
            while (current.parent is ViewGroup) {
                val parentGroup = current.parent as ViewGroup
                parentGroup.clipChildren = false
                parentGroup.clipToPadding = false
                current = parentGroup
            }
        }
    }

    private fun generateHeart() {
        val path = getRandomAnimationPath()
        // In debug mode only the curve is recorded; no heart image is created or animated.
        if (debugMode) {
            debugPathView.addPath(path)
        } else {
            val imageView = cloneHeart()
            addView(imageView)
            animateFlying(imageView, path)
            animateFirstPhase(imageView)
        }
    }

    /**
     * Worked example in LTR with no padding, a 400x800 scene and the heart at (300, 700) with
     * height 50: both control points get x from -99 to 300 and y 300, and the end point gets x
     * from 101 to 300 and y -50. sceneWidth must be at least 2, or nextInt receives an empty range
     * and throws.
     */
    private fun getRandomAnimationPath(): Path {
        val heartCX = heartImage.x - paddingStart
        val heartCY = heartImage.y - paddingTop

        // The left factor is -1 in LTR layout direction
        // The control points and the end point are randomly picked
        // SPY and EPY are not randomized
        val SPX = heartCX + Random.nextInt(0, (CURVE_WIDTH_FACTOR * sceneWidth).toInt()) * rtlFactor
        val SPY = heartCY - (sceneHeight * CURVE_HEIGHT_START).toInt()
        val EPX = heartCX + Random.nextInt(0, (CURVE_WIDTH_FACTOR * sceneWidth).toInt()) * rtlFactor
        val EPY = heartCY - (sceneHeight * CURVE_HEIGHT_START).toInt()
        val XON = heartCX + Random.nextInt(0, (CURVE_WIDTH_FACTOR * sceneWidth * CURVE_END_FACTOR).toInt()) * rtlFactor
        val YON = heartCY - sceneHeight + heartImage.height
        return Path().apply {
            moveTo(heartCX, heartCY)
            cubicTo(SPX, SPY, EPX, EPY, XON, YON)
        }
    }

    companion object {
        // Animation settings
        private const val HEARTS_PER_CLICK = 4
        private const val ANIMATION_DURATION = 1000L

        // RTL and xOn parameters
        private const val CURVE_WIDTH_FACTOR = 1.0f
        private const val CURVE_HEIGHT_START = 0.5f
        private const val CURVE_END_FACTOR = 0.5f
        private const val RTL_FACTOR = 1.2f
        private const val LTR_FACTOR = -1f

        // The Animation of each heart
        private const val ANIMATION_FIRST_PHASE_TIME_FACTOR = 0.3f
        private const val ROTATION_ANGEL_MIN = -20
        private const val ROTATION_ANGEL_MAX = 20
        private const val EXPAND_PERCENTAGE = 1.2f
        private const val SHRINK_PERCENTAGE = 0.5f
        private const val HEART_GENERATION_DELAY_MIN = 50L
        private const val HEART_GENERATION_DELAY_MAX = 300L
        private const val HEART_INIT_ALPHA_MIN = 0.5
        private const val HEART_INIT_ALPHA_MAX = 1.0

        // Debug mode parameters
        private const val DEBUG_VIEW_PATH_WIDTH = 4f
        private const val DEBUG_VIEW_PATH_COLOR = 0x33FF0000
        private const val DEBUG_VIEW_BACKGROUND = 0x3300FF00
    }

}
