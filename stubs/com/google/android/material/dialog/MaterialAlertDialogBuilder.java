// Stand-in for Material's MaterialAlertDialogBuilder: the AlertDialog builder of the appcompat stand-in.
package com.google.android.material.dialog;

import android.content.Context;
import androidx.appcompat.app.AlertDialog;

public class MaterialAlertDialogBuilder extends AlertDialog.Builder {
    public MaterialAlertDialogBuilder(Context context) {
        super(context);
    }
}
