/*
 * Gives one layout's height, width and x and y positions as Doubles.
 */
package com.zendevia.environmentsettings

data class MultiStreamConfigLayout(
    val height: Double,
    val width: Double,
    val xAxis: Double,
    val yAxis: Double,
)
