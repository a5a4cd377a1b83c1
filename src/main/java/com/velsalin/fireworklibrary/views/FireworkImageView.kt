/*
 * Image view that loads a URL with Glide and records when a load succeeds. Setting radius above
 * zero adds a center crop and rounded corners to requestOptions. Setting imageUrl clears the
 * current image and starts a load that uses those options only while radius is above zero.
 */
package com.velsalin.fireworklibrary.views

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target

class FireworkImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : AppCompatImageView(context, attrs, defStyleAttr) {

    var requestOptions = RequestOptions()

    /**
     * radius is read when imageUrl is assigned, so set it first for the rounded load to apply.
     */
    var radius = 0F
        set(value) {
            field = value
            // toInt truncates, so a radius of 0.9 adds no rounding and 12.7 rounds the corners by
            // 12 pixels.
            if (field.toInt() > 0) {
                requestOptions = requestOptions.transforms(CenterCrop(), RoundedCorners(field.toInt()))
            }
            invalidate()
        }

    var imageUrl: String? = null
        set(value) {
            this.setImageResource(0)
            field = value

            // With a positive radius, a null URL starts no load; with radius 0, the null is handed
            // to Glide as it is.
            if (radius.toInt() > 0) {
                field?.let {
                    Glide.with(context).load(it).apply(requestOptions).J0(object : RequestListener<Drawable?> {
                        // Returning false from both callbacks lets Glide go on to put the result
                        // or error into this view; imageLoaded is set only on success.
                        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable?>?, isFirstResource: Boolean) = false

                        override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable?>?, dataSource: DataSource?, isFirstResource: Boolean) = false.also {
                            imageLoaded = true
                        }
                    }).into(this)
                }
            } else {
                Glide.with(context).load(field).J0(object : RequestListener<Drawable?> {
                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable?>?, isFirstResource: Boolean) = false

                    override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable?>?, dataSource: DataSource?, isFirstResource: Boolean) = false.also {
                        imageLoaded = true
                    }
                }).into(this)
            }
        }

    var imageLoaded = false
}
