/*
 * Loads drawable resources and tints them, either with a colour value or with a colour resource
 * that is first resolved through the context.
 */
package media;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

/** Drawables of the chat screens, tinted with a style colour or a colour resource. */
public class DrawableUtils {

    public static Drawable getDrawable(Context context, int drawableRes) {
        return ContextCompat.getDrawable(context, drawableRes);
    }

    public static Drawable wrap(Drawable drawable) {
        // mutate gives this drawable its own state, so the tint does not spread to other drawables
        // loaded from the same resource.
        return DrawableCompat.wrap(drawable).mutate();
    }

    public static void setTint(Drawable drawable, int color) {
        DrawableCompat.setTint(drawable, color);
    }

    public static Drawable getTintedDrawable(Context context, int drawableRes, int color) {
        // The tint goes on the wrapped, mutated copy, not on the drawable as loaded from
        // resources.
        Drawable drawable = wrap(getDrawable(context, drawableRes));
        setTint(drawable, color);
        return drawable;
    }

    public static Drawable getTintedDrawableById(Context context, int drawableRes, int colorRes) {
        return getTintedDrawable(context, drawableRes, ContextCompat.getColor(context, colorRes));
    }
}
