/*
 * Material text input whose typeface and hint come from custom XML attributes.
 * applyFontAttributes, called by both constructors, logs the font code, turns string keys into a
 * hint through AppStringsManager, and then selects a TypefaceCache font from the code. It accepts
 * the widest code range of these controls, including 18 to 22 and 28.
 */
package com.pelnora.selfcare.controls;

import com.pelnora.selfcare.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;

import app.core.AppStringsManager;
import app.core.TypefaceCache;

import com.google.android.material.textfield.TextInputEditText;
import com.pelnora.selfcare.utils.AppLogger;

public class CustomEditText extends TextInputEditText {


    public CustomEditText(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        applyFontAttributes(context, attributeSet);
    }

    public CustomEditText(Context context, AttributeSet attributeSet, int styleAttr) {
        super(context, attributeSet, styleAttr);
        applyFontAttributes(context, attributeSet);
    }

    public void applyFontAttributes(Context context, AttributeSet attributeSet) {

        // Reads the shared CustomTextView attribute set. A font code missing from the XML defaults
        // to -1, which matches no case.
        TypedArray ta = context.obtainStyledAttributes(attributeSet, R.styleable.CustomTextView);
        int fontType = ta.getInteger(R.styleable.CustomTextView_customFont, -1);
        // Logged on every inflation, including the -1 default.
        AppLogger.logInfo("CustomEditText", "CustomEditText fontType: " + fontType);
        // Both stringsKeyHint and stringsKeyText are looked up as string keys and applied as the
        // hint. stringsKeyText is applied second, so when both resolve it wins.
        String hintText = ta.getString(R.styleable.CustomTextView_stringsKeyHint);
        // An empty key skips the lookup, and an empty lookup result keeps whatever hint the XML or
        // theme already set.
        if (!TextUtils.isEmpty(hintText)){
            String hint = AppStringsManager.getInstance().getStringForKey(context, hintText);
            if (!TextUtils.isEmpty(hint))
                setHint(hint);
        }
        hintText = ta.getString(R.styleable.CustomTextView_stringsKeyText);
        if (!TextUtils.isEmpty(hintText)){
            String hint = AppStringsManager.getInstance().getStringForKey(context, hintText);
            if (!TextUtils.isEmpty(hint))
                setHint(hint);
        }
        // Released only after the font code and both string keys are read.
        ta.recycle();

        // Case order has no effect in a switch. Aliases: 3 and 17 give italic, 12 and 15 give
        // medium, 10 and 13 give bold medium, and 6 and 7 give Myanmar.
        switch (fontType) {
            case 28:
                setTypeface(TypefaceCache.getInstance(context).getButtonFont());
                break;

            case 22:
                setTypeface(TypefaceCache.getInstance(context).getBoldFont());
                break;

            case 17:
                setTypeface(TypefaceCache.getInstance(context).getItalicFontForLanguage());
                break;

            case 16:
                setTypeface(TypefaceCache.getInstance(context).getEnglishBoldFont());
                break;

            case 15:
                setTypeface(TypefaceCache.getInstance(context).getMediumFontForLanguage());
                break;

            case 14:
                setTypeface(TypefaceCache.getInstance(context).getBoldFontForLanguage());
                break;

            case 13:
                setTypeface(TypefaceCache.getInstance(context).getMediumFontForLanguage(), Typeface.BOLD);
                break;

            case 12:
                setTypeface(TypefaceCache.getInstance(context).getMediumFontForLanguage());
                break;

            case 11:
                setTypeface(TypefaceCache.getInstance(context).getDefaultFontForLanguage(), Typeface.BOLD);
                break;
            case 10:
                setTypeface(TypefaceCache.getInstance(context).getMediumFontForLanguage(), Typeface.BOLD);
                break;

            case 9:
                setTypeface(TypefaceCache.getInstance(context).getEnglishFont(), Typeface.BOLD);
                break;

            case 8:
                setTypeface(TypefaceCache.getInstance(context).getEnglishFont());
                break;

            case 6:
            case 7:
                setTypeface(TypefaceCache.getInstance(context).getMyanmarFont());
                break;

            case 5:
                setTypeface(TypefaceCache.getInstance(context).getRegularFontForLanguage(), Typeface.BOLD);
                break;

            case 4:
                setTypeface(TypefaceCache.getInstance(context).getRegularFontForLanguage());
                break;

            case 3:
                setTypeface(TypefaceCache.getInstance(context).getItalicFontForLanguage());
                break;

            // Codes 18 to 22 and 28 appear only in this control, not in the checkbox or the
            // checked text view.
            case 18:
                setTypeface(TypefaceCache.getInstance(context).getTextFont());
                break;
            case 19:
                setTypeface(TypefaceCache.getInstance(context).getSemiBoldFont());
                break;
            case 20:
                setTypeface(TypefaceCache.getInstance(context).getLightFont());
                break;
            case 21:
                // Code 21 sets the default language font plainly, while code 11 adds the bold
                // style to the same font.
                setTypeface(TypefaceCache.getInstance(context).getDefaultFontForLanguage());
                break;
        }
    }

}
