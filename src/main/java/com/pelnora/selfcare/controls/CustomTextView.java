/*
 * Text view that reads three custom attributes when it is inflated. Two strings keys, for the hint
 * and the text, are each looked up through AppStringsManager, and an integer customFont picks a
 * typeface from TypefaceCache. Both constructors call applyStyle after super, so these values
 * override the superclass's. Both performLongClick overloads are wrapped so that a
 * NullPointerException from the superclass is swallowed instead of propagating.
 */
package com.pelnora.selfcare.controls;

import app.core.AppStringsManager;
import app.core.TypefaceCache;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.pelnora.selfcare.R;

/**
 * <h2>CustomTextView</h2>
 * <p>Text view that takes its hint, text and font from the custom attributes.</p>
 */
public class CustomTextView extends AppCompatTextView {

    /**
     * <p>Constructor used for loading the textview </p>
     *
     * @param context       - Contains The application's current context
     * @param attributeSets - Contains the layout properties that defines the view.
     */
    public CustomTextView(Context context, AttributeSet attributeSets) {
        super(context, attributeSets);
        applyStyle(context, attributeSets);
    }

    /**
     * <p>Applies the hint, the text and the font given by the custom attributes </p>
     *
     * @param context       - Contains The application's current context
     * @param attributeSets - Contains the layout properties that defines the view.
     */
    public void applyStyle(Context context, AttributeSet attributeSets) {
        TypedArray a = context.obtainStyledAttributes(attributeSets, R.styleable.CustomTextView);
        int style = a.getInteger(R.styleable.CustomTextView_customFont, -1);

        String hint = a.getString(R.styleable.CustomTextView_stringsKeyHint);
        // The hint is set only when both the key and its looked-up string are non-empty. Otherwise
        // the layout's own hint stays.
        if (!TextUtils.isEmpty(hint)) {
            String hintText = AppStringsManager.getInstance().getStringForKey(context, hint);
            if (!TextUtils.isEmpty(hintText))
                setHint(hintText);
        }

        String text = a.getString(R.styleable.CustomTextView_stringsKeyText);
        if (!TextUtils.isEmpty(text)) {
            // The text key is handled the same way. The looked-up value goes to setText even
            // though the local is named hintText.
            String hintText = AppStringsManager.getInstance().getStringForKey(context, text);
            if (!TextUtils.isEmpty(hintText))
                setText(hintText);
        }
        // Recycled before the switch, which uses only the int already read.
        a.recycle();
        // For example, customFont 5 gives the current language's regular font with the bold style.
        // Any value not handled below, including the default -1, leaves the typeface unchanged.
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
            // Several values map to the same call: 6 and 7, 10 and 13, and 12 and 15 each set one
            // font with the same style.
            case 6:
                setTypeface(TypefaceCache.getInstance(context).getMyanmarFont());
                break;
            case 7:
                setTypeface(TypefaceCache.getInstance(context).getMyanmarFont());
                break;
            // Values 8 and 9 both use the English font, and 9 adds the bold style.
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
                setTypeface(TypefaceCache.getInstance(context).getEnglishBoldFont());
                break;
            case 17:
                setTypeface(TypefaceCache.getInstance(context).getLightFontForLanguage());
                break;
            // Values 18, 19 and 23 all set the semi-bold font, and 20 and 22 both set the light
            // font.
            case 18:
                setTypeface(TypefaceCache.getInstance(context).getSemiBoldFont());
                break;
            case 19:
                setTypeface(TypefaceCache.getInstance(context).getSemiBoldFont());
                break;
            case 20:
                setTypeface(TypefaceCache.getInstance(context).getLightFont());
                break;
            case 21:
                setTypeface(TypefaceCache.getInstance(context).getEnglishMediumFont());
                break;
            case 22:
                setTypeface(TypefaceCache.getInstance(context).getLightFont());
                break;
            case 23:
                setTypeface(TypefaceCache.getInstance(context).getSemiBoldFont());
                break;
            // From 24 to 35, each value calls its own TypefaceCache getter, with no style
            // argument.
            case 24:
                setTypeface(TypefaceCache.getInstance(context).getTitleFont());
                break;
            case 25:
                setTypeface(TypefaceCache.getInstance(context).getSubtitleFont());
                break;
            case 26:
                setTypeface(TypefaceCache.getInstance(context).getLabelFont());
                break;
            case 27:
                setTypeface(TypefaceCache.getInstance(context).getNumberFont());
                break;
            case 28:
                setTypeface(TypefaceCache.getInstance(context).getButtonFont());
                break;
            case 29:
                setTypeface(TypefaceCache.getInstance(context).getHeadingFont());
                break;
            case 30:
                setTypeface(TypefaceCache.getInstance(context).getHintFont());
                break;
            case 31:
                setTypeface(TypefaceCache.getInstance(context).getMonoFont());
                break;
            case 32:
                setTypeface(TypefaceCache.getInstance(context).getIconFont());
                break;
            case 33:
                setTypeface(TypefaceCache.getInstance(context).getRegularFont());
                break;
            case 34:
                setTypeface(TypefaceCache.getInstance(context).getBoldFont());
                break;
            case 35:
                setTypeface(TypefaceCache.getInstance(context).getLargeFont());
                break;
            default:
                break;

        }
    }

    /**
     * Any NullPointerException thrown while the superclass handles the long click is caught here.
     * Returning true reports the event as consumed.
     */
    @Override
    public boolean performLongClick(float x, float y) {
        try {
            return super.performLongClick(x, y);
        } catch (NullPointerException ex) {
            return true;
        }
    }

    @Override
    public boolean performLongClick() {
        try {
            return super.performLongClick();
        } catch (NullPointerException ex) {
            return true;
        }
    }

    /**
     * Applies the same attributes when a default style attribute is supplied.
     */
    public CustomTextView(Context context, AttributeSet attributeSets, int defStyleAttr) {
        super(context, attributeSets, defStyleAttr);
        applyStyle(context, attributeSets);
    }

}
