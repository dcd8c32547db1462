/*
 * Binds the fragment_settings_lab layout to typed fields. inflate expands the layout without
 * attaching it, adds it to the parent only when asked, then hands the root to bind. bind looks up
 * each required child by ID and builds the holder. The root must be a LinearLayout, and a missing
 * child makes bind throw rather than return a partly filled binding.
 */
package com.example.shiftalarm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.shiftalarm.R;
import com.google.android.material.button.MaterialButton;

public final class FragmentSettingsLabBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnSaveAnnualLeave;

  @NonNull
  public final NumberPicker npTotalDays;

  @NonNull
  public final TextView tvRemainingDays;

  private FragmentSettingsLabBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnSaveAnnualLeave, @NonNull NumberPicker npTotalDays,
      @NonNull TextView tvRemainingDays) {
    this.rootView = rootView;
    this.btnSaveAnnualLeave = btnSaveAnnualLeave;
    this.npTotalDays = npTotalDays;
    this.tvRemainingDays = tvRemainingDays;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSettingsLabBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root is not attached and gets no layout parameters from a
    // parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSettingsLabBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach false so bind receives the layout's own root rather than the parent;
    // attachToParent true needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.fragment_settings_lab, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSettingsLabBinding bind(@NonNull View rootView) {
    // Holds the ID being looked up, so after a break out of the labeled block the error names the
    // view that was not found.
    int id;
    missingId: {
      id = R.id.btnSaveAnnualLeave;
      MaterialButton btnSaveAnnualLeave = ViewBindings.findChildViewById(rootView, id);
      if (btnSaveAnnualLeave == null) {
        break missingId;
      }

      id = R.id.npTotalDays;
      NumberPicker npTotalDays = ViewBindings.findChildViewById(rootView, id);
      if (npTotalDays == null) {
        break missingId;
      }

      id = R.id.tvRemainingDays;
      TextView tvRemainingDays = ViewBindings.findChildViewById(rootView, id);
      if (tvRemainingDays == null) {
        break missingId;
      }

      // The cast expects the layout's root to be a LinearLayout; any other root type throws
      // ClassCastException here.
      return new FragmentSettingsLabBinding((LinearLayout) rootView, btnSaveAnnualLeave,
          npTotalDays, tvRemainingDays);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // For example, if npTotalDays is absent, the message ends with that ID's full resource name as
    // returned by getResourceName.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
