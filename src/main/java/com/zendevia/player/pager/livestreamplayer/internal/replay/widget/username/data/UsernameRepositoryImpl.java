package com.zendevia.player.pager.livestreamplayer.internal.replay.widget.username.data;

import com.zendevia.player.pager.livestreamplayer.internal.widget.username.domain.UpdateUsernameResult;
import com.zendevia.player.pager.livestreamplayer.internal.widget.username.domain.UsernameRepository;

import fl.j0_2;
import fl.l0_2;

import jk.d_2;

/**
 * Replay variant: the username is never stored or sent, so the state stays at its initial value.
 */
public final class UsernameRepositoryImpl implements UsernameRepository {
    /**
     * Starts as null, and nothing in this class ever changes it.
     */
    private final j0_2 usernameStateFlow = l0_2.a(null);

    @Override // com.zendevia.player.pager.livestreamplayer.internal.widget.username.domain.UsernameRepository
    public j0_2 getUsernameStateFlow() {
        return usernameStateFlow;
    }

    @Override // com.zendevia.player.pager.livestreamplayer.internal.widget.username.domain.UsernameRepository
    public Object updateUsername(String username, d_2 continuation) {
        return UpdateUsernameResult.Success.INSTANCE;
    }

    /**
     * Nothing is held here that needs releasing, so this is deliberately empty.
     */
    @Override // com.zendevia.player.pager.livestreamplayer.internal.widget.username.domain.UsernameRepository
    public void destroy() {
    }
}
