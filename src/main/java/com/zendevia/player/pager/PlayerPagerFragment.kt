/*
 * A full screen fragment that hosts a PlayerPagerView and leaves decisions to
 * PlayerPagerFragmentPresenter. onViewCreated hands the index argument to the presenter, which
 * drives the fragment through the PlayerPagerFragmentView methods: initialize sets up the pager
 * and close finishes the activity.
 */
package com.zendevia.player.pager

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zendevia.di.android.EmptyScope
import com.zendevia.di.android.ScopeAwareFragment
import com.zendevia.di.scope.DiScope
import com.zendevia.player.pager.databinding.FwPlayerPagerFragmentPlayerPagerBinding
import com.zendevia.player.pager.internal.PlayerPagerFragmentPresenter
import com.zendevia.player.pager.internal.PlayerPagerFragmentView

/**
 * The full screen pager of PlayerActivity: a PlayerPagerView in the activity's scope, opened at
 * the given index; its close button finishes the activity.
 */
internal class PlayerPagerFragment : ScopeAwareFragment(), PlayerPagerFragmentView {

    /**
     * Its scopeId is passed to the pager as parentScopeId.
     */
    override val scope: DiScope = EmptyScope()

    /**
     * Non-null only between onCreateView and onDestroyView; initialize and enableAccessibility do
     * nothing while it is null.
     */
    private var binding: FwPlayerPagerFragmentPlayerPagerBinding? = null
    private val presenter = PlayerPagerFragmentPresenter(this)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FwPlayerPagerFragmentPlayerPagerBinding.inflate(inflater, container, false).also { binding = it }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // requireArguments throws when the fragment was not created with an arguments bundle, and
        // getInt yields 0 when the key is absent.
        presenter.onCreate(requireArguments().getInt(INDEX_ARG))
    }

    override fun onDestroyView() {
        // Cleared before super so the destroyed view hierarchy is not held past the view's
        // lifecycle.
        binding = null
        super.onDestroyView()
    }

    override fun initialize(index: Int) {
        // With a null binding the safe call skips the whole call, arguments included, so
        // viewLifecycleOwner is not read when no view exists.
        binding?.playerPagerView?.initialize(
            lifecycleOwner = viewLifecycleOwner,
            fragmentManager = childFragmentManager,
            parentScopeId = scope.scopeId,
            startIndex = index,
            onCloseClicked = presenter::onCloseButtonClicked,
        )
    }

    override fun close() {
        // Finishes the hosting activity; does nothing once the fragment is detached and activity
        // is null.
        activity?.finish()
    }

    /**
     * Hides the pager from accessibility services while another layer (the more sheet) is shown.
     */
    fun enableAccessibility(enable: Boolean) {
        // NO_HIDE_DESCENDANTS hides the root and all its children from accessibility services;
        // AUTO hands the decision back to the system.
        binding?.root?.importantForAccessibility =
            if (enable) View.IMPORTANT_FOR_ACCESSIBILITY_AUTO else View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS
    }

    companion object {
        private const val INDEX_ARG = "index"

        /**
         * The only way the start index reaches onViewCreated; arguments survive fragment
         * recreation, so the index does too.
         */
        fun newInstance(index: Int): PlayerPagerFragment =
            PlayerPagerFragment().apply { arguments = Bundle().apply { putInt(INDEX_ARG, index) } }
    }
}
