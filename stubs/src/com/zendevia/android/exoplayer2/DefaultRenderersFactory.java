// Stand-in for ExoPlayer 2.17's DefaultRenderersFactory (renamed package; no registry serves it). The
// stand-in player decodes nothing; the settings are kept only as given.
package com.zendevia.android.exoplayer2;

import android.content.Context;

public class DefaultRenderersFactory {
    public static final int EXTENSION_RENDERER_MODE_OFF = 0;
    public static final int EXTENSION_RENDERER_MODE_ON = 1;

    private boolean enableDecoderFallback;
    private int extensionRendererMode = EXTENSION_RENDERER_MODE_OFF;

    public DefaultRenderersFactory(Context context) {
    }

    public DefaultRenderersFactory setEnableDecoderFallback(boolean enableDecoderFallback) {
        this.enableDecoderFallback = enableDecoderFallback;
        return this;
    }

    public DefaultRenderersFactory setExtensionRendererMode(int extensionRendererMode) {
        this.extensionRendererMode = extensionRendererMode;
        return this;
    }
}
