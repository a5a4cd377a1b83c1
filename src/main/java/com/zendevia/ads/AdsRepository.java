package com.zendevia.ads;

import com.zendevia.common.feed.FeedElement;
import com.zendevia.common.feed.Video;

import coroutines.Continuation;

/**
 * Each factory is suspend-style: the Object return may be a suspension marker, with the ad video
 * delivered through the continuation.
 */
public interface AdsRepository {

    /**
     * Creates video with ad that should be played before the actual video.
     * @param video actual video feed element
     */
    Object createBeforeVideoAdFrom(Video video, Continuation continuation);

    /**
     * Creates video ad with url.
     * @param vastUrl url to ad
     */
    Object createBetweenVideoAdFrom(String vastUrl, Continuation continuation);

    /**
     * Creates pre-roll video with ad that should be played before the actual video.
     * @param video actual video feed element
     */
    Object createPreRollBeforeVideoAdFrom(FeedElement video, Continuation continuation);

    /**
     * Takes no feed element or URL, unlike the other factories, so every input comes from the
     * implementation itself.
     */
    Object createRmnBetweenAdVideosFrom(Continuation continuation);
}
