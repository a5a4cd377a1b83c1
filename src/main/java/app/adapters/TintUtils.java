/*
 * Wraps creation of a BlendModeColorFilter from a color and blend mode; BlendModeColorFilter needs
 * API level 29 or higher.
 */
package app.adapters;

import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;

public abstract class TintUtils {

    public static BlendModeColorFilter createBlendFilter(int color, BlendMode blendMode) {
        return new BlendModeColorFilter(color, blendMode);
    }
}
