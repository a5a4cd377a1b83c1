/*
 * Binds a title layout made of one TextView, returned by getRoot and also exposed as title.
 * inflate creates the view, attaches it on request and passes it to bind.
 */
package com.zendevia.player.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zendevia.player.common.R;

public final class FwPlayerCommonViewTitleBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView title;

  private FwPlayerCommonViewTitleBinding(@NonNull TextView rootView, @NonNull TextView title) {
    this.rootView = rootView;
    this.title = title;
  }

  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static FwPlayerCommonViewTitleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FwPlayerCommonViewTitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
      // The inflater is told not to attach, so the view joins parent only through addView, which
      // throws on a null parent.
      View view = inflater.inflate(R.layout.fw_player_common__view_title, parent, false);
    if (attachToParent) {
        parent.addView(view);
    }
    return bind(view);
  }

  @NonNull
  public static FwPlayerCommonViewTitleBinding bind(@NonNull View rootView) {
    if (rootView == null) {
        throw new NullPointerException("rootView");
    }

    // Both fields get the same TextView; a root of any other type causes ClassCastException.
    return new FwPlayerCommonViewTitleBinding((TextView) rootView, (TextView) rootView);
  }
}
