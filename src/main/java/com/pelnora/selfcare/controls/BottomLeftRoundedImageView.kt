package com.pelnora.selfcare.controls

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

class BottomLeftRoundedImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    // 8dp corner radius for bottom-left corner
    private val cornerRadius = 8f * resources.displayMetrics.density
    
    // Reusable objects to avoid allocations during drawing
    private val clipPathBuilder = ClipPathBuilder(cornerRadius)
    private val clipPath = Path()
    private val bounds = RectF()

    override fun onDraw(canvas: Canvas) {
        // Saving before clipping and restoring after keeps the clip from leaking into later
        // drawing on the same canvas.
        val saveCount = canvas.save()

        // Update bounds instead of creating new RectF
        bounds.set(0f, 0f, width.toFloat(), height.toFloat())

        // Reuse clipPath object and rebuild
        clipPath.set(clipPathBuilder.buildPath(bounds))
        // Clipping before super.onDraw makes the image itself take the rounded shape.
        canvas.clipPath(clipPath)

        super.onDraw(canvas)

        canvas.restoreToCount(saveCount)
    }
}
