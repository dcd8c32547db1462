package com.example.shiftalarm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.shiftalarm.R;
import com.google.android.material.button.MaterialButton;

/**
 * Holds the views of fragment_settings_alarm: the master status label, the add and test buttons
 * and the container the alarm rows are added to.
 */
public final class FragmentSettingsAlarmBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final LinearLayout alarmListContainer;

  @NonNull
  public final MaterialButton btnAddCustomAlarm;

  @NonNull
  public final MaterialButton btnTestAlarm;

  @NonNull
  public final TextView tvMasterStatus;

  private FragmentSettingsAlarmBinding(@NonNull ScrollView rootView,
      @NonNull LinearLayout alarmListContainer, @NonNull MaterialButton btnAddCustomAlarm,
      @NonNull MaterialButton btnTestAlarm, @NonNull TextView tvMasterStatus) {
    this.rootView = rootView;
    this.alarmListContainer = alarmListContainer;
    this.btnAddCustomAlarm = btnAddCustomAlarm;
    this.btnTestAlarm = btnTestAlarm;
    this.tvMasterStatus = tvMasterStatus;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSettingsAlarmBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSettingsAlarmBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_settings_alarm, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSettingsAlarmBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.alarmListContainer;
      LinearLayout alarmListContainer = ViewBindings.findChildViewById(rootView, id);
      if (alarmListContainer == null) {
        break missingId;
      }

      id = R.id.btnAddCustomAlarm;
      MaterialButton btnAddCustomAlarm = ViewBindings.findChildViewById(rootView, id);
      if (btnAddCustomAlarm == null) {
        break missingId;
      }

      id = R.id.btnTestAlarm;
      MaterialButton btnTestAlarm = ViewBindings.findChildViewById(rootView, id);
      if (btnTestAlarm == null) {
        break missingId;
      }

      id = R.id.tvMasterStatus;
      TextView tvMasterStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvMasterStatus == null) {
        break missingId;
      }

      return new FragmentSettingsAlarmBinding((ScrollView) rootView, alarmListContainer,
          btnAddCustomAlarm, btnTestAlarm, tvMasterStatus);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
