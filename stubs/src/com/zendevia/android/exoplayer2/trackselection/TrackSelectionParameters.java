// Stand-in for ExoPlayer 2.17's trackselection.TrackSelectionParameters (renamed package; no registry serves it): preferred text
// language and disabled track types.
package com.zendevia.android.exoplayer2.trackselection;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class TrackSelectionParameters {
    public final String preferredTextLanguage;
    public final Set<Integer> disabledTrackTypes;

    private TrackSelectionParameters(Builder builder) {
        preferredTextLanguage = builder.preferredTextLanguage;
        disabledTrackTypes = Collections.unmodifiableSet(new HashSet<>(builder.disabledTrackTypes));
    }

    public Builder buildUpon() {
        return new Builder().setPreferredTextLanguage(preferredTextLanguage).setDisabledTrackTypes(disabledTrackTypes);
    }

    public static class Builder {
        private String preferredTextLanguage;
        private Set<Integer> disabledTrackTypes = Collections.emptySet();

        /**
         * The language is stored as given, whereas ExoPlayer normalizes the language code first.
         */
        public Builder setPreferredTextLanguage(String preferredTextLanguage) {
            this.preferredTextLanguage = preferredTextLanguage;
            return this;
        }

        public Builder setDisabledTrackTypes(Set<Integer> disabledTrackTypes) {
            this.disabledTrackTypes = disabledTrackTypes;
            return this;
        }

        public TrackSelectionParameters build() {
            return new TrackSelectionParameters(this);
        }
    }
}
