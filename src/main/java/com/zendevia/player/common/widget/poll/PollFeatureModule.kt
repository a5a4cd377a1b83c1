package com.zendevia.player.common.widget.poll

import com.zendevia.di.android.viewModel
import com.zendevia.di.functions.module
import com.zendevia.di.functions.scope
import com.zendevia.di.module.DiModule
import com.zendevia.di.scope.DiScope
import com.zendevia.player.common.internal.log.PlayerLogger
import com.zendevia.player.common.widget.poll.data.datastore.PollInteractedDataStore
import com.zendevia.player.common.widget.poll.data.service.PollInteractionService
import com.zendevia.player.common.widget.poll.domain.usecase.ObservePollUseCase
import com.zendevia.player.common.widget.poll.domain.usecase.SendPollInteractionUseCase
import com.zendevia.player.common.widget.poll.presentation.PollViewModel

/**
 * The SDK-wide parts of polls: the votes sent to and tallies read from the server, and the polls
 * this device answered.
 */
val pollFeatureModule: DiModule = module {
    singleProvide<PollInteractionService> {
        PollInteractionService(provide("DEVICE_ID_QUALIFIER"), provide(), provide())
    }
    singleProvide<PollInteractedDataStore> { PollInteractedDataStore(provide(), provide(), PlayerLogger("Poll")) }
}

/**
 * The scope of a poll view; its page's scope gives the poll events (PollEventsRepository) and the
 * id of its feed element.
 */
internal fun pollFeatureScope(isPermanent: Boolean): DiScope = scope {
    viewModel {
        PollViewModel(
            isPermanent,
            ObservePollUseCase(provide()),
            SendPollInteractionUseCase(provide("feedElementId"), provide(), PlayerLogger("Poll"))
        )
    }
}
