package com.zendevia.player.common;

import com.zendevia.common.feed.FeedElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * <p>
 *     Represents access to basic information about elements in the feed,
 *     such as the current element and the first / last elements.
 * </p>
 **/
public interface BasicFeedElementRepository {

    @Nullable
    FeedElement getCurrentElement();

    int getCurrentElementIndex();

    @Nullable
    FeedElement getFeedElementById(@NotNull String id);

    @Nullable
    FeedElement getFirstFeedElement();

    @Nullable
    FeedElement getLastFeedElement();
}
