// Stand-in for ExoPlayer 2.17's util.EventLogger (renamed package; no registry serves it): logs the player's analytics events.
package com.zendevia.android.exoplayer2.util;

import android.util.Log;
import com.zendevia.android.exoplayer2.analytics.AnalyticsListener;
import com.zendevia.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.zendevia.android.exoplayer2.video.VideoSize;

public class EventLogger implements AnalyticsListener {
    private static final String TAG = "EventLogger";

    public EventLogger(DefaultTrackSelector trackSelector) {
    }

    @Override
    public void onVideoSizeChanged(EventTime eventTime, VideoSize videoSize) {
        Log.d(TAG, "videoSize [" + videoSize.width + ", " + videoSize.height + "]");
    }
}
