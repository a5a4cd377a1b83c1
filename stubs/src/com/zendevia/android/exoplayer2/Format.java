// Stand-in for ExoPlayer 2.17's Format (renamed package; no registry serves it): a track's language.
package com.zendevia.android.exoplayer2;

public final class Format {
    public final String language;

    public Format(String language) {
        this.language = language;
    }
}
