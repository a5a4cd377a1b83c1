// Stand-in for ExoPlayer 2.17's util.MimeTypes (renamed package; no registry serves it): the constants the video SDK names.
package com.zendevia.android.exoplayer2.util;

public final class MimeTypes {
    public static final String APPLICATION_M3U8 = "application/x-mpegURL";
    public static final String TEXT_VTT = "text/vtt";

    private MimeTypes() {
    }
}
