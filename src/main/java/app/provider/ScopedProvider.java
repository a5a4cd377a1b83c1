package app.provider;

import P9.a_2;

/**
 * Marker interface for providers.
 */
public interface ScopedProvider extends a_2 {}
