package com.zendevia.player.pager.livestreamplayer.internal.widget.product.domain;

import fl.e_2;

/**
 * Events for products highlighted during the stream.
 */
public interface HighlightProductEventsRepository {

    e_2 getHighlightProductEventsFlow();
}
