package com.velsalin.fireworklibrary.mvvm

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

import androidx.lifecycle.q_2

import qf.MvvmView
import qf.OwnerNotFoundException

/**
 * Base for frame layouts that bind to an owner once attached; the binding happens on every attach,
 * not at construction.
 */
internal abstract class MvvmFrameLayout<T> @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs), MvvmView<T> {
    abstract val viewModel: T

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The hosting context has to act as the owner this view binds to
        (context as? q_2)?.let {
            onOwnerAttached(it)
        } ?: throw OwnerNotFoundException()
    }
}
