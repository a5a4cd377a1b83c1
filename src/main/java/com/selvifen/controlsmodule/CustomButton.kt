package com.selvifen.controlsmodule

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton
import app.core.TypefaceCache
import com.pelnora.selfcare.R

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
        val typedArray: TypedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomTextView)
        val fontType = typedArray.getInteger(R.styleable.CustomTextView_customFont, -1)
        setKeyText(typedArray.getString(R.styleable.CustomTextView_stringsKeyText))
        // The typed array is recycled before the typeface lookup, so fontType must be read first;
        // a missing customFont attribute reaches TypefaceCache as -1.
        typedArray.recycle()
        typeface = TypefaceCache.getInstance(context).getTypeface(fontType)
    }

    private fun setKeyText(typedString: String?) {
    }
}
