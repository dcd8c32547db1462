/*
 * Wraps the main screen layout, rooted at a ConstraintLayout, in twenty typed fields: header,
 * month controls, weekday labels, calendar grid, other-teams card and alarm info bar. Callers use
 * inflate to build the views from the layout resource, or bind to wrap a tree they inflated
 * already. Both paths end in bind, which resolves every field before the private constructor runs.
 * The class only holds references and sets no listeners, adapters or text on them.
 */
package com.example.shiftalarm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.shiftalarm.R;

public final class ActivityMainBinding implements ViewBinding {
  /**
   * Kept private and returned by getRoot, whose return type is narrowed to ConstraintLayout so
   * callers need no cast.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout alarmInfoBar;

  @NonNull
  public final TextView alarmTimeText;

  @NonNull
  public final TextView appTitle;

  @NonNull
  public final ImageButton btnSettings;

  @NonNull
  public final AppCompatButton btnTideLocation;

  @NonNull
  public final AppCompatButton btnToday;

  @NonNull
  public final CardView calendarCard;

  @NonNull
  public final ConstraintLayout calendarContainer;

  /**
   * Held as a bare RecyclerView. Nothing here gives it an adapter or layout manager, and it shows
   * no items until the owner sets both.
   */
  @NonNull
  public final RecyclerView calendarGrid;

  @NonNull
  public final CheckBox cbShowHolidays;

  @NonNull
  public final ConstraintLayout headerRoot;

  @NonNull
  public final LinearLayout monthControlBar;

  @NonNull
  public final TextView monthTitle;

  @NonNull
  public final AppCompatButton nextMonth;

  @NonNull
  public final CardView otherTeamsCard;

  @NonNull
  public final LinearLayout otherTeamsContainer;

  @NonNull
  public final AppCompatButton prevMonth;

  @NonNull
  public final TextView todayStatusText;

  @NonNull
  public final TextView tvAnnualLeave;

  @NonNull
  public final LinearLayout weekdayLabels;

  /**
   * Every field is final and set once here, so a binding points at the same views for its whole
   * life.
   */
  private ActivityMainBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout alarmInfoBar, @NonNull TextView alarmTimeText,
      @NonNull TextView appTitle, @NonNull ImageButton btnSettings,
      @NonNull AppCompatButton btnTideLocation, @NonNull AppCompatButton btnToday,
      @NonNull CardView calendarCard, @NonNull ConstraintLayout calendarContainer,
      @NonNull RecyclerView calendarGrid, @NonNull CheckBox cbShowHolidays,
      @NonNull ConstraintLayout headerRoot, @NonNull LinearLayout monthControlBar,
      @NonNull TextView monthTitle, @NonNull AppCompatButton nextMonth,
      @NonNull CardView otherTeamsCard, @NonNull LinearLayout otherTeamsContainer,
      @NonNull AppCompatButton prevMonth, @NonNull TextView todayStatusText,
      @NonNull TextView tvAnnualLeave, @NonNull LinearLayout weekdayLabels) {
    this.rootView = rootView;
    this.alarmInfoBar = alarmInfoBar;
    this.alarmTimeText = alarmTimeText;
    this.appTitle = appTitle;
    this.btnSettings = btnSettings;
    this.btnTideLocation = btnTideLocation;
    this.btnToday = btnToday;
    this.calendarCard = calendarCard;
    this.calendarContainer = calendarContainer;
    this.calendarGrid = calendarGrid;
    this.cbShowHolidays = cbShowHolidays;
    this.headerRoot = headerRoot;
    this.monthControlBar = monthControlBar;
    this.monthTitle = monthTitle;
    this.nextMonth = nextMonth;
    this.otherTeamsCard = otherTeamsCard;
    this.otherTeamsContainer = otherTeamsContainer;
    this.prevMonth = prevMonth;
    this.todayStatusText = todayStatusText;
    this.tvAnnualLeave = tvAnnualLeave;
    this.weekdayLabels = weekdayLabels;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no container, so the root gets no layout parameters from a parent until it is
    // attached somewhere else.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while always using false lets the root pick up the parent's layout parameters
    // without attaching it; addView below attaches only on request, and needs parent to be
    // non-null then.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    // Lookups follow the alphabetical order of the id names. If both calendarGrid and
    // weekdayLabels are absent, id is R.id.calendarGrid at the break and only that name is
    // reported, so fixing one missing view can expose the next on a later run.
    missingId: {
      id = R.id.alarmInfoBar;
      // The view's type is taken from the local variable. If the layout gives this id to a view of
      // another class, the assignment throws ClassCastException instead of taking the missing-view
      // path.
      ConstraintLayout alarmInfoBar = ViewBindings.findChildViewById(rootView, id);
      if (alarmInfoBar == null) {
        break missingId;
      }

      id = R.id.alarmTimeText;
      TextView alarmTimeText = ViewBindings.findChildViewById(rootView, id);
      if (alarmTimeText == null) {
        break missingId;
      }

      id = R.id.appTitle;
      TextView appTitle = ViewBindings.findChildViewById(rootView, id);
      if (appTitle == null) {
        break missingId;
      }

      id = R.id.btnSettings;
      ImageButton btnSettings = ViewBindings.findChildViewById(rootView, id);
      if (btnSettings == null) {
        break missingId;
      }

      id = R.id.btnTideLocation;
      AppCompatButton btnTideLocation = ViewBindings.findChildViewById(rootView, id);
      if (btnTideLocation == null) {
        break missingId;
      }

      id = R.id.btnToday;
      AppCompatButton btnToday = ViewBindings.findChildViewById(rootView, id);
      if (btnToday == null) {
        break missingId;
      }

      id = R.id.calendarCard;
      CardView calendarCard = ViewBindings.findChildViewById(rootView, id);
      if (calendarCard == null) {
        break missingId;
      }

      id = R.id.calendarContainer;
      ConstraintLayout calendarContainer = ViewBindings.findChildViewById(rootView, id);
      if (calendarContainer == null) {
        break missingId;
      }

      id = R.id.calendarGrid;
      RecyclerView calendarGrid = ViewBindings.findChildViewById(rootView, id);
      if (calendarGrid == null) {
        break missingId;
      }

      id = R.id.cbShowHolidays;
      CheckBox cbShowHolidays = ViewBindings.findChildViewById(rootView, id);
      if (cbShowHolidays == null) {
        break missingId;
      }

      id = R.id.headerRoot;
      ConstraintLayout headerRoot = ViewBindings.findChildViewById(rootView, id);
      if (headerRoot == null) {
        break missingId;
      }

      id = R.id.monthControlBar;
      LinearLayout monthControlBar = ViewBindings.findChildViewById(rootView, id);
      if (monthControlBar == null) {
        break missingId;
      }

      id = R.id.monthTitle;
      TextView monthTitle = ViewBindings.findChildViewById(rootView, id);
      if (monthTitle == null) {
        break missingId;
      }

      id = R.id.nextMonth;
      AppCompatButton nextMonth = ViewBindings.findChildViewById(rootView, id);
      if (nextMonth == null) {
        break missingId;
      }

      id = R.id.otherTeamsCard;
      CardView otherTeamsCard = ViewBindings.findChildViewById(rootView, id);
      if (otherTeamsCard == null) {
        break missingId;
      }

      id = R.id.otherTeamsContainer;
      LinearLayout otherTeamsContainer = ViewBindings.findChildViewById(rootView, id);
      if (otherTeamsContainer == null) {
        break missingId;
      }

      id = R.id.prevMonth;
      AppCompatButton prevMonth = ViewBindings.findChildViewById(rootView, id);
      if (prevMonth == null) {
        break missingId;
      }

      id = R.id.todayStatusText;
      TextView todayStatusText = ViewBindings.findChildViewById(rootView, id);
      if (todayStatusText == null) {
        break missingId;
      }

      id = R.id.tvAnnualLeave;
      TextView tvAnnualLeave = ViewBindings.findChildViewById(rootView, id);
      if (tvAnnualLeave == null) {
        break missingId;
      }

      id = R.id.weekdayLabels;
      LinearLayout weekdayLabels = ViewBindings.findChildViewById(rootView, id);
      if (weekdayLabels == null) {
        break missingId;
      }

      // The cast requires the root passed to bind to be a ConstraintLayout, even when every child
      // lookup succeeded.
      return new ActivityMainBinding((ConstraintLayout) rootView, alarmInfoBar, alarmTimeText,
          appTitle, btnSettings, btnTideLocation, btnToday, calendarCard, calendarContainer,
          calendarGrid, cbShowHolidays, headerRoot, monthControlBar, monthTitle, nextMonth,
          otherTeamsCard, otherTeamsContainer, prevMonth, todayStatusText, tvAnnualLeave,
          weekdayLabels);
    }
    // The name comes out in "package:id/name" form, so the message points straight at the missing
    // layout entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
