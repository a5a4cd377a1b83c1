/*
 * Wraps the missed-messages layout, whose root is a lone TextView; it is reached only through
 * getRoot, with no child lookups.
 */
package com.zendevia.player.pager.livestreamplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zendevia.player.pager.livestreamplayer.R;

public final class FwLivestreamPlayerMissedMessagesBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  private FwLivestreamPlayerMissedMessagesBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static FwLivestreamPlayerMissedMessagesBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FwLivestreamPlayerMissedMessagesBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so bind gets the TextView root itself; parent must be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.fw_livestream_player__missed_messages, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FwLivestreamPlayerMissedMessagesBinding bind(@NonNull View rootView) {
    // Without this, a null would pass the cast and give a binding whose root is null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a TextView throws ClassCastException.
    return new FwLivestreamPlayerMissedMessagesBinding((TextView) rootView);
  }
}
