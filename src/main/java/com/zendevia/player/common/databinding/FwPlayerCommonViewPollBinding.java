/*
 * Binds a poll layout: a FrameLayout root holding a ConstraintLayout container, a prompt TextView
 * and a RecyclerView for the options. inflate produces the FrameLayout, attaches it to parent only
 * when asked, and hands it to bind, which looks the three children up by ID in a fixed order and
 * stops at the first one that is missing.
 */
package com.zendevia.player.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import androidx.viewbinding.ViewBindings;

import com.zendevia.player.common.R;

public final class FwPlayerCommonViewPollBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final RecyclerView optionsRecyclerView;

  @NonNull
  public final TextView prompt;

  private FwPlayerCommonViewPollBinding(@NonNull FrameLayout rootView,
      @NonNull ConstraintLayout container, @NonNull RecyclerView optionsRecyclerView,
      @NonNull TextView prompt) {
    this.rootView = rootView;
    this.container = container;
    this.optionsRecyclerView = optionsRecyclerView;
    this.prompt = prompt;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FwPlayerCommonViewPollBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FwPlayerCommonViewPollBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
      // The inflater never attaches; parent only shapes layout params here, and it must be
      // non-null when attachToParent is true because addView is called on it.
      View view = inflater.inflate(R.layout.fw_player_common__view_poll, parent, false);
    if (attachToParent) {
        parent.addView(view);
    }
    return bind(view);
  }

  @NonNull
  public static FwPlayerCommonViewPollBinding bind(@NonNull View rootView) {
    int id;
      // Lookups run container, optionsRecyclerView, prompt; id is updated before each one, so a
      // missing optionsRecyclerView is reported as R.id.optionsRecyclerView even though container
      // was found.
      id = R.id.container;
      ConstraintLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container != null) {
          id = R.id.optionsRecyclerView;
        RecyclerView optionsRecyclerView = ViewBindings.findChildViewById(rootView, id);
        if (optionsRecyclerView != null) {
            id = R.id.prompt;
          TextView prompt = ViewBindings.findChildViewById(rootView, id);
          if (prompt != null) {
            // The root cast throws ClassCastException if the layout root is not a FrameLayout.
            return new FwPlayerCommonViewPollBinding((FrameLayout) rootView, container,
              optionsRecyclerView, prompt);
          }
      }
    }
      String missingResourceId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingResourceId));
  }
}
