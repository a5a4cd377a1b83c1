/*
 * Wraps the chat emoji item, whose layout root is itself one TextView. bind does no id lookups; it
 * casts the root, so tvEmoji and getRoot return the same view.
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

public final class FwLivestreamPlayerItemChatEmojiBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView tvEmoji;

  private FwLivestreamPlayerItemChatEmojiBinding(@NonNull TextView rootView,
      @NonNull TextView tvEmoji) {
    this.rootView = rootView;
    this.tvEmoji = tvEmoji;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static FwLivestreamPlayerItemChatEmojiBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FwLivestreamPlayerItemChatEmojiBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so bind gets the TextView root itself; parent must be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.fw_livestream_player__item_chat_emoji, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FwLivestreamPlayerItemChatEmojiBinding bind(@NonNull View rootView) {
    // Without this check a null root would pass both casts and yield a binding holding nulls.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of another type throws ClassCastException here.
    TextView tvEmoji = (TextView) rootView;

    return new FwLivestreamPlayerItemChatEmojiBinding((TextView) rootView, tvEmoji);
  }
}
