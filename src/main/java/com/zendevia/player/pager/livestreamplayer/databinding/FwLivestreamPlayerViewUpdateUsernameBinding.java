/*
 * Wraps a layout that is a single AppCompatTextView. getRoot and lblUpdateUsername return that
 * same object. inflate creates the view from the layout resource, optionally adds it to the given
 * parent, and then calls bind. bind rejects a null root and casts it.
 */
package com.zendevia.player.pager.livestreamplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;

import com.zendevia.player.pager.livestreamplayer.R;

public final class FwLivestreamPlayerViewUpdateUsernameBinding implements ViewBinding {
  private final AppCompatTextView rootView;

  public final AppCompatTextView lblUpdateUsername;

  private FwLivestreamPlayerViewUpdateUsernameBinding(AppCompatTextView rootView,
      AppCompatTextView lblUpdateUsername) {
    this.rootView = rootView;
    this.lblUpdateUsername = lblUpdateUsername;
  }

  @Override
  public AppCompatTextView getRoot() {
    return rootView;
  }

  public static FwLivestreamPlayerViewUpdateUsernameBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static FwLivestreamPlayerViewUpdateUsernameBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Attachment is never requested from the inflater, so a non-null parent only shapes layout
    // parameters. addView below attaches when asked, which requires a non-null parent.
    View root = inflater.inflate(R.layout.fw_livestream_player__view_update_username, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FwLivestreamPlayerViewUpdateUsernameBinding bind(View rootView) {
    // The null check comes first because a cast would accept null without complaint.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not an AppCompatTextView throws ClassCastException here.
    AppCompatTextView lblUpdateUsername = (AppCompatTextView) rootView;

    return new FwLivestreamPlayerViewUpdateUsernameBinding((AppCompatTextView) rootView, lblUpdateUsername);
  }
}
