package com.zendevia.channelconn.product;

import fl.e_2;

/**
 * Read-only product source; disable, highlight and list updates use separate getters.
 */
public interface LivestreamProductDataSource {
    e_2 getProductDisableEventFlow();

    e_2 getProductHighlightEventFlow();

    e_2 getProductsFlow();
}
