package com.zendevia.common.cta

/**
 * How long after a video starts its call to action shows: in seconds, or as a share of the
 * video's length.
 */
data class CtaDelay(val value: Double, val unit: CtaDelayUnit)
