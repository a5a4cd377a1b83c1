// Stand-in for ExoPlayer 2.17's ui.PlayerView (renamed package; no registry serves it): the view a player draws into. The stand-in
// player draws no frames, so the view is a black area holding a subtitle view.
package com.zendevia.android.exoplayer2.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import com.zendevia.android.exoplayer2.Player;

public class PlayerView extends FrameLayout implements AdViewProvider {
    private final SubtitleView subtitleView;
    private Player player;
    private int resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT;

    public PlayerView(Context context) {
        this(context, null);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        subtitleView = new SubtitleView(context);
        addView(subtitleView);
    }

    public Player getPlayer() {
        return player;
    }

    public void setPlayer(Player player) {
        this.player = player;
    }

    public SubtitleView getSubtitleView() {
        return subtitleView;
    }

    public int getResizeMode() {
        return resizeMode;
    }

    public void setResizeMode(int resizeMode) {
        this.resizeMode = resizeMode;
    }
}
