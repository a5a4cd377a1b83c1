/*
 * Subtitle control commands for a player: choose the subtitle language, and show or hide
 * subtitles.
 */
package com.zendevia.player.player.commander;

import androidx.annotation.NonNull;

public interface PlayerSubtitleCommander {
  boolean changeSubtitleLanguage(@NonNull String language);

  void changeSubtitleVisibility(boolean shouldShow);
}
