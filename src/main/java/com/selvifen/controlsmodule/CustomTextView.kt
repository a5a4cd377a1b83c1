/*
 * A Material text view that, when inflated, reads a font id and key text from the
 * CustomTextControl styleable and applies the typeface that TypefaceCache returns for that id.
 * setCustomTypeFace later swaps the font through the same cache.
 */
package com.selvifen.controlsmodule

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.textview.MaterialTextView
import app.core.TypefaceCache
import com.pelnora.selfcare.utils.AppLogger

class CustomTextView(ctx: Context,attrs: AttributeSet): MaterialTextView(ctx,attrs) {
    private var context: Context? = null

    init {
        applyAttributes(ctx,attrs)
    }

    fun applyAttributes(context: Context, attrs: AttributeSet)
    {
        this.context = context
        AppLogger.logInfo("In CustomTextView","In CustomTextView init::")
        // The typed array is recycled once both values are read and before the typeface lookup, so
        // it is never used after recycling.
        val tArray = context.obtainStyledAttributes(attrs, R.styleable.CustomTextControl)
        // Missing fontId gives -1, which goes straight to TypefaceCache as the font id.
        val lFontId = tArray.getInteger(R.styleable.CustomTextControl_fontId, -1)
        val lKeyText = tArray.getString(R.styleable.CustomTextControl_keyText)
        setKeyText(lKeyText)
        tArray.recycle()
        val lTypeface = TypefaceCache.getInstance(context).getTypeface(lFontId)
        setTypeface(lTypeface)
    }

    fun setCustomTypeFace(aFontId: Int)
    {
        // Uses the view's own context rather than the stored field.
        val lTypeface = TypefaceCache.getInstance(getContext()).getTypeface(aFontId)
        setTypeface(lTypeface) }

    // The key text attribute is read but not applied.
    private fun setKeyText(aKeyText: String?) {
    }

}
