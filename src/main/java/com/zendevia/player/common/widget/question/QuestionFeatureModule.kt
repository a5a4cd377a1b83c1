package com.zendevia.player.common.widget.question

import com.zendevia.di.android.viewModel
import com.zendevia.di.functions.module
import com.zendevia.di.functions.scope
import com.zendevia.di.module.DiModule
import com.zendevia.di.scope.DiScope
import com.zendevia.player.common.internal.log.PlayerLogger
import com.zendevia.player.common.widget.question.data.datastore.QuestionAnsweredDataStore
import com.zendevia.player.common.widget.question.data.service.QuestionInteractionService
import com.zendevia.player.common.widget.question.domain.usecase.ObserveQuestionUseCase
import com.zendevia.player.common.widget.question.domain.usecase.SendQuestionAnswerUseCase
import com.zendevia.player.common.widget.question.presentation.QuestionViewModel
import com.zendevia.uikit.util.KeyboardUtils

/**
 * The SDK-wide parts of questions: the answers sent to the server, and the questions this device
 * answered.
 */
val questionFeatureModule: DiModule = module {
    singleProvide<QuestionInteractionService> {
        QuestionInteractionService(provide("DEVICE_ID_QUALIFIER"), provide(), provide())
    }
    singleProvide<QuestionAnsweredDataStore> { QuestionAnsweredDataStore(provide()) }
}

/**
 * The scope of a question view; its page's scope gives the question events
 * (QuestionEventsRepository) and the id of its feed element.
 */
internal fun getQuestionFeatureScope(): DiScope = scope {
    viewModel {
        QuestionViewModel(
            ObserveQuestionUseCase(provide()),
            SendQuestionAnswerUseCase(provide("feedElementId"), provide(), PlayerLogger("Question"))
        )
    }
    singleProvide<KeyboardUtils> { KeyboardUtils() }
}
