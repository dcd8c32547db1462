/*
 * Binds the item_day layout to typed fields for its text views, its image view and its root.
 * inflate expands the layout detached, optionally adds it to the given parent, and passes the root
 * to bind. bind resolves each child by ID in a fixed order and throws on the first one that is
 * absent. dayRoot and the private rootView refer to the same ConstraintLayout, so callers reach
 * the root through either getRoot or the public field.
 */
package com.example.shiftalarm.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.example.shiftalarm.R;

public final class ItemDayBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView dayNumber;

  @NonNull
  public final ConstraintLayout dayRoot;

  @NonNull
  public final TextView holidayNameSmall;

  @NonNull
  public final TextView memoContent;

  @NonNull
  public final ImageView memoIndicator;

  @NonNull
  public final TextView shiftChar;

  @NonNull
  public final TextView tvTide;

  private ItemDayBinding(@NonNull ConstraintLayout rootView, @NonNull TextView dayNumber,
      @NonNull ConstraintLayout dayRoot, @NonNull TextView holidayNameSmall,
      @NonNull TextView memoContent, @NonNull ImageView memoIndicator, @NonNull TextView shiftChar,
      @NonNull TextView tvTide) {
    this.rootView = rootView;
    this.dayNumber = dayNumber;
    this.dayRoot = dayRoot;
    this.holidayNameSmall = holidayNameSmall;
    this.memoContent = memoContent;
    this.memoIndicator = memoIndicator;
    this.shiftChar = shiftChar;
    this.tvTide = tvTide;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDayBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Attaching is left to addView below so that bind always gets the layout's root, not the
    // parent that inflate would return if it attached.
    View root = inflater.inflate(R.layout.item_day, parent, false);
    if (attachToParent) {
      // attachToParent true requires a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDayBinding bind(@NonNull View rootView) {
    // Records the ID of the lookup in progress; the first null result breaks out, and this value
    // then names the missing view.
    int id;
    missingId: {
      id = R.id.dayNumber;
      TextView dayNumber = ViewBindings.findChildViewById(rootView, id);
      if (dayNumber == null) {
        break missingId;
      }

      // The root doubles as dayRoot; if the layout root is not a ConstraintLayout, this cast
      // throws ClassCastException before the remaining lookups run.
      ConstraintLayout dayRoot = (ConstraintLayout) rootView;

      id = R.id.holidayNameSmall;
      TextView holidayNameSmall = ViewBindings.findChildViewById(rootView, id);
      if (holidayNameSmall == null) {
        break missingId;
      }

      id = R.id.memoContent;
      TextView memoContent = ViewBindings.findChildViewById(rootView, id);
      if (memoContent == null) {
        break missingId;
      }

      id = R.id.memoIndicator;
      ImageView memoIndicator = ViewBindings.findChildViewById(rootView, id);
      if (memoIndicator == null) {
        break missingId;
      }

      id = R.id.shiftChar;
      TextView shiftChar = ViewBindings.findChildViewById(rootView, id);
      if (shiftChar == null) {
        break missingId;
      }

      id = R.id.tvTide;
      // The lookup order only decides which ID is reported when several are missing. For example,
      // if memoContent and tvTide are both absent, the error names memoContent because it is
      // checked first.
      TextView tvTide = ViewBindings.findChildViewById(rootView, id);
      if (tvTide == null) {
        break missingId;
      }

      return new ItemDayBinding((ConstraintLayout) rootView, dayNumber, dayRoot, holidayNameSmall,
          memoContent, memoIndicator, shiftChar, tvTide);
    }
    // getResourceName returns the package-qualified name of the ID, so the message points to the
    // exact view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
