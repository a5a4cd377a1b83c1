/*
 * Binds a play/pause layout made of a single ImageView root, exposed both by getRoot and as
 * btnPlayPause. inflate creates the view, adds it to parent only on request, and passes it to
 * bind, which just casts.
 */
package com.zendevia.player.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zendevia.player.common.R;

public final class FwPlayerCommonViewPlayPauseBinding {
  @NonNull
  private final ImageView rootView;

  @NonNull
  public final ImageView btnPlayPause;

  private FwPlayerCommonViewPlayPauseBinding(@NonNull ImageView rootView,
      @NonNull ImageView btnPlayPause) {
    this.rootView = rootView;
    this.btnPlayPause = btnPlayPause;
  }

  @NonNull
  public ImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static FwPlayerCommonViewPlayPauseBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated view gets no layout params from a container and is left
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FwPlayerCommonViewPlayPauseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
      View view = inflater.inflate(R.layout.fw_player_common__view_play_pause, parent, false);
    if (attachToParent) {
        // Calling with attachToParent true and a null parent throws NullPointerException here.
        parent.addView(view);
    }
    return bind(view);
  }

  @NonNull
  public static FwPlayerCommonViewPlayPauseBinding bind(@NonNull View rootView) {
    if (rootView == null) {
        throw new NullPointerException("rootView");
    }

    return new FwPlayerCommonViewPlayPauseBinding((ImageView) rootView,
        (ImageView) rootView);
  }
}
