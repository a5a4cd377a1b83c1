// Stand-in for ExoPlayer 2.17's C (renamed package com.zendevia.android.exoplayer2; no registry serves it):
// only the constants the video SDK names.
package com.zendevia.android.exoplayer2;

public final class C {
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;
    public static final int USAGE_MEDIA = 1;
    public static final int CONTENT_TYPE_MOVIE = 3;
    public static final int SELECTION_FLAG_DEFAULT = 1;
    public static final int TRACK_TYPE_TEXT = 3;

    private C() {
    }
}
