/*
 * Radio button that, when inflated, reads a font index and a key text from the shared text-control
 * attribute set. It then applies the typeface that a font cache returns for that index.
 */
package com.selvifen.controlsmodule

import a5.FontCache
import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import b5.CustomTextControlAttrs
import com.google.android.material.radiobutton.MaterialRadioButton

class CustomRadioButton : MaterialRadioButton {
    private var context: Context? = null

    /**
     * Attributes are applied during inflation, so the typeface is in place before the button is
     * first drawn.
     */
    constructor(ctx: Context, attrs: AttributeSet) : super(ctx, attrs) {
        applyAttributes(ctx, attrs)
    }

    private fun setKeyText(aKeyText: String?) {
    }

    fun applyAttributes(context: Context, attrs: AttributeSet?) {

        this.context = context
        val a: TypedArray = context.obtainStyledAttributes(attrs, CustomTextControlAttrs.styleable)
        // A missing attribute yields -1, which goes to the cache unchanged.
        val font = a.getInteger(CustomTextControlAttrs.fontIndex, -1)
        val keyText = a.getString(CustomTextControlAttrs.keyTextIndex)
        this.setKeyText(keyText)
        // Recycled before the font lookup, since the array must not be read after this.
        a.recycle()
        val cache = FontCache.getInstance(context)
        val face = cache.getTypeface(font)
        typeface = face
    }
}
