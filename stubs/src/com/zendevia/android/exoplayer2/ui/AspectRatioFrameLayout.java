// Stand-in for ExoPlayer 2.17's ui.AspectRatioFrameLayout (renamed package; no registry serves it): its resize mode constants.
package com.zendevia.android.exoplayer2.ui;

public final class AspectRatioFrameLayout {
    public static final int RESIZE_MODE_FIT = 0;
    public static final int RESIZE_MODE_ZOOM = 4;

    private AspectRatioFrameLayout() {
    }
}
