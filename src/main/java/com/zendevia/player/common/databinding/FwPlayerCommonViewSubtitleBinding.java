/*
 * Binds a subtitle layout that is a single AppCompatTextView, exposed both as the root and as
 * liveCaption. inflate builds it, adds it to parent only when asked, and binds it by casting.
 */
package com.zendevia.player.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.zendevia.player.common.R;

public final class FwPlayerCommonViewSubtitleBinding {
  @NonNull
  private final AppCompatTextView rootView;

  @NonNull
  public final AppCompatTextView liveCaption;

  /**
   * Both parameters receive the same view from bind, so text set through liveCaption appears in
   * the view getRoot returns.
   */
  private FwPlayerCommonViewSubtitleBinding(@NonNull AppCompatTextView rootView,
      @NonNull AppCompatTextView liveCaption) {
    this.rootView = rootView;
    this.liveCaption = liveCaption;
  }

  @NonNull
  public AppCompatTextView getRoot() {
    return rootView;
  }

  @NonNull
  public static FwPlayerCommonViewSubtitleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FwPlayerCommonViewSubtitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
      // parent is used only for layout params here; with attachToParent true it must be non-null.
      View view = inflater.inflate(R.layout.fw_player_common__view_subtitle, parent, false);
    if (attachToParent) {
        parent.addView(view);
    }
    return bind(view);
  }

  @NonNull
  public static FwPlayerCommonViewSubtitleBinding bind(@NonNull View rootView) {
    if (rootView == null) {
        throw new NullPointerException("rootView");
    }

    return new FwPlayerCommonViewSubtitleBinding((AppCompatTextView) rootView,
        (AppCompatTextView) rootView);
  }
}
