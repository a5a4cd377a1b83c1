/*
 * Callback invoked with a Transition value; one method, no return value.
 */
package com.zendevia.player.listeners;

import com.zendevia.player.common.Transition;

public interface TransitionListener {
    void onTransition(Transition transition);
}
