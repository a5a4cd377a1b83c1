package com.zendevia.featuretoggle;

import java.util.Set;

import jk.d_2;

/**
 * init takes a continuation; getFlag and getAllFlags take none and answer from the current state.
 */
public interface ToggleHub {
    Set<Toggle> getAllFlags();

    boolean getFlag(String name);

    Object init(d_2 continuation);
}
