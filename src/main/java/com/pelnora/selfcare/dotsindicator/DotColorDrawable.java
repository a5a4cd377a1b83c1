/*
 * A GradientDrawable whose setColor also records the last ARGB value in a private field.
 */
package com.pelnora.selfcare.dotsindicator;

import android.graphics.drawable.GradientDrawable;

public final class DotColorDrawable extends GradientDrawable {


    private int color;

    @Override
    public void setColor(int argb) {
        super.setColor(argb);
        this.color = argb;
    }

}
