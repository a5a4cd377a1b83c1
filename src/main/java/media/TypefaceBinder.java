package media;

import android.graphics.Typeface;
import android.os.Binder;

/** Hands a Typeface to another activity of the same process in a Bundle. */
public class TypefaceBinder extends Binder {
    private final Typeface typeface;

    public TypefaceBinder(Typeface typeface) {
        this.typeface = typeface;
    }

    public Typeface getTypeface() {
        return typeface;
    }
}
