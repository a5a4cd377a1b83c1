/*
 * Nine constants with no fields or behavior, listed alphabetically.
 */
package com.zendevia.common.livestream;

public enum LivestreamProvider {
    AGORA,
    FACEBOOK,
    INSTAGRAM,
    IVS,
    LINE,
    MUX,
    TIKTOK,
    TWITCH,
    YOUTUBE
}
