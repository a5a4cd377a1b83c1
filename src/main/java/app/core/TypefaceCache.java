/*
 * Holds one process-wide set of typefaces loaded from font resources and chooses between Myanmar
 * and English faces by the app's language code. getInstance creates the cache once and replaces
 * its context on every call, so language lookups read preferences through the latest context. The
 * per-language getters return a Myanmar face when the code is "2" and an English face otherwise.
 * getTypeface maps integer font ids from text controls onto those getters.
 */
package app.core;

import android.content.Context;
import android.graphics.Typeface;

import androidx.core.content.res.ResourcesCompat;

import com.pelnora.selfcare.utils.AppUtils;

public class TypefaceCache {
    private static TypefaceCache instance;

    /**
     * Every face is final and set once in the constructor; several fields load the same resource
     * id.
     */
    private final Typeface englishBoldFont;

    private final Typeface englishFont;

    private final Typeface englishItalicFont;

    private final Typeface englishLightFont;

    private final Typeface englishMediumFont;

    private final Typeface myanmarFont;

    private final Typeface myanmarLightFont;

    /**
     * Not final: getInstance overwrites it on every call, and the per-language getters read the
     * language through it.
     */
    private Context context;

    private final Typeface buttonFont;

    private final Typeface captionFont;

    private final Typeface hintFont;

    private final Typeface headingFont;

    private final Typeface iconFont;

    private final Typeface labelFont;

    private final Typeface largeFont;

    private final Typeface lightFont;

    private final Typeface monoFont;

    private final Typeface numberFont;

    private final Typeface regularFont;

    private final Typeface semiBoldFont;

    private final Typeface subtitleFont;

    private final Typeface textFont;

    private final Typeface titleFont;

    /**
     * The ResourcesCompat.getFont calls happen on construction, so the first getInstance() pays for all font
     * loading.
     */
    public TypefaceCache(Context context) {
        this.context = context;
        this.myanmarFont = ResourcesCompat.getFont(context, 2131296276);
        this.myanmarLightFont = ResourcesCompat.getFont(context, 2131296275);
        this.englishFont = ResourcesCompat.getFont(context, 2131296266);
        this.englishBoldFont = ResourcesCompat.getFont(context, 2131296265);
        this.englishItalicFont = ResourcesCompat.getFont(context, 2131296264);
        this.englishMediumFont = ResourcesCompat.getFont(context, 2131296280);
        // Uses the same resource id as englishMediumFont, so the English light and medium faces
        // are the same font.
        this.englishLightFont = ResourcesCompat.getFont(context, 2131296280);
        this.textFont = ResourcesCompat.getFont(context, 2131296277);
        this.semiBoldFont = ResourcesCompat.getFont(context, 2131296278);
        this.lightFont = ResourcesCompat.getFont(context, 2131296280);
        this.titleFont = ResourcesCompat.getFont(context, 2131296279);
        this.subtitleFont = ResourcesCompat.getFont(context, 2131296277);
        this.captionFont = ResourcesCompat.getFont(context, 2131296278);
        this.regularFont = ResourcesCompat.getFont(context, 2131296279);
        this.numberFont = ResourcesCompat.getFont(context, 2131296277);
        this.labelFont = ResourcesCompat.getFont(context, 2131296280);
        this.buttonFont = ResourcesCompat.getFont(context, 2131296279);
        this.headingFont = ResourcesCompat.getFont(context, 2131296278);
        this.hintFont = ResourcesCompat.getFont(context, 2131296278);
        this.monoFont = ResourcesCompat.getFont(context, 2131296280);
        this.iconFont = ResourcesCompat.getFont(context, 2131296277);
        this.largeFont = ResourcesCompat.getFont(context, 2131296279);
    }

    /**
     * Only the first call's context loads fonts, and later calls only replace the stored context;
     * calling the public constructor directly loads every font again without becoming the shared
     * instance.
     */
    public static TypefaceCache getInstance(Context context) {
        TypefaceCache instance = TypefaceCache.instance;
        if (instance == null) {
            TypefaceCache instance2 = new TypefaceCache(context);
            TypefaceCache.instance = instance2;
            instance2.context = context;
            return instance2;
        }
        instance.context = context;
        return instance;
    }

    /**
     * Reads the "language" preference directly instead of going through AppUtils.getLanguageCode
     * as the other per-language getters do; for any other code it gives englishLightFont.
     */
    public Typeface getLightFontForLanguage() {
        if (SecurePrefs.getInstance(this.context).getString("language").equals("2")) {
            return this.myanmarFont;
        }
        return this.englishLightFont;
    }

    public Typeface getRegularFontForLanguage() {
        if (AppUtils.getLanguageCode(this.context).equals("2")) {
            return this.myanmarFont;
        }
        return this.englishFont;
    }

    public Typeface getMyanmarFont() {
        return this.myanmarFont;
    }

    public Typeface getEnglishFont() {
        return this.englishFont;
    }

    public Typeface getNumberFont() {
        return this.numberFont;
    }

    public Typeface getHeadingFont() {
        return this.headingFont;
    }

    public Typeface getButtonFont() {
        return this.buttonFont;
    }

    public Typeface getLabelFont() {
        return this.labelFont;
    }

    public Typeface getBoldFontForLanguage() {
        if (AppUtils.getLanguageCode(this.context).equals("2")) {
            return this.myanmarFont;
        }
        return this.englishBoldFont;
    }

    public Typeface getEnglishBoldFont() {
        return this.englishBoldFont;
    }

    /**
     * Makes the same choice as getRegularFontForLanguage; getTypeface uses it for every id it does
     * not map.
     */
    public Typeface getDefaultFontForLanguage() {
        if (AppUtils.getLanguageCode(this.context).equals("2")) {
            return this.myanmarFont;
        }
         return this.englishFont;
    }

    /**
     * Same face as getEnglishFont.
     */
    public Typeface getEnglishRegularFont() {
        return this.englishFont;
    }

    public Typeface getEnglishItalicFont() {
        return this.englishItalicFont;
    }

    /**
     * Same face as getEnglishBoldFont, whatever the language.
     */
    public Typeface getBoldFont() {
        return this.englishBoldFont;
    }

    public Typeface getEnglishMediumFont() {
        return this.englishMediumFont;
    }

    /**
     * The only getter that returns myanmarLightFont, chosen when the language code is "2".
     */
    public Typeface getMediumFontForLanguage() {
        if (AppUtils.getLanguageCode(this.context).equals("2")) {
            return this.myanmarLightFont;
        }
        return this.englishMediumFont;
    }

    /**
     * Code "2" gets the regular Myanmar face, since the cache has no Myanmar italic.
     */
    public Typeface getItalicFontForLanguage() {
        if (AppUtils.getLanguageCode(this.context).equals("2")) {
            return this.myanmarFont;
        }
        return this.englishItalicFont;
    }

    /**
     * From here to the end of the getters, each returns its fixed face whatever the language.
     */
    public Typeface getSemiBoldFont() {
        return this.semiBoldFont;
    }

    public Typeface getLightFont() {
        return this.lightFont;
    }

    public Typeface getSubtitleFont() {
        return this.subtitleFont;
    }

    public Typeface getTextFont() {
        return this.textFont;
    }

    public Typeface getTitleFont() {
        return this.titleFont;
    }

    public Typeface getIconFont() {
        return this.iconFont;
    }

    public Typeface getHintFont() {
        return this.hintFont;
    }

    public Typeface getLargeFont() {
        return this.largeFont;
    }

    public Typeface getMonoFont() {
        return this.monoFont;
    }

    public Typeface getCaptionFont() {
        return this.captionFont;
    }

    public Typeface getRegularFont() {
        return this.regularFont;
    }

    /**
     * The face for a font id of the custom text controls' "fontId"/"customFont" attribute, as
     * controls.CustomTextView maps them (3 italic, 4 and 5 regular, 6 and 7 Myanmar, 8 and 9
     * English, 10, 12 and 13 medium, for the current language); any other id, 11 among them,
     * gives the language's default face.
     */
    public Typeface getTypeface(int fontId) {
        // Ids 6 to 9 ignore the language setting, while 3, 4, 5, 10, 12, 13 and every other id
        // depend on it.
        switch (fontId) {
            case 3:
                return getItalicFontForLanguage();
            case 4:
            case 5:
                return getRegularFontForLanguage();
            case 6:
            case 7:
                return getMyanmarFont();
            case 8:
            case 9:
                return getEnglishFont();
            case 10:
            case 12:
            case 13:
                return getMediumFontForLanguage();
            default:
                return getDefaultFontForLanguage();
        }
    }
}
