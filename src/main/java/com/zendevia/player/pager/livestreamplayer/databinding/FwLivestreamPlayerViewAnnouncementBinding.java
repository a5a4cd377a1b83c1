/*
 * Holds typed references to an announcement layout whose root is a HorizontalScrollView, plus a
 * LinearLayout and two AppCompatTextViews found inside it. The inflate overloads build the tree
 * from the layout resource and hand it to bind. Callers that already have a tree can call bind
 * directly. bind looks up each child by id and throws a NullPointerException naming the first id
 * it cannot find, so a returned binding has no null fields.
 */
package com.zendevia.player.pager.livestreamplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;

import androidx.viewbinding.ViewBindings;

import com.zendevia.player.pager.livestreamplayer.R;

public final class FwLivestreamPlayerViewAnnouncementBinding implements ViewBinding {
  private final HorizontalScrollView rootView;

  /**
   * The same object as the root view: bind gets it by casting the root, not by an id lookup.
   */
  public final HorizontalScrollView announcementContainer;

  public final LinearLayout announcements;

  public final AppCompatTextView lblAnnouncement1;

  public final AppCompatTextView lblAnnouncement2;

  private FwLivestreamPlayerViewAnnouncementBinding(HorizontalScrollView rootView,
      HorizontalScrollView announcementContainer, LinearLayout announcements,
      AppCompatTextView lblAnnouncement1, AppCompatTextView lblAnnouncement2) {
    this.rootView = rootView;
    this.announcementContainer = announcementContainer;
    this.announcements = announcements;
    this.lblAnnouncement1 = lblAnnouncement1;
    this.lblAnnouncement2 = lblAnnouncement2;
  }

  @Override
  public HorizontalScrollView getRoot() {
    return rootView;
  }

  public static FwLivestreamPlayerViewAnnouncementBinding inflate(LayoutInflater inflater) {
    // Without a parent, the inflater has no ViewGroup to build the root's layout parameters from.
    return inflate(inflater, null, false);
  }

  public static FwLivestreamPlayerViewAnnouncementBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so the parent only shapes layout parameters and
    // the addView below does the attaching. If attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.fw_livestream_player__view_announcement, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FwLivestreamPlayerViewAnnouncementBinding bind(View rootView) {
    // Each lookup stores its id first so a missing view can be reported by name.
    int id;
    // Each break leaves this labelled block before the return and falls through to the error path,
    // where id still holds the lookup that failed.
    missingId: {
      HorizontalScrollView announcementContainer = (HorizontalScrollView) rootView;

      id = R.id.announcements;
      LinearLayout announcements = ViewBindings.findChildViewById(rootView, id);
      if (announcements == null) {
        break missingId;
      }

      id = R.id.lblAnnouncement1;
      AppCompatTextView lblAnnouncement1 = ViewBindings.findChildViewById(rootView, id);
      if (lblAnnouncement1 == null) {
        break missingId;
      }

      id = R.id.lblAnnouncement2;
      AppCompatTextView lblAnnouncement2 = ViewBindings.findChildViewById(rootView, id);
      if (lblAnnouncement2 == null) {
        break missingId;
      }

      return new FwLivestreamPlayerViewAnnouncementBinding((HorizontalScrollView) rootView,
          announcementContainer, announcements, lblAnnouncement1, lblAnnouncement2);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // For example, if lblAnnouncement1 is absent, id is R.id.lblAnnouncement1 and the later
    // lookups never run.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
