/*
 * Binds the livestream title bar. bind finds the close, live badge, more, mute toggle, title and
 * viewer count views under a ConstraintLayout root and also exposes that root as
 * titleBarContainer. The replay binding in this package calls bind on the view it finds under
 * title_bar. So a control missing here also makes the replay screen's bind fail.
 */
package com.zendevia.player.pager.livestreamplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zendevia.player.common.widget.close.CloseView;
import com.zendevia.player.common.widget.livebadge.LiveBadgeView;
import com.zendevia.player.common.widget.more.MoreView;
import com.zendevia.player.common.widget.mute.MuteToggleView;
import com.zendevia.player.common.widget.title.TitleView;
import com.zendevia.player.pager.livestreamplayer.R;
import com.zendevia.player.pager.livestreamplayer.internal.widget.viewercount.presentation.ViewerCountView;

public final class FwLivestreamPlayerLayoutTitleBarBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CloseView close;

  @NonNull
  public final LiveBadgeView liveBadge;

  @NonNull
  public final MoreView more;

  @NonNull
  public final MuteToggleView muteToggle;

  @NonNull
  public final TitleView title;

  /**
   * The same object as getRoot, since bind takes it from the root instead of a lookup.
   */
  @NonNull
  public final ConstraintLayout titleBarContainer;

  @NonNull
  public final ViewerCountView viewerCount;

  private FwLivestreamPlayerLayoutTitleBarBinding(@NonNull ConstraintLayout rootView,
      @NonNull CloseView close, @NonNull LiveBadgeView liveBadge, @NonNull MoreView more,
      @NonNull MuteToggleView muteToggle, @NonNull TitleView title,
      @NonNull ConstraintLayout titleBarContainer, @NonNull ViewerCountView viewerCount) {
    this.rootView = rootView;
    this.close = close;
    this.liveBadge = liveBadge;
    this.more = more;
    this.muteToggle = muteToggle;
    this.title = title;
    this.titleBarContainer = titleBarContainer;
    this.viewerCount = viewerCount;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FwLivestreamPlayerLayoutTitleBarBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FwLivestreamPlayerLayoutTitleBarBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so bind receives the layout root; parent must be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.fw_livestream_player__layout_title_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FwLivestreamPlayerLayoutTitleBarBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id before searching, so a break leaves id naming the missing view.
    missingId: {
      id = R.id.close;
      CloseView close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      id = R.id.live_badge;
      LiveBadgeView liveBadge = ViewBindings.findChildViewById(rootView, id);
      if (liveBadge == null) {
        break missingId;
      }

      id = R.id.more;
      MoreView more = ViewBindings.findChildViewById(rootView, id);
      if (more == null) {
        break missingId;
      }

      id = R.id.mute_toggle;
      MuteToggleView muteToggle = ViewBindings.findChildViewById(rootView, id);
      if (muteToggle == null) {
        break missingId;
      }

      id = R.id.title;
      TitleView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Not looked up, so it neither changes id nor can cause the missing-view exit. A root that
      // is not a ConstraintLayout fails here before viewer_count is checked.
      ConstraintLayout titleBarContainer = (ConstraintLayout) rootView;

      id = R.id.viewer_count;
      ViewerCountView viewerCount = ViewBindings.findChildViewById(rootView, id);
      if (viewerCount == null) {
        break missingId;
      }

      return new FwLivestreamPlayerLayoutTitleBarBinding((ConstraintLayout) rootView, close,
          liveBadge, more, muteToggle, title, titleBarContainer, viewerCount);
    }
    // Example: with every control but viewer_count present, id holds R.id.viewer_count and the
    // message ends in ":id/viewer_count".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
