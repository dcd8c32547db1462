/*
 * Wraps the alarm screen layout in typed view references so callers don't have to look up views
 * themselves. Both inflate overloads build the view tree from the layout resource and pass its
 * root to bind. bind finds all seven child views and only then calls the private constructor, so a
 * binding never exists with a view missing. getRoot returns the RelativeLayout root, which callers
 * then show or attach.
 */
package com.example.shiftalarm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.shiftalarm.R;

public final class ActivityAlarmBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView btnDismiss;

  @NonNull
  public final TextView btnSnooze;

  @NonNull
  public final LinearLayout headerContainer;

  @NonNull
  public final View pulseCircle;

  @NonNull
  public final TextView tvCurrentTime;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvShiftType;

  /**
   * Private so that bind is the only way to get an instance, and bind calls it only after every
   * view has been found.
   */
  private ActivityAlarmBinding(@NonNull RelativeLayout rootView, @NonNull TextView btnDismiss,
      @NonNull TextView btnSnooze, @NonNull LinearLayout headerContainer,
      @NonNull View pulseCircle, @NonNull TextView tvCurrentTime, @NonNull TextView tvDate,
      @NonNull TextView tvShiftType) {
    this.rootView = rootView;
    this.btnDismiss = btnDismiss;
    this.btnSnooze = btnSnooze;
    this.headerContainer = headerContainer;
    this.pulseCircle = pulseCircle;
    this.tvCurrentTime = tvCurrentTime;
    this.tvDate = tvDate;
    this.tvShiftType = tvShiftType;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAlarmBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAlarmBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root's layout parameters are built for it. false is always
    // passed so attaching happens below, and attachToParent true needs a non-null parent because
    // addView is called on it.
    View root = inflater.inflate(R.layout.activity_alarm, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAlarmBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    missingId: {
      // The lookups run in alphabetical id order and id holds the id being checked, so a break
      // leaves id naming the first missing view in that order. If btnSnooze and tvDate were both
      // absent, only btnSnooze is reported.
      id = R.id.btnDismiss;
      TextView btnDismiss = ViewBindings.findChildViewById(rootView, id);
      if (btnDismiss == null) {
        break missingId;
      }

      id = R.id.btnSnooze;
      TextView btnSnooze = ViewBindings.findChildViewById(rootView, id);
      if (btnSnooze == null) {
        break missingId;
      }

      id = R.id.headerContainer;
      LinearLayout headerContainer = ViewBindings.findChildViewById(rootView, id);
      if (headerContainer == null) {
        break missingId;
      }

      id = R.id.pulseCircle;
      View pulseCircle = ViewBindings.findChildViewById(rootView, id);
      if (pulseCircle == null) {
        break missingId;
      }

      id = R.id.tvCurrentTime;
      TextView tvCurrentTime = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentTime == null) {
        break missingId;
      }

      id = R.id.tvDate;
      TextView tvDate = ViewBindings.findChildViewById(rootView, id);
      if (tvDate == null) {
        break missingId;
      }

      id = R.id.tvShiftType;
      TextView tvShiftType = ViewBindings.findChildViewById(rootView, id);
      if (tvShiftType == null) {
        break missingId;
      }

      // The cast requires the passed view to be a RelativeLayout; otherwise a ClassCastException
      // is thrown even when every child was found.
      return new ActivityAlarmBinding((RelativeLayout) rootView, btnDismiss, btnSnooze,
          headerContainer, pulseCircle, tvCurrentTime, tvDate, tvShiftType);
    }
    // getResourceName gives the package-qualified form "package:id/name", which is appended to the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
