/*
 * Holds typed references to a countdown layout whose root is a LinearLayout: a Button, three
 * LinearLayout containers and twelve TextViews. The inflate overloads turn the layout resource
 * into a view tree and pass it to bind. bind does sixteen id lookups in a fixed order. It either
 * returns a binding with every field set or throws a NullPointerException that names the first id
 * it could not find. The fields are public and final, so callers change the views' contents, but
 * never which views the binding points at.
 */
package com.zendevia.player.pager.livestreamplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import androidx.viewbinding.ViewBindings;

import com.zendevia.player.pager.livestreamplayer.R;

public final class FwLivestreamPlayerViewCountDownBinding implements ViewBinding {
  /**
   * Returned by getRoot; it is the tree that bind received, cast to LinearLayout.
   */
  private final LinearLayout rootView;

  public final Button btnRemindMe;

  public final LinearLayout compactTimeContainer;

  public final TextView countDownTitle;

  public final LinearLayout dateContainer;

  public final TextView dateTime;

  public final TextView hourSeparator;

  public final TextView minuteSeparator;

  public final TextView remaining;

  public final TextView time;

  public final LinearLayout timeContainer;

  public final TextView timeHour1;

  public final TextView timeHour2;

  public final TextView timeMin1;

  public final TextView timeMin2;

  public final TextView timeSec1;

  public final TextView timeSec2;

  /**
   * Private, so bind is the only way to obtain an instance, and it passes only non-null views. The
   * parameters must stay in the same order as the arguments in the return inside bind, because
   * most of them share the type TextView and a swap would still type-check.
   */
  private FwLivestreamPlayerViewCountDownBinding(LinearLayout rootView, Button btnRemindMe,
      LinearLayout compactTimeContainer, TextView countDownTitle, LinearLayout dateContainer,
      TextView dateTime, TextView hourSeparator, TextView minuteSeparator, TextView remaining,
      TextView time, LinearLayout timeContainer, TextView timeHour1, TextView timeHour2,
      TextView timeMin1, TextView timeMin2, TextView timeSec1, TextView timeSec2) {
    this.rootView = rootView;
    this.btnRemindMe = btnRemindMe;
    this.compactTimeContainer = compactTimeContainer;
    this.countDownTitle = countDownTitle;
    this.dateContainer = dateContainer;
    this.dateTime = dateTime;
    this.hourSeparator = hourSeparator;
    this.minuteSeparator = minuteSeparator;
    this.remaining = remaining;
    this.time = time;
    this.timeContainer = timeContainer;
    this.timeHour1 = timeHour1;
    this.timeHour2 = timeHour2;
    this.timeMin1 = timeMin1;
    this.timeMin2 = timeMin2;
    this.timeSec1 = timeSec1;
    this.timeSec2 = timeSec2;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static FwLivestreamPlayerViewCountDownBinding inflate(LayoutInflater inflater) {
    // Passing a null parent means the root gets no layout parameters from the inflater. The caller
    // must add the view to a parent itself.
    return inflate(inflater, null, false);
  }

  public static FwLivestreamPlayerViewCountDownBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // attachToParent is not forwarded to the inflater, so a non-null parent only supplies layout
    // parameters. The addView call below attaches the root, and needs a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.fw_livestream_player__view_count_down, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FwLivestreamPlayerViewCountDownBinding bind(View rootView) {
    // Each lookup stores its id first so a missing view can be reported by name.
    int id;
    // Breaking out of this labelled block skips the return and reaches the error path. At that
    // point id holds the value assigned just before the failed lookup.
    missingId: {
      // Checks run in the order written, and only the first missing view is reported. If both
      // timeMin1 and timeSec2 are absent, the message names timeMin1, and the timeSec2 lookup
      // never runs.
      id = R.id.btnRemindMe;
      Button btnRemindMe = ViewBindings.findChildViewById(rootView, id);
      if (btnRemindMe == null) {
        break missingId;
      }

      id = R.id.compactTimeContainer;
      LinearLayout compactTimeContainer = ViewBindings.findChildViewById(rootView, id);
      if (compactTimeContainer == null) {
        break missingId;
      }

      id = R.id.countDownTitle;
      TextView countDownTitle = ViewBindings.findChildViewById(rootView, id);
      if (countDownTitle == null) {
        break missingId;
      }

      id = R.id.dateContainer;
      LinearLayout dateContainer = ViewBindings.findChildViewById(rootView, id);
      if (dateContainer == null) {
        break missingId;
      }

      id = R.id.dateTime;
      TextView dateTime = ViewBindings.findChildViewById(rootView, id);
      if (dateTime == null) {
        break missingId;
      }

      id = R.id.hourSeparator;
      TextView hourSeparator = ViewBindings.findChildViewById(rootView, id);
      if (hourSeparator == null) {
        break missingId;
      }

      id = R.id.minuteSeparator;
      TextView minuteSeparator = ViewBindings.findChildViewById(rootView, id);
      if (minuteSeparator == null) {
        break missingId;
      }

      id = R.id.remaining;
      TextView remaining = ViewBindings.findChildViewById(rootView, id);
      if (remaining == null) {
        break missingId;
      }

      id = R.id.time;
      TextView time = ViewBindings.findChildViewById(rootView, id);
      if (time == null) {
        break missingId;
      }

      id = R.id.timeContainer;
      LinearLayout timeContainer = ViewBindings.findChildViewById(rootView, id);
      if (timeContainer == null) {
        break missingId;
      }

      id = R.id.timeHour1;
      TextView timeHour1 = ViewBindings.findChildViewById(rootView, id);
      if (timeHour1 == null) {
        break missingId;
      }

      id = R.id.timeHour2;
      TextView timeHour2 = ViewBindings.findChildViewById(rootView, id);
      if (timeHour2 == null) {
        break missingId;
      }

      id = R.id.timeMin1;
      TextView timeMin1 = ViewBindings.findChildViewById(rootView, id);
      if (timeMin1 == null) {
        break missingId;
      }

      id = R.id.timeMin2;
      TextView timeMin2 = ViewBindings.findChildViewById(rootView, id);
      if (timeMin2 == null) {
        break missingId;
      }

      id = R.id.timeSec1;
      TextView timeSec1 = ViewBindings.findChildViewById(rootView, id);
      if (timeSec1 == null) {
        break missingId;
      }

      id = R.id.timeSec2;
      TextView timeSec2 = ViewBindings.findChildViewById(rootView, id);
      if (timeSec2 == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a LinearLayout. This happens only
      // after all sixteen lookups have succeeded.
      return new FwLivestreamPlayerViewCountDownBinding((LinearLayout) rootView, btnRemindMe,
          compactTimeContainer, countDownTitle, dateContainer, dateTime, hourSeparator,
          minuteSeparator, remaining, time, timeContainer, timeHour1, timeHour2, timeMin1, timeMin2,
          timeSec1, timeSec2);
    }
    // getResourceName turns the numeric id back into its resource name, so the message names the
    // view rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
