/*
 * Shows the given text in the live transcription view.
 */
package com.zendevia.player.pager.livestreamplayer.live

internal fun LiveFragment.setLiveTranscription(text: String) {
    binding.liveTranscriptionView.setText(text)
}
