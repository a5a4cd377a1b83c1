/*
 * Binds a mute-control layout to its two ImageViews, mute and unmute. inflate merges the layout
 * into a caller-given parent and binds that parent, so getRoot returns the parent itself; bind
 * checks both children and throws if either is absent.
 */
package com.zendevia.player.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import androidx.viewbinding.ViewBindings;

import com.zendevia.player.common.R;

public final class FwPlayerCommonViewMuteControlBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView mute;

  @NonNull
  public final ImageView unmute;

  private FwPlayerCommonViewMuteControlBinding(@NonNull View rootView, @NonNull ImageView mute,
      @NonNull ImageView unmute) {
    this.rootView = rootView;
    this.mute = mute;
    this.unmute = unmute;
  }

  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static FwPlayerCommonViewMuteControlBinding bind(@NonNull View view) {
    // id always holds the last ID looked up, so if mute is found but unmute is not, the exception
    // names R.id.unmute.
    int id;
      id = R.id.mute;
      ImageView mute = ViewBindings.findChildViewById(view, id);
      if (mute != null) {
          id = R.id.unmute;
        ImageView unmute = ViewBindings.findChildViewById(view, id);
        if (unmute != null) {
          return new FwPlayerCommonViewMuteControlBinding(view, mute, unmute);
        }
    }
      String missingResourceId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingResourceId));
  }

  @NonNull
  public static FwPlayerCommonViewMuteControlBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup viewGroup) {
    if (viewGroup == null) {
        throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the inflated views to viewGroup, which is why bind is
    // given viewGroup rather than a separate inflated root.
    inflater.inflate(R.layout.fw_player_common__view_mute_control, viewGroup);
    return bind(viewGroup);
  }
}
