/*
 * Sets MainActivity's alarm text to today's and tomorrow's shifts, or to a red notice when the
 * master alarm switch is off.
 */
package com.example.shiftalarm

import android.content.SharedPreferences
import android.view.View
import androidx.core.content.ContextCompat

private fun updateAlarmTimeDisplay(
    activity: MainActivity,
    prefs: SharedPreferences,
    todayShift: String,
    nextDayShift: String
) {
    val isMasterEnabled = ShiftAlarmDefaults.isMasterAlarmEnabled(prefs)
    
    // This early return changes only the text and colour, so visibility and typeface keep whatever
    // they were before.
    if (!isMasterEnabled) {
        activity.binding.alarmTimeText.text = "전체 알람 꺼짐"
        activity.binding.alarmTimeText.setTextColor(
            ContextCompat.getColor(activity, R.color.shift_red)
        )
        return
    }

    // For example, shifts "A" and "없음" give "오늘: A  |  내일: 없음".
    val todayDisplay = if (todayShift == "없음") "오늘: 없음" else "오늘: $todayShift"
    val nextDayDisplay = if (nextDayShift == "없음") "내일: 없음" else "내일: $nextDayShift"

    activity.binding.alarmTimeText.text = "$todayDisplay  |  $nextDayDisplay"
    activity.binding.alarmTimeText.visibility = View.VISIBLE
    // Resets bold text and the primary colour, since the disabled path may have left the text red.
    activity.binding.alarmTimeText.setTypeface(null, android.graphics.Typeface.BOLD)
    activity.binding.alarmTimeText.setTextColor(
        ContextCompat.getColor(activity, R.color.text_primary)
    )
}
