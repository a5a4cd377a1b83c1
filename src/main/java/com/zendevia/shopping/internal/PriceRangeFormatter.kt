package com.zendevia.shopping.internal

import android.content.Context
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.zendevia.analyticsevents.VideoInfo
import com.zendevia.common.feed.FeedElement
import com.zendevia.common.product.Money
import com.zendevia.common.product.Product
import com.zendevia.uikit.getBadge
import com.zendevia.uikit.hasCta
import com.zendevia.uikit.toPlayable
import java.text.NumberFormat
import java.util.Currency

/**
 * Formatting for the shopping views: prices and price ranges, colours from resources, and the
 * video info the host app's shopping callbacks receive.
 */
internal object PriceRangeFormatter {

    @ColorInt
    fun resolveColor(@ColorRes color: Int, context: Context): Int = ContextCompat.getColor(context, color)

    /**
     * "$12.00", or "$12.00 - $20.00" when the units of a product cost different amounts.
     */
    fun formatPriceRange(product: Product): String {
        val prices = product.units.map { it.price }.sortedBy { it.amount }
        val lowest = prices.firstOrNull() ?: return ""
        val highest = prices.last()
        return if (lowest.amount == highest.amount) formatPrice(lowest) else "${formatPrice(lowest)} - ${formatPrice(highest)}"
    }

    fun formatPrice(money: Money): String {
        val format = NumberFormat.getCurrencyInstance()
        runCatching { format.currency = Currency.getInstance(money.currencyCode.name) }
        return format.format(money.amount)
    }

    /**
     * The video a shopping callback is about, with the feed it was found in: sourceType is the
     * feed type, sourceId its channel.
     */
    fun formatPriceRange(feedElement: FeedElement, sourceId: String?, sourceType: String): VideoInfo {
        val playable = feedElement.toPlayable()
        return VideoInfo(
            id = playable.id,
            caption = playable.title.orEmpty(),
            duration = playable.duration,
            badge = feedElement.getBadge(),
            playerHeight = playable.height,
            playerWidth = playable.width,
            hasCta = feedElement.hasCta() ?: false,
            isAd = feedElement.elementIsAd,
            hashtags = playable.hashtags,
            feedType = sourceType,
            channelId = sourceId,
            playlistId = null,
            feedId = feedElement.elementId.orEmpty(),
        )
    }
}
