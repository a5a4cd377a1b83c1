package com.zendevia.ads

import com.zendevia.common.ad.InVideoPagerAdSettings

/**
 * The ads of a feed: those the full-screen pager inserts.
 */
data class AdSettings(val inVideoPagerAdSettings: InVideoPagerAdSettings?)
