package com.selvifen.controlsmodule

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton
import fonts.TypefaceProvider
import resources.StyleableResources

class CustomButton(ctx: Context, attrs: AttributeSet) :
    AppCompatButton(ctx, attrs) {

    private var context: Context? = null

    init {
        applyAttributes(ctx, attrs)
    }


    fun applyAttributes(context: Context, attrs: AttributeSet?) {
        this.context = context
        // attrs may be null here, in which case only theme defaults apply and both reads fall back
        // (-1 and null).
        val typedArray: TypedArray = context.obtainStyledAttributes(attrs, StyleableResources.CustomViewAttrs)
        val fontType = typedArray.getInteger(StyleableResources.CustomViewAttrs_fontStyle, -1)
        setKeyText(typedArray.getString(StyleableResources.CustomViewAttrs_text))
        // The typed array is recycled before the typeface lookup, so fontType must be read first;
        // a missing fontStyle attribute reaches the provider as -1.
        typedArray.recycle()
        typeface = TypefaceProvider.getInstance(context).getTypeface(fontType)
    }

    private fun setKeyText(typedString: String?) {
    }
}
