package com.example.shiftalarm

import android.content.Context

/** Writes a custom alarm change through ShiftRepository, then reschedules every alarm. */
object AlarmSyncManager {
    suspend fun addAlarm(context: Context, alarm: CustomAlarm) = sync(context) { it.addCustomAlarm(alarm) }

    suspend fun updateAlarm(context: Context, alarm: CustomAlarm) = sync(context) { it.updateCustomAlarm(alarm) }

    suspend fun deleteAlarm(context: Context, alarm: CustomAlarm) = sync(context) { it.deleteCustomAlarm(alarm) }

    suspend fun toggleAlarm(context: Context, alarm: CustomAlarm, newState: Boolean) =
        sync(context) { it.updateCustomAlarm(alarm.copy(isEnabled = newState)) }

    private suspend fun <T> sync(context: Context, change: suspend (ShiftRepository) -> T): Result<T> = runCatching {
        change(ShiftRepository(context)).also { AlarmScheduler.syncAlarms(context) }
    }
}
