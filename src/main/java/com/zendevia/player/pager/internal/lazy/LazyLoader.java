package com.zendevia.player.pager.internal.lazy;

import jk.d_2;

public interface LazyLoader {
    /**
     * Both methods return Object, so each caller must cast the result itself.
     */
    Object firstChunk(int i, d_2 continuation);

    Object nextFeedElement(d_2 continuation);
}
