package com.example.shiftalarm

import android.app.AlarmManager
import android.app.Notification
import android.content.Intent
import android.media.AudioManager
import android.os.Looper
import android.os.SystemClock
import android.os.Vibrator
import android.provider.Settings
import android.view.MotionEvent
import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class AlarmTest {
    private val zone = ShiftCalculator.SEOUL_ZONE
    private val alarmManager get() = appContext().getSystemService(AlarmManager::class.java)
    private val repo get() = ShiftRepository(appContext())

    /** What AlarmManager holds for the alarm service: ring time to shift extra. */
    private fun scheduled(): List<Pair<LocalDateTime, String?>> = shadowOf(alarmManager).scheduledAlarms
        .map { it to shadowOf(it.operation).savedIntent }
        .filter { it.second.component?.className == AlarmForegroundService::class.java.name }
        .map { LocalDateTime.ofInstant(Instant.ofEpochMilli(it.first.triggerAtTime), zone) to it.second.getStringExtra("EXTRA_SHIFT") }
        .sortedBy { it.first }

    private fun expected(alarms: List<Pair<String, String>>, override: Pair<LocalDate, String>? = null): List<Pair<LocalDateTime, String>> {
        val now = LocalDateTime.now(zone)
        return (0L..7).flatMap { offset ->
            val date = now.toLocalDate().plusDays(offset)
            val shift = if (override?.first == date) override.second else ShiftCalculator.getShift(date, "A", "Jeonju")
            alarms.filter { (_, type) -> type == "기타" || (shift != "휴무" && type == shift) }
                .map { (time, type) -> date.atTime(LocalTime.parse(time)) to type }
        }.filter { it.first.isAfter(now) }.sortedBy { it.first }
    }

    private val alarms = listOf("07:00" to "주간", "19:00" to "야간", "22:00" to "기타", "00:00" to "기타")

    @Test
    fun syncSchedulesTheComingShiftsAlarmsAndCancelsTheOldOnes() = runBlocking {
        alarms.forEach { (time, type) -> repo.addCustomAlarm(CustomAlarm(time = time, shiftType = type, snoozeInterval = 10)) }
        repo.addCustomAlarm(CustomAlarm(time = "08:00", shiftType = "석간", isEnabled = false))
        AlarmScheduler.syncAlarms(appContext())
        assertEquals(expected(alarms), scheduled())
        // 00:00 has always passed today
        assertFalse(scheduled().any { it.first == LocalDate.now(zone).atStartOfDay() })
        val first = shadowOf(shadowOf(alarmManager).scheduledAlarms.first().operation).savedIntent
        assertEquals(10, first.getIntExtra("EXTRA_SNOOZE", 0))
        assertEquals(3, first.getIntExtra("EXTRA_SNOOZE_REPEAT", 0))
        assertTrue(first.hasExtra("EXTRA_SOUND"))

        val tomorrow = LocalDate.now(zone).plusDays(1)
        repo.setOverride(tomorrow, "휴무", "A", "Jeonju")
        AlarmScheduler.syncAlarms(appContext())
        assertEquals(expected(alarms, tomorrow to "휴무"), scheduled())
        assertEquals(listOf("기타", "기타"), scheduled().filter { it.first.toLocalDate() == tomorrow }.map { it.second })

        prefs().edit().putBoolean("master_alarm_enabled", false).apply()
        AlarmScheduler.syncAlarms(appContext())
        assertEquals(emptyList<Any>(), scheduled())
    }

    @Test
    fun changesResyncFromTheSettingsTheDayEditorAndTheDailyWorker() {
        val main = launchMain()
        runBlocking { AlarmSyncManager.addAlarm(appContext(), CustomAlarm(time = "22:00", shiftType = "기타")).getOrThrow() }
        assertEquals(expected(listOf("22:00" to "기타")), scheduled())
        val added = runBlocking { repo.getAllCustomAlarms() }.single()
        runBlocking { AlarmSyncManager.toggleAlarm(appContext(), added, false).getOrThrow() }
        assertEquals(emptyList<Any>(), scheduled())
        runBlocking { AlarmSyncManager.updateAlarm(appContext(), added.copy(time = "07:00", shiftType = "주간")).getOrThrow() }
        assertEquals(expected(listOf("07:00" to "주간")), scheduled())

        val day = LocalDate.now(zone).plusDays(1)
        if (day.month == LocalDate.now(zone).month) {
            main.openDay(day.dayOfMonth).findViewById<android.view.View>(R.id.btnJu).performClick()
            settle { scheduled().any { it.first == day.atTime(7, 0) } }
            settle()
        }

        // The daily worker: due at Seoul midnight, it resyncs and sets its next run a day later.
        runBlocking { AlarmSyncManager.deleteAlarm(appContext(), added).getOrThrow() }
        runBlocking { repo.addCustomAlarm(CustomAlarm(time = "22:00", shiftType = "기타")) }
        val work = shadowOf(alarmManager).scheduledAlarms.single { shadowOf(it.operation).isBroadcastIntent }
        val midnight = LocalDate.now(zone).plusDays(1).atStartOfDay(zone).toInstant().toEpochMilli()
        assertTrue(work.triggerAtTime - midnight in 0..2_000)
        work.operation!!.send()
        settle { scheduled().isNotEmpty() && shadowOf(alarmManager).scheduledAlarms.any { shadowOf(it.operation).isBroadcastIntent && it.triggerAtTime > midnight + 3_600_000 } }
        assertEquals(expected(listOf("22:00" to "기타")), scheduled())
    }

    @Test
    fun aFiredAlarmRunsInTheForegroundAndOpensTheRingingScreen() = runBlocking {
        repo.addCustomAlarm(CustomAlarm(time = "22:00", shiftType = "기타", soundUri = "content://media/internal/audio/media/3", snoozeRepeat = 5))
        AlarmScheduler.syncAlarms(appContext())
        val fired = shadowOf(shadowOf(alarmManager).scheduledAlarms.first().operation).savedIntent
        val service = Robolectric.buildService(AlarmForegroundService::class.java, fired).create().startCommand(0, 1).get()
        assertEquals(1, shadowOf(service).lastForegroundNotificationId)
        assertEquals(Notification.CATEGORY_ALARM, shadowOf(service).lastForegroundNotification.category)
        val opened = shadowOf(service).nextStartedActivity
        assertEquals(AlarmActivity::class.java.name, opened.component!!.className)
        assertEquals("기타", opened.getStringExtra("EXTRA_SHIFT"))
        assertEquals("content://media/internal/audio/media/3", opened.getStringExtra("EXTRA_SOUND"))
        assertEquals(5, opened.getIntExtra("EXTRA_SNOOZE_REPEAT", 0))
    }

    /** Opens the ringing screen; its pulse animation then moves only with the clock. */
    private fun ring(shift: String, repeat: Int = 3, snooze: Int = 10) =
        ShadowChoreographer.setPaused(true).let { Robolectric.buildActivity(AlarmActivity::class.java, Intent(appContext(), AlarmActivity::class.java)
            .putExtra("EXTRA_SHIFT", shift).putExtra("EXTRA_SNOOZE", snooze).putExtra("EXTRA_SNOOZE_REPEAT", repeat)).setup() }

    private val vibrator get() = shadowOf(appContext().getSystemService(Vibrator::class.java))

    private fun snoozes() = shadowOf(alarmManager).scheduledAlarms.map { shadowOf(it.operation).savedIntent }
        .filter { it.getStringExtra("EXTRA_SHIFT") == "SNOOZE" }

    @Test
    fun ringingScreenShowsTheAlarmPlaysAndDismissesOnASwipe() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(appContext(), Settings.System.DEFAULT_ALARM_ALERT_URI), ShadowMediaPlayer.MediaInfo(1000, 0))
        val activity = ring("주간").get()
        assertEquals("[주간] 근무 알람", activity.findViewById<android.widget.TextView>(R.id.tvShiftType).text.toString())
        assertTrue(activity.findViewById<android.widget.TextView>(R.id.tvCurrentTime).text.matches(Regex("(오전|오후) (1[0-2]|[1-9]):[0-5]\\d")))
        val today = LocalDate.now()
        assertTrue(activity.findViewById<android.widget.TextView>(R.id.tvDate).text.startsWith("${today.monthValue}월 ${today.dayOfMonth}일 "))
        assertEquals(listOf(0L, 1000L, 500L, 1000L), vibrator.pattern.toList())
        assertEquals(0, vibrator.repeat)
        val audio = activity.getSystemService(AudioManager::class.java)
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_ALARM), audio.getStreamVolume(AudioManager.STREAM_ALARM))
        assertFalse(ShadowToast.showedToast("알람음 재생에 실패했습니다. 진동으로 알려드립니다."))

        val dismiss = activity.findViewById<android.view.View>(R.id.btnDismiss)
        drag(dismiss, 50f)
        assertFalse(activity.isFinishing)
        drag(dismiss, 90f)
        assertTrue(activity.isFinishing)
        assertTrue(vibrator.isCancelled)
        assertEquals("알람 해제 완료", ShadowToast.getTextOfLatestToast())
        assertEquals(AlarmForegroundService::class.java.name, shadowOf(activity).nextStoppedService.component!!.className)
        assertTrue(snoozes().isEmpty())
    }

    private fun drag(view: android.view.View, by: Float) {
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10f + by / 2, 10f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10f + by, 10f, 0))
    }

    @Test
    fun soundFailureFallsBackToVibration() {
        prefs().edit().putString("alarm_uri", "content://media/internal/audio/media/9").apply()
        for (uri in listOf(android.net.Uri.parse("content://media/internal/audio/media/9"), Settings.System.DEFAULT_ALARM_ALERT_URI,
                android.media.RingtoneManager.getDefaultUri(android.media.RingtoneManager.TYPE_ALARM))) {
            ShadowMediaPlayer.addException(DataSource.toDataSource(appContext(), uri), java.io.IOException("unreadable"))
        }
        ring("야간")
        assertTrue(ShadowToast.showedToast("알람음 재생에 실패했습니다. 진동으로 알려드립니다."))
        assertEquals(0, vibrator.repeat)
    }

    @Test
    fun snoozeSchedulesTheNextRingWithOneRepeatFewer() {
        val activity = ring("야간", repeat = 3, snooze = 10).get()
        activity.findViewById<android.view.View>(R.id.btnSnooze).performClick()
        assertTrue(activity.isFinishing)
        assertEquals("다시 울림 (3회 남음)", ShadowToast.getTextOfLatestToast())
        val next = shadowOf(alarmManager).scheduledAlarms.single()
        assertTrue(Duration.ofMillis(next.triggerAtTime - System.currentTimeMillis()).toSeconds() in 595..600)
        val snooze = shadowOf(next.operation).savedIntent
        assertEquals(2, snooze.getIntExtra("EXTRA_SNOOZE_REPEAT", -1))
        assertEquals(10, snooze.getIntExtra("EXTRA_SNOOZE", -1))

        val again = ring("SNOOZE", repeat = 2).get()
        assertEquals("다시 울림 알람", again.findViewById<android.widget.TextView>(R.id.tvShiftType).text.toString())

        ring("SNOOZE", repeat = 99).get().findViewById<android.view.View>(R.id.btnSnooze).performClick()
        assertEquals("다시 울림 설정됨", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf(99), snoozes().map { it.getIntExtra("EXTRA_SNOOZE_REPEAT", -1) })
    }

    @Test
    fun noSnoozeLeftEndsTheAlarm() {
        ring("SNOOZE", repeat = 0).get().findViewById<android.view.View>(R.id.btnSnooze).performClick()
        assertTrue(ShadowToast.showedToast("다시 울림 횟수를 모두 소모하여 알람을 종료합니다."))
        assertTrue(snoozes().isEmpty())
    }

    @Test
    fun snoozesByItselfAfterFiveMinutes() {
        val activity = ring("주간", repeat = 5, snooze = 5).get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4))
        assertFalse(activity.isFinishing)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1))
        assertTrue(activity.isFinishing)
        assertEquals(listOf(4), snoozes().map { it.getIntExtra("EXTRA_SNOOZE_REPEAT", -1) })
        assertTrue(vibrator.isCancelled)
    }

    @Test
    fun masterSwitchOffClosesTheScreenAtOnce() {
        prefs().edit().putBoolean("master_alarm_enabled", false).apply()
        val audio = appContext().getSystemService(AudioManager::class.java)
        audio.setStreamVolume(AudioManager.STREAM_ALARM, 2, 0)
        val activity = ring("주간").get()
        assertTrue(activity.isFinishing)
        assertEquals("전체 알람이 꺼져있습니다.", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.findViewById<android.view.View>(R.id.btnSnooze).hasOnClickListeners())
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_ALARM))
        assertFalse(vibrator.isVibrating)
    }
}
