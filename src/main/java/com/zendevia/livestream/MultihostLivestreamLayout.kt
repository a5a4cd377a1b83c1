package com.zendevia.livestream

/**
 * Layout of a single video tile in a multihost livestream.
 *
 * Holds the position and dimensions of the tile.
 */
data class MultihostLivestreamLayout(
    val height: Double,
    val width: Double,
    val xAxis: Double,
    val yAxis: Double,
)
