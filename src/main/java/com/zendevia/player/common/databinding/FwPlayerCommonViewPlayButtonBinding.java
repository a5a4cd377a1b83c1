/*
 * Binds a play-button layout whose root view is itself an ImageView, so rootView and btnPlayPause
 * are one and the same object. Both inflate overloads build the view, optionally add it to a
 * parent, then hand it to bind.
 */
package com.zendevia.player.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zendevia.player.common.R;

public final class FwPlayerCommonViewPlayButtonBinding {
  @NonNull
  private final ImageView rootView;

  @NonNull
  public final ImageView btnPlayPause;

  private FwPlayerCommonViewPlayButtonBinding(@NonNull ImageView rootView,
      @NonNull ImageView btnPlayPause) {
    this.rootView = rootView;
    this.btnPlayPause = btnPlayPause;
  }

  @NonNull
  public ImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static FwPlayerCommonViewPlayButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FwPlayerCommonViewPlayButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
      // The inflater never attaches here and uses parent only to build layout params; attaching
      // happens below, so parent must be non-null when attachToParent is true.
      View view = inflater.inflate(R.layout.fw_player_common__view_play_button, parent, false);
    if (attachToParent) {
        parent.addView(view);
    }
    return bind(view);
  }

  @NonNull
  public static FwPlayerCommonViewPlayButtonBinding bind(@NonNull View rootView) {
    if (rootView == null) {
        throw new NullPointerException("rootView");
    }

    // Both casts throw ClassCastException if the root is not an ImageView.
    return new FwPlayerCommonViewPlayButtonBinding((ImageView) rootView,
        (ImageView) rootView);
  }
}
