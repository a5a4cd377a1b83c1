/*
 * Styles a Material checkbox from its layout attributes. The font style index becomes a typeface
 * through TypefaceProvider, and the text attribute is passed to setKeyText.
 */
package com.selvifen.controlsmodule

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import com.google.android.material.checkbox.MaterialCheckBox
import fonts.TypefaceProvider
import resources.StyleableResources

class CustomCheckbox(ctx: Context, attrs: AttributeSet) : MaterialCheckBox(ctx, attrs){

    private var context: Context? = null

    init {
        applyAttributes(ctx, attrs)
    }


    fun applyAttributes(context: Context, attrs: AttributeSet?) {
        this.context = context
        val typedArray: TypedArray = context.obtainStyledAttributes(attrs, StyleableResources.CustomViewAttrs)
        val fontType = typedArray.getInteger(StyleableResources.CustomViewAttrs_fontStyle, -1)
        setKeyText(typedArray.getString(StyleableResources.CustomViewAttrs_text))
        // fontType must be read before the typed array is recycled. When the fontStyle attribute
        // is missing, the provider receives -1.
        typedArray.recycle()
        typeface = TypefaceProvider.getInstance(context).getTypeface(fontType)
    }

    private fun setKeyText(typedString: String?) {
    }
}
