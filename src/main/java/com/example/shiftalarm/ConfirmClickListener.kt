package com.example.shiftalarm

import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import java.time.LocalDate

/**
 * Captures every dialog value at construction, so a click confirms the date, shift and team the
 * dialog opened with, not later activity state.
 */
class ConfirmClickListener(
    private val activity: MainActivity,
    private val text: EditText,
    private val repository: ShiftRepository,
    private val date: LocalDate,
    private val initialShift: String,
    private val initialWorkTeam: String,
    private val factory: String,
    private val dialog: AlertDialog,
) : View.OnClickListener {
    override fun onClick(view: View) {
        onConfirmClick(activity, text, repository, date, initialShift, initialWorkTeam, factory, dialog, view)
    }
}
