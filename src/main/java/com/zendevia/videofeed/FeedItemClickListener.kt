package com.zendevia.videofeed

fun interface FeedItemClickListener {
    /**
     * Event which is called when the video item in video feed is clicked
     * @param item contains information about the video item;
     */
    fun onItemClicked(item: FeedItem)

    /**
     * indexInTheList is the item's position in the feed list.
     */
    data class FeedItem(
        val id: String,
        val title: String,
        val indexInTheList: Int,
        val duration: Long,
    )
}
