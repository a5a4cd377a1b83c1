package com.zendevia.imageloader.transformers

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Shader
import com.zendevia.imageloader.FwImageLoaderOption
import com.zendevia.imageloader.FwImageLoaderTransformer
import com.zendevia.imageloader.FwRoundedCorner

/**
 * Radius is in bitmap pixels; with the default 0 every corner stays square even when flagged.
 */
internal class FwImageLoaderRoundedCornerTransformer(
    private val radius: Float = 0f
) : FwImageLoaderTransformer {

    /**
     * Always returns a new ARGB_8888 bitmap of the source size; pixels outside the rounded path
     * stay transparent.
     */
    private fun roundedCornerBitmap(
        src: Bitmap,
        radius: Float,
        corner: FwRoundedCorner?
    ): Bitmap {
        // A null corner rounds no corner, so the output is the source copied into a new bitmap
        // with square edges.
        val roundTopLeftCorner = corner?.roundTopLeftCorner ?: false
        val roundTopRightCorner = corner?.roundTopRightCorner ?: false
        val roundBottomLeftCorner = corner?.roundBottomLeftCorner ?: false
        val roundBottomRightCorner = corner?.roundBottomRightCorner ?: false

        // Create a bitmap object
        val output: Bitmap =
            Bitmap.createBitmap(src.width, src.height, Bitmap.Config.ARGB_8888)

        // Create a canvas to draw on the new bitmap
        val canvas = Canvas(output)

        // Create a paint object
        val paint = Paint().apply {
            // Anti-aliasing smooths the curved edges; without it the arcs would show jagged
            // pixels.
            isAntiAlias = true

            // Set bitmap as paint shader
            shader = BitmapShader(
                src,
                Shader.TileMode.CLAMP,
                Shader.TileMode.CLAMP
            )
        }

        // Create a rectangle object with bitmap bounds
        val rect = RectF(
            0f, 0f,
            src.width.toFloat(),
            src.height.toFloat()
        )

        // Define radius for top left, top right, bottom right and bottom left corner
        val radii = floatArrayOf(
            if (roundTopLeftCorner.not()) 0f else radius, if (roundTopLeftCorner.not()) 0f else radius,
            if (roundTopRightCorner.not()) 0f else radius, if (roundTopRightCorner.not()) 0f else radius,
            if (roundBottomRightCorner.not()) 0f else radius, if (roundBottomRightCorner.not()) 0f else radius,
            if (roundBottomLeftCorner.not()) 0f else radius, if (roundBottomLeftCorner.not()) 0f else radius
        )

        // Create a path for the rounded rectangle
        val path = Path()

        // Add rounded corner to rectangle path
        path.addRoundRect(rect, radii, Path.Direction.CW)
        // Corners appear in the radii array clockwise from top left, with an x and y value each,
        // e.g. a radius of 8 on the top left gives 8, 8, 0, 0, 0, 0, 0, 0.
        path.close()

        // Draw round rectangle path on canvas
        canvas.drawPath(path, paint)

        // The source bitmap is never drawn into or recycled here, so the caller still owns it.
        return output
    }

    /**
     * The radius fixed at construction applies to every corner that the option marks for rounding.
     */
    override fun transform(bitmap: Bitmap, fwImageLoaderOption: FwImageLoaderOption): Bitmap {
        return roundedCornerBitmap(bitmap, radius, fwImageLoaderOption.fwRoundedCorner)
    }
}
