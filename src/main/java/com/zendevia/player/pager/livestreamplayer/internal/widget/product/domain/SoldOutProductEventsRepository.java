package com.zendevia.player.pager.livestreamplayer.internal.widget.product.domain;

import fl.e_2;

/**
 * Events for products that have sold out during the stream.
 */
public interface SoldOutProductEventsRepository {
    e_2 getSoldOutProductEventFlow();
}
