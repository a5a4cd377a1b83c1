// Stand-in for ExoPlayer 2.17's text.Cue (renamed package; no registry serves it): one subtitle line.
package com.zendevia.android.exoplayer2.text;

public final class Cue {
    public final CharSequence text;

    public Cue(CharSequence text) {
        this.text = text;
    }
}
