// Stand-in for ExoPlayer 2.17's trackselection.DefaultTrackSelector (renamed package; no registry serves it). The stand-in player
// selects tracks from its TrackSelectionParameters alone.
package com.zendevia.android.exoplayer2.trackselection;

import android.content.Context;

public class DefaultTrackSelector {
    public DefaultTrackSelector(Context context) {
    }
}
