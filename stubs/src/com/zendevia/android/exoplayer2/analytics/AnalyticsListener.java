// Stand-in for ExoPlayer 2.17's analytics.AnalyticsListener (renamed package; no registry serves it): the callbacks the video SDK uses.
package com.zendevia.android.exoplayer2.analytics;

import com.zendevia.android.exoplayer2.video.VideoSize;

public interface AnalyticsListener {
    default void onVideoSizeChanged(EventTime eventTime, VideoSize videoSize) {
    }

    /** When an analytics event happened. */
    final class EventTime {
        public final long realtimeMs;

        public EventTime(long realtimeMs) {
            this.realtimeMs = realtimeMs;
        }
    }
}
