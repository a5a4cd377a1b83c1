/*
 * Draws a placeholder shape filled with a light multi-stop linear gradient that slides across it
 * while a ValueAnimator runs. The animator sweeps progress from -1 to 1 and invalidates on each
 * frame. draw builds the gradient the first time it runs after a bounds change, then shifts it
 * with a translation matrix derived from progress and the angle. onBoundsChange drops the gradient
 * so its length is recomputed for the new size. Nothing moves until startAnimation is called, and
 * stopAnimation cancels the loop.
 */
package com.pelnora.selfcare.utils

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.view.animation.LinearInterpolator
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

class ShimmerDrawable : Drawable() {

    // Core drawing components
    private val paint = Paint().apply { isAntiAlias = true }
    private val matrix = Matrix()
    private val rect = RectF()
    /**
     * Read only once, when the animator below is built, so the animation length is fixed at
     * construction.
     */
    private var duration: Long = 1500

    // Animation state
    private var progress = 0f
    /**
     * Shared by updateGradient and updateMatrix so the slide direction matches the gradient axis.
     */
    private var angle = 30f  // Rotation angle in degrees

    // Gradient colors
    private val baseColor = Color.parseColor("#EEEEEE")
    private val shadeColor = Color.parseColor("#E8E8E8")  // Slightly darker shade
    private val highlightColor = Color.parseColor("#F0F0F0")  // Lighter highlight

    private val colors = intArrayOf(
        baseColor,      // Start
        highlightColor, // Highlight
        shadeColor,     // Slight shade
        highlightColor, // Highlight
        baseColor       // End
    )
    /**
     * One stop offset per entry in colors; LinearGradient needs the two arrays to have the same
     * length.
     */
    private val positions = floatArrayOf(0f, 0.2f, 0.5f, 0.8f, 1f)

    private var gradient: LinearGradient? = null
    private var circular: Boolean = false
    private var cornerRadius: Float = 0f
    private var diagonal: Float = 0f // Gradient length, set in updateGradient

    /**
     * Runs progress linearly from -1 to 1 and restarts forever; the qualified this is needed
     * because inside apply a bare duration names the animator's own property.
     */
    private val animator = ValueAnimator.ofFloat(-1f, 1f).apply {
        duration = this@ShimmerDrawable.duration
        repeatCount = ValueAnimator.INFINITE
        repeatMode = ValueAnimator.RESTART
        interpolator = LinearInterpolator()

        addUpdateListener { animator ->
            progress = animator.animatedValue as Float
            invalidateSelf()
        }
    }

    @SuppressLint("DrawAllocation")
    private fun updateGradient(bounds: Rect) {
        // For 300x400 bounds the diagonal is 500, so the gradient spans 750 px from the origin
        // along the angle, and beyond its ends CLAMP repeats the base color.
        val width = bounds.width().toFloat()
        val height = bounds.height().toFloat()

        // Gradient length: 1.5 times the bounds diagonal
        diagonal = sqrt(width * width + height * height) * 1.5f

        // Calculate gradient direction using angle
        val angleRad = Math.toRadians(angle.toDouble())
        val dx = cos(angleRad).toFloat()
        val dy = sin(angleRad).toFloat()

        // Gradient with multi-color stops
        gradient = LinearGradient(
            0f, 0f,  // Start point
            diagonal * dx, diagonal * dy,  // End point using angle
            colors,
            positions,
            Shader.TileMode.CLAMP
        )
        paint.shader = gradient
    }

    private fun updateMatrix() {
        matrix.reset()
        // The shift ranges from minus to plus the bounds diagonal plus the gradient length, so at
        // both ends of progress the bright band lies wholly outside the shape; with 300x400 bounds
        // and progress 0.5, movement is (500+750)x0.5 = 625, giving dx about 541 and dy 312.5 at
        // 30 degrees.
        val width = bounds.width().toFloat()
        val height = bounds.height().toFloat()

        // Offset of the gradient for the current progress
        val movement = (sqrt(width * width + height * height) + diagonal) * progress

        // Apply movement using angle
        val angleRad = Math.toRadians(angle.toDouble())
        val dx = movement * cos(angleRad).toFloat()
        val dy = movement * sin(angleRad).toFloat()

        matrix.setTranslate(dx, dy)
        gradient?.setLocalMatrix(matrix)
    }

    override fun draw(canvas: Canvas) {
        val bounds = bounds
        // Empty bounds would give a zero-length gradient, so nothing is drawn.
        if (bounds.width() <= 0 || bounds.height() <= 0) return

        // Built here on demand because onBoundsChange only clears it.
        if (gradient == null) {
            updateGradient(bounds)
        }

        updateMatrix()

        // A circle takes priority over cornerRadius; its radius is half the shorter side, centred
        // in the bounds.
        if (circular) {
            val radius = Math.min(bounds.width(), bounds.height()) / 2f
            canvas.drawCircle(
                bounds.exactCenterX(), bounds.exactCenterY(),
                radius, paint
            )
        } else if (cornerRadius > 0) {
            rect.set(bounds)
            canvas.drawRoundRect(
                rect, cornerRadius, cornerRadius, paint
            )
        } else {
            canvas.drawRect(bounds, paint)
        }
    }

    fun setCircular(circular: Boolean) {
        this.circular = circular
        invalidateSelf()
    }

    fun setCornerRadius(radius: Float) {
        this.cornerRadius = radius
        invalidateSelf()
    }

    fun startAnimation() {
        if (!animator.isRunning) {
            animator.start()
        }
    }

    fun stopAnimation() {
        try {
            // Cancelling leaves progress at its last value; exceptions are logged rather than
            // thrown.
            if (animator.isRunning) animator.cancel()
        } catch (e: Exception) {
            AppLogger.logException(e)
        }
    }

    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)
        // Forces draw to rebuild the gradient with a length fitted to the new size.
        gradient = null
    }

    override fun setAlpha(alpha: Int) {
        // The alpha also scales the shader's colors, fading the whole shimmer.
        paint.alpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
        invalidateSelf()
    }

    override fun getOpacity() = PixelFormat.TRANSLUCENT
}
