package com.zendevia.player.pager.internal.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.zendevia.ads.player.fwai.FwaiVideoPlayerFragment
import com.zendevia.ads.player.ima.ImaVideoPlayerFragment
import com.zendevia.player.pager.PagerItem
import com.zendevia.player.pager.livestreamplayer.live.LiveFragment
import com.zendevia.player.pager.livestreamplayer.replay.ReplayFragment
import com.zendevia.player.pager.livestreamplayer.trailer.TrailerFragment
import com.zendevia.player.pager.videoplayer.VideoPlayerFragment

/**
 * An adapter for ViewPager that manages fragments representing different feed elements.
 *
 * @param fragmentManager The fragment manager.
 * @param lifecycle The lifecycle.
 * @param parentScopeId The parent scope ID.
 */
internal class ViewPagerAdapter(
    fragmentManager: FragmentManager,
    lifecycle: Lifecycle,
    private val parentScopeId: String,
) : FragmentStateAdapter(fragmentManager, lifecycle) {

    // An asynchronous diff utility for efficiently handling changes in the list of PagerItems.
    private val asyncDiffer = AsyncListDiffer(this, PagerDiffUtil())

    /**
     * Creates a fragment for the given position.
     *
     * @param position The position of the item in the pager.
     * @return The fragment for the given position.
     */
    override fun createFragment(position: Int): Fragment {
        // Reads the differ's current list, so a position must be valid for the most recently
        // applied list, not the one last submitted.
        return createFragment(asyncDiffer.currentList[position])
    }

    // Creates a fragment based on the pager item type.
    private fun createFragment(item: PagerItem): Fragment {
        // The when is exhaustive over the item types, so adding a type forces a new branch here.
        return when (item.type) {
            PagerItem.ItemType.LIVE -> {
                LiveFragment.newInstance(
                    parentScopeId = parentScopeId,
                    livestreamId = item.feedElement.elementId.orEmpty()
                )
            }
            PagerItem.ItemType.TRAILER -> {
                TrailerFragment.newInstance(
                    parentScopeId = parentScopeId,
                    livestreamId = item.feedElement.elementId.orEmpty()
                )
            }
            PagerItem.ItemType.REPLAY -> {
                ReplayFragment.newInstance(
                    parentScopeId = parentScopeId,
                    livestreamId = item.feedElement.elementId.orEmpty()
                )
            }
            PagerItem.ItemType.VIDEO -> {
                VideoPlayerFragment.newInstance(
                    videoId = item.feedElement.elementId.orEmpty(),
                    parentScopeId = parentScopeId
                )
            }

            // Before-ad items use the IMA player; between-ad items use the Fwai player.
            PagerItem.ItemType.BEFORE_AD -> {
                ImaVideoPlayerFragment.newInstance(
                    videoId = item.feedElement.elementId.orEmpty(),
                    parentScopeId = parentScopeId
                )
            }

            PagerItem.ItemType.BETWEEN_AD -> {
                FwaiVideoPlayerFragment.newInstance(
                    videoId = item.feedElement.elementId.orEmpty(),
                    parentScopeId = parentScopeId
                )
            }
        }
    }

    /**
     * Returns the total number of items in the data set.
     */
    override fun getItemCount(): Int {
        // Counts only the list the differ has applied; it stays at the old size until a submitted
        // list finishes diffing.
        return asyncDiffer.currentList.size
    }

    /**
     * Returns the id for the item at the given position.
     *
     * @param index The position of the item whose id is to be returned.
     * @return The id of the item at the specified position.
     */
    override fun getItemId(index: Int): Long {
        // The fragment state adapter keys saved fragments by this id, so it must stay stable and
        // unique across list updates for the same page.
        return asyncDiffer.currentList[index].id
    }

    /**
     * Checks whether the adapter contains an item with the given itemId.
     */
    override fun containsItem(itemId: Long): Boolean {
        // Must agree with getItemId: an id not found here causes the adapter to drop that
        // fragment's state.
        return asyncDiffer.currentList.any { it.id == itemId }
    }

    /**
     * Sets the list of pager items and processes the updates asynchronously.
     * @param newItems The list of pager items to be set.
     */
    fun setItems(newItems: List<PagerItem>, onSetItemsCallback: Runnable) {
        // The callback runs only after the new list is committed, so code that reads counts or
        // positions should wait for it. A list submitted before that point replaces this one, and
        // this callback may not run.
        asyncDiffer.submitList(newItems, onSetItemsCallback)
    }
}
