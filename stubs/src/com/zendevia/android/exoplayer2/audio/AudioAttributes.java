// Stand-in for ExoPlayer 2.17's audio.AudioAttributes (renamed package; no registry serves it).
package com.zendevia.android.exoplayer2.audio;

public final class AudioAttributes {
    public final int usage;
    public final int contentType;

    private AudioAttributes(int usage, int contentType) {
        this.usage = usage;
        this.contentType = contentType;
    }

    public static final class Builder {
        /**
         * Defaults to 0 here; ExoPlayer's builder defaults to C.USAGE_MEDIA.
         */
        private int usage;
        private int contentType;

        public Builder setUsage(int usage) {
            this.usage = usage;
            return this;
        }

        public Builder setContentType(int contentType) {
            this.contentType = contentType;
            return this;
        }

        public AudioAttributes build() {
            return new AudioAttributes(usage, contentType);
        }
    }
}
