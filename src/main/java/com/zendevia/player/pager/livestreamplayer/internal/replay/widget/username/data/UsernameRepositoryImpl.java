/*
 * Keeps a username in a Kotlin state flow that starts out null and hands that same mutable flow to
 * every caller of getUsernameStateFlow. updateUsername returns the success result at once without
 * suspending and without writing to the flow, so the flow's value changes only when a holder of
 * the returned flow sets it. destroy does nothing.
 */
package com.zendevia.player.pager.livestreamplayer.internal.replay.widget.username.data;

import com.zendevia.player.pager.livestreamplayer.internal.widget.username.domain.UpdateUsernameResult;
import com.zendevia.player.pager.livestreamplayer.internal.widget.username.domain.UsernameRepository;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

public final class UsernameRepositoryImpl implements UsernameRepository {
    /**
     * Starts as null, so a collector sees null until some holder of this flow sets a value. The
     * getter returns the mutable type, so callers can write to it.
     */
    private final MutableStateFlow<String> usernameStateFlow = StateFlowKt.MutableStateFlow(null);

    @Override // com.zendevia.player.pager.livestreamplayer.internal.widget.username.domain.UsernameRepository
    public MutableStateFlow<String> getUsernameStateFlow() {
        return usernameStateFlow;
    }

    @Override // com.zendevia.player.pager.livestreamplayer.internal.widget.username.domain.UsernameRepository
    public Object updateUsername(String username, Continuation<? super UpdateUsernameResult> continuation) {
        // Returns a plain value rather than the suspended marker, so the calling coroutine resumes
        // at once with Success and the continuation is never used.
        return UpdateUsernameResult.Success.INSTANCE;
    }

    @Override // com.zendevia.player.pager.livestreamplayer.internal.widget.username.domain.UsernameRepository
    public void destroy() {
    }
}
