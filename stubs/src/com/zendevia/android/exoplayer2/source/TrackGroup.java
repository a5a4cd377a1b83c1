// Stand-in for ExoPlayer 2.17's source.TrackGroup (renamed package; no registry serves it).
package com.zendevia.android.exoplayer2.source;

import com.zendevia.android.exoplayer2.Format;

public final class TrackGroup {
    private final Format[] formats;

    public TrackGroup(Format... formats) {
        this.formats = formats;
    }

    public Format getFormat(int index) {
        return formats[index];
    }
}
