/*
 * Forwards each tapped calendar day, with its date and shift, to MainActivity's day settings
 * dialog.
 */
package com.example.shiftalarm

import java.time.LocalDate

class CalendarDayClickListener(private val activity: MainActivity) : CalendarAdapter.OnDayClickListener {
    override fun onDayClick(date: LocalDate, currentShift: String) {
        activity.showDaySettingsDialog(date, currentShift)
    }
}
