package com.example.shiftalarm

import android.content.SharedPreferences

object ShiftAlarmDefaults {
    /** The "master_alarm_enabled" flag; alarms are on until the user turns them off. */
    fun isMasterAlarmEnabled(prefs: SharedPreferences): Boolean = prefs.getBoolean("master_alarm_enabled", true)
}
