package com.zendevia.player.pager.internal

/**
 * What PlayerPagerFragmentPresenter drives: the pager fragment.
 */
internal interface PlayerPagerFragmentView {
    fun initialize(index: Int)

    fun close()
}
