// Stand-in for ExoPlayer 2.17's video.VideoSize (renamed package; no registry serves it).
package com.zendevia.android.exoplayer2.video;

public final class VideoSize {
    public final int width;
    public final int height;

    public VideoSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
