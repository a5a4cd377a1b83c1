// Stand-in for ExoPlayer 2.17's ui.SubtitleView (renamed package; no registry serves it): the player view's subtitle area.
package com.zendevia.android.exoplayer2.ui;

import android.content.Context;
import android.widget.FrameLayout;

public final class SubtitleView extends FrameLayout {
    public SubtitleView(Context context) {
        super(context);
    }
}
