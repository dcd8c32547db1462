package com.example.shiftalarm

import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import java.time.LocalDate
import kotlinx.coroutines.launch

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

/**
 * Confirms the memo typed into [text] for [date] the way the custom memo dialog's confirm button
 * does: a non-empty memo is saved and the calendar redrawn, an empty one only shows a toast.
 */
fun onConfirmClick(
    activity: MainActivity,
    text: EditText,
    repository: ShiftRepository,
    date: LocalDate,
    initialShift: String,
    initialWorkTeam: String,
    factory: String,
    dialog: AlertDialog,
    view: View,
) {
    val memo = text.text.toString().trim()
    if (memo.isNotEmpty()) {
        activity.lifecycleScope.launch {
            repository.setMemo(date, memo)
            activity.updateCalendar()
        }
    } else {
        Toast.makeText(activity, "입력이 취소되었습니다.", Toast.LENGTH_SHORT).show()
    }
    dialog.dismiss()
}
