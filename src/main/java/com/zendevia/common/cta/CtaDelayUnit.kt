/*
 * The unit of a CtaDelay's value: seconds, or a share of the video's length.
 */
package com.zendevia.common.cta

enum class CtaDelayUnit {
    SECONDS,
    PERCENTAGE,
}
