/*
 * Forwards fragment creation, with its starting index, and close-button clicks straight to the
 * view.
 */
package com.zendevia.player.pager.internal

internal class PlayerPagerFragmentPresenter(
    private val playerPagerFragmentView: PlayerPagerFragmentView
) {

    fun onCreate(index: Int) {
        playerPagerFragmentView.initialize(index)
    }

    fun onCloseButtonClicked() {
        playerPagerFragmentView.close()
    }
}
