package com.zendevia.player.common

import android.content.Context
import android.content.Intent

/**
 * Opens the system share sheet for a piece of content; throws ActivityNotFoundException when no
 * app can share.
 */
class ShareContentHelper(private val context: Context) {

    data class ShareContentModel(
        val title: String,
        val description: String,
        val url: String
    )

    fun share(model: ShareContentModel) {
        val send = Intent(Intent.ACTION_SEND)
            .setType("text/plain")
            .putExtra(Intent.EXTRA_SUBJECT, model.title)
            .putExtra(Intent.EXTRA_TEXT, "${model.description} ${model.url}".trim())
        val chooser = Intent.createChooser(send, model.title)
        // The context may not be an activity, so the chooser opens as a new task.
        if (context !is android.app.Activity) chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(chooser)
    }
}
