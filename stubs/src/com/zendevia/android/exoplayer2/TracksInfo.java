// Stand-in for ExoPlayer 2.17's TracksInfo (renamed package; no registry serves it): the track groups of the
// current item and which of them are selected.
package com.zendevia.android.exoplayer2;

import com.zendevia.android.exoplayer2.source.TrackGroup;
import java.util.List;

public final class TracksInfo {
    private final List<TrackGroupInfo> trackGroupInfos;

    public TracksInfo(List<TrackGroupInfo> trackGroupInfos) {
        this.trackGroupInfos = trackGroupInfos;
    }

    public List<TrackGroupInfo> getTrackGroupInfos() {
        return trackGroupInfos;
    }

    public static final class TrackGroupInfo {
        private final TrackGroup trackGroup;
        private final int trackType;
        private final boolean selected;

        public TrackGroupInfo(TrackGroup trackGroup, int trackType, boolean selected) {
            this.trackGroup = trackGroup;
            this.trackType = trackType;
            this.selected = selected;
        }

        public TrackGroup getTrackGroup() {
            return trackGroup;
        }

        public int getTrackType() {
            return trackType;
        }

        public boolean isSelected() {
            return selected;
        }
    }
}
