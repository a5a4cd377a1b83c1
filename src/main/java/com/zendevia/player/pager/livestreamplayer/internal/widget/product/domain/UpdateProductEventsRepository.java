package com.zendevia.player.pager.livestreamplayer.internal.widget.product.domain;

import fl.e_2;

/**
 * Events for changes to the stream's product data.
 */
public interface UpdateProductEventsRepository {

    e_2 getUpdateProductsEventsFlow();
}
