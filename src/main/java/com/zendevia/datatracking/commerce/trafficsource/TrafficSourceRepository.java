package com.zendevia.datatracking.commerce.trafficsource;

import jk.d_2;

/**
 * Traffic sources are stored and read back as a single String.
 */
public interface TrafficSourceRepository {
    Object saveTrafficSources(String trafficSources, d_2 continuation);

    Object getTrafficSources(d_2 continuation);
}
