package com.example.shiftalarm

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.widget.Toast
import java.time.LocalTime
import java.time.ZonedDateTime

/**
 * Sets an exact alarm for every enabled custom alarm that applies to the user's coming shifts and
 * cancels the ones it set before. Each alarm starts AlarmForegroundService with the extras that
 * AlarmActivity reads.
 */
object AlarmScheduler {
    private const val DAYS_AHEAD = 7L
    private const val REQUEST_BASE = 1000
    internal const val REQUEST_SNOOZE = 900
    internal const val REQUEST_TEST = 901
    private const val KEY_COUNT = "scheduled_alarm_count"

    suspend fun syncAlarms(context: Context) {
        val prefs = context.getSharedPreferences("ShiftAlarmPrefs", Context.MODE_PRIVATE)
        val planned = mutableListOf<Pair<Long, CustomAlarm>>()
        if (ShiftAlarmDefaults.isMasterAlarmEnabled(prefs)) {
            val repo = ShiftRepository(context)
            val team = prefs.getString("selected_team", "A") ?: "A"
            val factory = prefs.getString("selected_factory", "Jeonju") ?: "Jeonju"
            val alarms = repo.getAllCustomAlarms().filter { it.isEnabled }
            val now = ZonedDateTime.now(ShiftCalculator.SEOUL_ZONE)
            for (offset in 0..DAYS_AHEAD) {
                val date = now.toLocalDate().plusDays(offset)
                val shift = repo.getShift(date, team, factory) ?: ShiftCalculator.getShift(date, team, factory)
                val isOff = shift == "휴무" || shift == "휴가"
                for (alarm in alarms) {
                    if (alarm.shiftType != "기타" && (isOff || alarm.shiftType != shift)) continue
                    val at = date.atTime(LocalTime.parse(alarm.time)).atZone(ShiftCalculator.SEOUL_ZONE)
                    if (at.isAfter(now)) planned.add(at.toInstant().toEpochMilli() to alarm)
                }
            }
        }
        // Replacing is done in one step, so syncs that overlap leave one whole set of alarms.
        synchronized(this) {
            val alarmManager = context.getSystemService(AlarmManager::class.java)
            for (i in 0 until prefs.getInt(KEY_COUNT, 0)) {
                alarmManager.cancel(pendingAlarm(context, REQUEST_BASE + i, Intent()))
            }
            planned.forEachIndexed { i, (at, alarm) ->
                schedule(context, REQUEST_BASE + i, at, alarm.shiftType, alarm.soundUri, alarm.snoozeInterval, alarm.snoozeRepeat)
            }
            prefs.edit().putInt(KEY_COUNT, planned.size).apply()
        }
    }

    internal fun schedule(context: Context, requestCode: Int, atMillis: Long, shift: String, sound: String?, snooze: Int, repeat: Int) {
        val intent = Intent().putExtra("EXTRA_SHIFT", shift).putExtra("EXTRA_SOUND", sound)
            .putExtra("EXTRA_SNOOZE", snooze).putExtra("EXTRA_SNOOZE_REPEAT", repeat)
        context.getSystemService(AlarmManager::class.java)
            .setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, atMillis, pendingAlarm(context, requestCode, intent))
    }

    private fun pendingAlarm(context: Context, requestCode: Int, extras: Intent): PendingIntent =
        PendingIntent.getForegroundService(context, requestCode,
            Intent(context, AlarmForegroundService::class.java).putExtras(extras),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
}

/** One alarm [minutes] from now that rings again with [repeat] snoozes left. */
fun scheduleSnooze(context: Context, minutes: Int, sound: String?, repeat: Int) =
    AlarmScheduler.schedule(context, AlarmScheduler.REQUEST_SNOOZE, System.currentTimeMillis() + minutes * 60_000L, "SNOOZE", sound, minutes, repeat)

/** One alarm a few seconds from now, through the same path as the real ones. */
fun scheduleTestAlarm(context: Context) {
    AlarmScheduler.schedule(context, AlarmScheduler.REQUEST_TEST, System.currentTimeMillis() + 5_000L, "테스트", null, 5, 0)
    Toast.makeText(context, "5초 후 테스트 알람이 울립니다.", Toast.LENGTH_SHORT).show()
}
