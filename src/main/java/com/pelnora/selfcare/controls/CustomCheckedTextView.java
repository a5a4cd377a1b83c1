/*
 * Checked text view that applies a language-aware typeface from the customFont XML code, reading
 * only the font attribute and leaving its text as written.
 */
package com.pelnora.selfcare.controls;

import com.pelnora.selfcare.R;

import app.core.TypefaceCache;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckedTextView;


public class CustomCheckedTextView extends AppCompatCheckedTextView {


    public CustomCheckedTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        applyFontAttributes(context, attributeSet);
    }

    public CustomCheckedTextView(Context context, AttributeSet attributeSet, int tyleAttrs) {
        super(context, attributeSet, tyleAttrs);
        applyFontAttributes(context, attributeSet);
    }

    public void applyFontAttributes(Context context, AttributeSet attributeSet) {
        // Same CustomTextView attribute set as the other controls, so their font codes line up
        // with these.
        TypedArray ta = context.obtainStyledAttributes(attributeSet, R.styleable.CustomTextView);

        int fontType = ta.getInteger(R.styleable.CustomTextView_customFont, -1);
        // Only the font code is needed, so the array is released before any font is loaded.
        ta.recycle();

        // Accepts codes 3 to 17, several of them aliases: 6 and 7 both give the Myanmar font, 15
        // matches 12, 17 matches 3, and 10 matches 13. Any other code, including the default -1,
        // keeps the inherited typeface.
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
            case 15:
                setTypeface(TypefaceCache.getInstance(context).getMediumFontForLanguage());
                break;

            case 16:
                // Code 16 uses a dedicated English bold family, whereas code 9 adds Typeface.BOLD
                // to the regular English font.
                setTypeface(TypefaceCache.getInstance(context).getEnglishBoldFont());
                break;

            case 17:
                setTypeface(TypefaceCache.getInstance(context).getItalicFontForLanguage());
                break;

        }
    }

}
