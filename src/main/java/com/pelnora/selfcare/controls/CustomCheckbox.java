/*
 * Checkbox whose label and typeface come from custom XML attributes. A string key is resolved
 * through AppStringsManager to set the text, and a numeric font code picks a language-aware font
 * from TypefaceCache. Both constructors call applyFontAttributes after the platform setup, so
 * these XML values override what the theme applied.
 */
package com.pelnora.selfcare.controls;

import com.pelnora.selfcare.R;

import app.core.AppStringsManager;
import app.core.TypefaceCache;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;


public class CustomCheckbox extends AppCompatCheckBox {


    public CustomCheckbox(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        applyFontAttributes(context, attributeSet);
    }

    /**
     * Uses the CustomTextView attribute set shared by these controls, so the same customFont codes
     * and string keys work here.
     */
    public void applyFontAttributes(Context context, AttributeSet attributeSet) {
        TypedArray ta = context.obtainStyledAttributes(attributeSet, R.styleable.CustomTextView);
        // customFont selects the font. -1 and any value without a case
        // below leave the inherited typeface untouched.
        int fontType = ta.getInteger(R.styleable.CustomTextView_customFont, -1);

        // stringsKeyText holds a string key, not the label itself. The text is replaced only when the
        // lookup returns a non-empty value, so an unknown key keeps the XML text.
        String hintText = ta.getString(R.styleable.CustomTextView_stringsKeyText);
        if (!TextUtils.isEmpty(hintText)){
            String hint = AppStringsManager.getInstance().getStringForKey(context, hintText);
            if (!TextUtils.isEmpty(hint))
                setText(hint);
        }
        // Recycled only after both attributes are read. The font code is held in a local, so the
        // switch still runs after the array is released.
        ta.recycle();

        // Codes 6 and 7 both select the Myanmar font, and codes 10 and 13 give the same bold
        // medium font. Passing Typeface.BOLD asks for the bold style of the given family. Codes
        // above 14, such as 15 to 22 and 28 used by the other controls, change nothing here.
        switch (fontType) {
            case 3:
                setTypeface(TypefaceCache.getInstance(context).getItalicFontForLanguage());
                break;

            case 4:
                setTypeface(TypefaceCache.getInstance(context).getRegularFontForLanguage());
                break;

            case 5:
                setTypeface(TypefaceCache.getInstance(context).getRegularFontForLanguage(), Typeface.BOLD);
                break;

            case 6:
            case 7:
                setTypeface(TypefaceCache.getInstance(context).getMyanmarFont());
                break;

            case 8:
                setTypeface(TypefaceCache.getInstance(context).getEnglishFont());
                break;

            case 9:
                setTypeface(TypefaceCache.getInstance(context).getEnglishFont(), Typeface.BOLD);
                break;

            case 10:
                setTypeface(TypefaceCache.getInstance(context).getMediumFontForLanguage(), Typeface.BOLD);
                break;
            case 11:
                setTypeface(TypefaceCache.getInstance(context).getDefaultFontForLanguage(), Typeface.BOLD);
                break;

            case 12:
                setTypeface(TypefaceCache.getInstance(context).getMediumFontForLanguage());
                break;
            case 13:
                setTypeface(TypefaceCache.getInstance(context).getMediumFontForLanguage(), Typeface.BOLD);
                break;

            case 14:
                setTypeface(TypefaceCache.getInstance(context).getBoldFontForLanguage());
                break;
        }
    }

    public CustomCheckbox(Context context, AttributeSet attributeSet, int styleAttrs) {
        super(context, attributeSet, styleAttrs);
        applyFontAttributes(context, attributeSet);
    }

}
