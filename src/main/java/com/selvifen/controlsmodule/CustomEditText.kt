/*
 * Styles an edit text from its layout attributes. The text and hint strings go to setKeyText and
 * setHintKeyText, and the font style index is turned into a typeface through TypefaceProvider.
 */
package com.selvifen.controlsmodule

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import fonts.TypefaceProvider
import resources.StyleableResources

class CustomEditText(ctx: Context, attrs: AttributeSet) : AppCompatEditText(ctx, attrs) {

    private var context: Context? = null

    init {
        applyAttributes(ctx, attrs)
    }



    fun applyAttributes(context: Context, attrs: AttributeSet?) {
        this.context = context
        val typedArray: TypedArray = context.obtainStyledAttributes(attrs, StyleableResources.CustomViewAttrs)

        val fontType = typedArray.getInteger(StyleableResources.CustomViewAttrs_fontStyle, -1)
        setKeyText(typedArray.getString(StyleableResources.CustomViewAttrs_text))
        setHintKeyText(typedArray.getString(StyleableResources.CustomViewAttrs_hint))
        // All three values are read before recycling, because the typed array must not be used
        // afterwards. When the fontStyle attribute is missing, fontType is -1 when it reaches the
        // provider.
        typedArray.recycle()

        typeface = TypefaceProvider.getInstance(context).getTypeface(fontType)
    }

    private fun setKeyText(typedString: String?) {
    }

    private fun setHintKeyText(typedString: String?) {
    }
}
