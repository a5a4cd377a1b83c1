// Stand-in for ExoPlayer 2.17's MediaItem (renamed package; no registry serves it): an item of the player's
// playlist with the settings the video SDK gives it (uri, tag, mime type, subtitles, ad tag, clipping).
package com.zendevia.android.exoplayer2;

import android.net.Uri;
import java.util.Collections;
import java.util.List;

/**
 * Holds only the fields the stub player reads, and it defines no equals, so items compare by
 * identity; ExoPlayer's MediaItem compares by value.
 */
public final class MediaItem {
    public final LocalConfiguration localConfiguration;
    public final ClippingConfiguration clippingConfiguration;

    private MediaItem(LocalConfiguration localConfiguration, ClippingConfiguration clippingConfiguration) {
        this.localConfiguration = localConfiguration;
        this.clippingConfiguration = clippingConfiguration;
    }

    public static final class Builder {
        private Uri uri;
        private Object tag;
        private String mimeType;
        private List<SubtitleConfiguration> subtitleConfigurations = Collections.emptyList();
        private AdsConfiguration adsConfiguration;
        private ClippingConfiguration clippingConfiguration = new ClippingConfiguration.Builder().build();

        public Builder setUri(Uri uri) {
            this.uri = uri;
            return this;
        }

        public Builder setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        public Builder setMimeType(String mimeType) {
            this.mimeType = mimeType;
            return this;
        }

        public Builder setSubtitleConfigurations(List<SubtitleConfiguration> subtitleConfigurations) {
            this.subtitleConfigurations = subtitleConfigurations;
            return this;
        }

        public Builder setAdsConfiguration(AdsConfiguration adsConfiguration) {
            this.adsConfiguration = adsConfiguration;
            return this;
        }

        public Builder setClippingConfiguration(ClippingConfiguration clippingConfiguration) {
            this.clippingConfiguration = clippingConfiguration;
            return this;
        }

        public MediaItem build() {
            LocalConfiguration local = uri == null ? null
                    : new LocalConfiguration(uri, mimeType, tag, subtitleConfigurations, adsConfiguration);
            return new MediaItem(local, clippingConfiguration);
        }
    }

    public static final class LocalConfiguration {
        public final Uri uri;
        public final String mimeType;
        public final Object tag;
        public final List<SubtitleConfiguration> subtitleConfigurations;
        public final AdsConfiguration adsConfiguration;

        LocalConfiguration(Uri uri, String mimeType, Object tag, List<SubtitleConfiguration> subtitleConfigurations,
                AdsConfiguration adsConfiguration) {
            this.uri = uri;
            this.mimeType = mimeType;
            this.tag = tag;
            this.subtitleConfigurations = subtitleConfigurations;
            this.adsConfiguration = adsConfiguration;
        }
    }

    public static final class AdsConfiguration {
        public final Uri adTagUri;

        private AdsConfiguration(Uri adTagUri) {
            this.adTagUri = adTagUri;
        }

        public static final class Builder {
            private final Uri adTagUri;

            public Builder(Uri adTagUri) {
                this.adTagUri = adTagUri;
            }

            public AdsConfiguration build() {
                return new AdsConfiguration(adTagUri);
            }
        }
    }

    public static final class ClippingConfiguration {
        public final long startPositionMs;
        public final long endPositionMs;

        private ClippingConfiguration(long startPositionMs, long endPositionMs) {
            this.startPositionMs = startPositionMs;
            this.endPositionMs = endPositionMs;
        }

        public static final class Builder {
            private long startPositionMs;
            /**
             * Here no clip end is marked with C.TIME_UNSET, whereas ExoPlayer's default is
             * C.TIME_END_OF_SOURCE.
             */
            private long endPositionMs = C.TIME_UNSET;

            /**
             * This stub keeps any value, unlike ExoPlayer, which rejects a negative start.
             */
            public Builder setStartPositionMs(long startPositionMs) {
                this.startPositionMs = startPositionMs;
                return this;
            }

            /**
             * Any value is kept here; ExoPlayer accepts only a non-negative end or
             * C.TIME_END_OF_SOURCE.
             */
            public Builder setEndPositionMs(long endPositionMs) {
                this.endPositionMs = endPositionMs;
                return this;
            }

            public ClippingConfiguration build() {
                return new ClippingConfiguration(startPositionMs, endPositionMs);
            }
        }
    }

    public static final class SubtitleConfiguration {
        public final Uri uri;
        public final String language;
        public final String mimeType;
        public final int selectionFlags;

        private SubtitleConfiguration(Uri uri, String language, String mimeType, int selectionFlags) {
            this.uri = uri;
            this.language = language;
            this.mimeType = mimeType;
            this.selectionFlags = selectionFlags;
        }

        public static final class Builder {
            private final Uri uri;
            private String language;
            private String mimeType;
            private int selectionFlags;

            public Builder(Uri uri) {
                this.uri = uri;
            }

            public Builder setLanguage(String language) {
                this.language = language;
                return this;
            }

            public Builder setMimeType(String mimeType) {
                this.mimeType = mimeType;
                return this;
            }

            public Builder setSelectionFlags(int selectionFlags) {
                this.selectionFlags = selectionFlags;
                return this;
            }

            public SubtitleConfiguration build() {
                return new SubtitleConfiguration(uri, language, mimeType, selectionFlags);
            }
        }
    }
}
