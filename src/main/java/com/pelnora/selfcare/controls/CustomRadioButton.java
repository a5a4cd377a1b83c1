/*
 * Radio button that reads two custom attributes from the CustomTextView styleable when it is
 * inflated. A strings key's looked-up value becomes the label, and an integer customFont picks a
 * typeface from TypefaceCache. Both constructors call applyStyle after super, so these values
 * override what the superclass set from the same attributes.
 */
package com.pelnora.selfcare.controls;

import app.core.AppStringsManager;
import app.core.TypefaceCache;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.pelnora.selfcare.R;

/**
 * <h2>CustomRadioButton</h2>
 * <p>Radio button that takes its text and font from the custom attributes.</p>
 */
public class CustomRadioButton extends AppCompatRadioButton {

    /**
     * <p>Constructor used for loading the view </p>
     *
     * @param context       - Contains The application's current context
     * @param attributeSets - Contains the layout properties that defines the view.
     */
    public CustomRadioButton(Context context, AttributeSet attributeSets) {
        super(context, attributeSets);
        applyStyle(context, attributeSets);
    }

    /**
     * <p>Applies the text and the font given by the custom attributes </p>
     *
     * @param context       - Contains The application's current context
     * @param attributeSets - Contains the layout properties that defines the view.
     */
    public void applyStyle(Context context, AttributeSet attributeSets) {
        TypedArray a = context.obtainStyledAttributes(attributeSets, R.styleable.CustomTextView);
        int style = a.getInteger(R.styleable.CustomTextView_customFont, -1);
        // Despite the local names, the key comes from stringsKeyText and its value goes to
        // setText, not to the hint.
        String hint = a.getString(R.styleable.CustomTextView_stringsKeyText);
        if (!TextUtils.isEmpty(hint)) {
            String hintText = AppStringsManager.getInstance().getStringForKey(context, hint);
            // The label is replaced only when both the key and its looked-up string are non-empty.
            // Otherwise any text from the layout stays.
            if (!TextUtils.isEmpty(hintText)) {
                setText(hintText);
            }
        }
        // Recycled before the switch, which uses only the int already read.
        a.recycle();
        // For example, customFont 5 gives the current language's regular font with the bold style.
        // Any value outside 3 to 14, including the default -1, leaves the typeface unchanged.
        switch (style) {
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
                // Cases 6 and 7 set the same font. Cases 10 and 13 also match each other, both
                // setting the medium font in bold.
                setTypeface(TypefaceCache.getInstance(context).getMyanmarFont());
                break;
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
            default:
                break;

        }
    }

    /**
     * Applies the same attributes when a default style attribute is supplied.
     */
    public CustomRadioButton(Context context, AttributeSet attributeSets, int defStyleAttr) {
        super(context, attributeSets, defStyleAttr);
        applyStyle(context, attributeSets);
    }
}
