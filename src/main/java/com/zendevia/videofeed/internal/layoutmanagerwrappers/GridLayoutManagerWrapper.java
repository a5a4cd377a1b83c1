/*
 * Keeps GridLayoutManager's layout but turns off predictive item animations.
 */
package com.zendevia.videofeed.internal.layoutmanagerwrappers;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;

public final class GridLayoutManagerWrapper extends GridLayoutManager {
    public GridLayoutManagerWrapper(Context context, int spanCount) {
        super(context, spanCount);
    }

    public GridLayoutManagerWrapper(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Returning false makes RecyclerView skip predictive animations for adapter changes and run
     * simple ones instead.
     */
    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
