package com.zendevia.player.pager.livestreamplayer.internal.widget.username.domain;

import fl.j0_2;

import jk.d_2;

/**
 * The username state is readable by callers; destroy releases whatever the implementation holds.
 */
public interface UsernameRepository {

    j0_2 getUsernameStateFlow();

    Object updateUsername(String username, d_2 continuation);

    void destroy();
}
