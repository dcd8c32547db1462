/*
 * Checks SettingsActivity's tabs and the data each one saves. The tests seed preferences or the
 * repository, open settings on a chosen tab and press its views. They then read back preferences,
 * stored custom alarms and the alarm list rows, and for the basic tab also the main screen after
 * it resumes. The alarm tests cover adding, editing, toggling and deleting alarms, how rows
 * summarise time and snooze, a one-time import of legacy JSON from preferences, and scheduling a
 * test alarm.
 */
package com.example.shiftalarm

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView
import android.widget.TimePicker
import com.google.android.material.materialswitch.MaterialSwitch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val repo get() = ShiftRepository(appContext())
    private fun alarms() = runBlocking { repo.getAllCustomAlarms() }
    /**
     * The container that holds one child view per custom alarm row.
     */
    private fun Activity.rows(): ViewGroup = findViewById(R.id.alarmListContainer)
    /**
     * The texts gathered from row i. Tests compare its leading entries by position: shift label,
     * AM/PM marker, time, then the snooze summary.
     */
    private fun Activity.row(i: Int) = texts(rows().getChildAt(i))

    @Test
    fun opensOnTheFirstTabOrTheAlarmTabAndSwitchesTabs() {
        val main = launchMain()
        main.binding.btnSettings.performClick()
        val plain = shadowOf(main).nextStartedActivity
        assertEquals(SettingsActivity::class.java.name, plain.component!!.className)
        // Passes the tab from the main screen's intent, which defaults to 0 when the extra is
        // missing. The first tab is expected to contain the team spinner.
        val settings = openSettings(0, plain.getIntExtra("TARGET_TAB", 0))
        assertNotNull(settings.findViewById<Spinner>(R.id.teamSpinner))
        // Switching to tab index 2 replaces the tab content: the update button appears and the
        // team spinner is gone.
        settings.findViewById<ViewGroup>(R.id.tabLayout).getChildAt(2).performClick()
        settle()
        assertNotNull(settings.findViewById<View>(R.id.btnCheckUpdate))
        assertNull(settings.findViewById<View>(R.id.teamSpinner))
        settings.findViewById<ViewGroup>(R.id.tabLayout).getChildAt(3).performClick()
        settle()
        assertNotNull(settings.findViewById<View>(R.id.npTotalDays))

        // The alarm info bar opens settings with TARGET_TAB 1, and the master switch starts out
        // on.
        main.binding.alarmInfoBar.performClick()
        val alarmIntent = shadowOf(main).nextStartedActivity
        assertEquals(1, alarmIntent.getIntExtra("TARGET_TAB", 0))
        assertEquals("전체 알람 켜짐", openSettings(1, 1).findViewById<TextView>(R.id.tvMasterStatus).text.toString())
    }

    @Test
    fun basicTabSavesTeamFactoryAndTideAndTheMainScreenFollows() {
        val controller = startMain()
        val main = controller.get()
        // The main activity is paused and stopped while settings is open, and is restarted only
        // after the changes are saved.
        controller.pause().stop()
        val settings = openSettings(0)
        // Index 2 of the team spinner is C and index 1 of the factory spinner is Nonsan. The
        // values are saved as soon as they are chosen, with no save button.
        settings.findViewById<Spinner>(R.id.teamSpinner).setSelection(2)
        settings.findViewById<Spinner>(R.id.factorySpinner).setSelection(1)
        settings.findViewById<Switch>(R.id.switchTide).performClick()
        settle()
        assertEquals("C", prefs().getString("selected_team", null))
        assertEquals("Nonsan", prefs().getString("selected_factory", null))
        assertTrue(prefs().getBoolean("show_tide", false))

        val reopened = openSettings(0)
        assertEquals("C", reopened.findViewById<Spinner>(R.id.teamSpinner).selectedItem)
        assertEquals("Nonsan", reopened.findViewById<Spinner>(R.id.factorySpinner).selectedItem)

        controller.restart().resume()
        // Nonsan has three teams, so after resuming the other-teams row must list three entries.
        settle { main.binding.otherTeamsContainer.getChildAt(0)?.let { texts(it).size == 3 } == true }
        val today = java.time.LocalDate.now(ShiftCalculator.SEOUL_ZONE)
        settle { main.binding.todayStatusText.text.toString() == "오늘의 근무: ${ShiftCalculator.getShift(today, "C", "Nonsan")} (내 반)" }
        assertEquals(View.VISIBLE, main.binding.btnTideLocation.visibility)
        assertNotNull(main.cell(1).textOf(R.id.tvTide))
    }

    @Test
    fun masterStatusTogglesTheFlag() {
        val settings = openSettings(1, 1)
        val status = settings.findViewById<TextView>(R.id.tvMasterStatus)
        status.performClick()
        settle()
        assertFalse(ShiftAlarmDefaults.isMasterAlarmEnabled(prefs()))
        assertEquals("전체 알람 꺼짐", status.text.toString())
        status.performClick()
        settle()
        assertTrue(ShiftAlarmDefaults.isMasterAlarmEnabled(prefs()))
        assertEquals("전체 알람 켜짐", status.text.toString())
    }

    private fun editDialog(): AlertDialog = ShadowDialog.getLatestDialog() as AlertDialog

    @Test
    fun addEditToggleAndDeleteCustomAlarms() {
        val settings = openSettings(1, 1)
        settings.findViewById<View>(R.id.btnAddCustomAlarm).performClick()
        var dialog = editDialog()
        assertEquals("새 알람 추가", dialog.findViewById<TextView>(R.id.dialogTitle).text.toString())
        dialog.findViewById<TimePicker>(R.id.timePicker).apply { hour = 6; minute = 30 }
        dialog.findViewById<View>(R.id.btnSave).performClick()
        settle { settings.rows().childCount == 1 }
        // A new alarm with only its time set defaults to the 주 shift, a 5-minute interval and 3
        // repeats. 06:30 shows as 오전 06:30.
        assertEquals(listOf("주", "오전", "06:30", "5분 간격, 3회"), settings.row(0).take(4))

        settings.findViewById<View>(R.id.btnAddCustomAlarm).performClick()
        dialog = editDialog()
        dialog.findViewById<TimePicker>(R.id.timePicker).apply { hour = 21; minute = 0 }
        dialog.findViewById<View>(R.id.btnShiftYa).performClick()
        dialog.findViewById<View>(R.id.snooze10).performClick()
        // The repeat-forever choice is stored as 99 and shown as 계속.
        dialog.findViewById<View>(R.id.repeatForever).performClick()
        dialog.findViewById<View>(R.id.btnSelectSound).performClick()
        val picker = shadowOf(settings).nextStartedActivityForResult
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.intent.action)
        val picked = Uri.parse("content://media/internal/audio/media/7")
        // The ringtone picker's result is fed back as if the user had chosen this URI, and it is
        // stored as a string on the alarm.
        shadowOf(settings).receiveResult(picker.intent, Activity.RESULT_OK, Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, picked))
        dialog.findViewById<View>(R.id.btnSave).performClick()
        settle { settings.rows().childCount == 2 }
        assertEquals(listOf("야", "오후", "09:00", "10분 간격, 계속"), settings.row(1).take(4))
        // 21:00 shows as 오후 09:00. The stored alarm keeps its 24-hour time, the 야간 shift, the
        // picked sound, interval 10 and repeat 99.
        assertEquals(CustomAlarm(alarms()[1].id, "21:00", "야간", true, picked.toString(), 10, 99), alarms()[1])
        assertEquals("알람이 추가되었습니다.", ShadowToast.getTextOfLatestToast())

        settings.rows().getChildAt(0).findViewById<View>(R.id.rowContents).performClick()
        dialog = editDialog()
        assertEquals("주간 알람 수정", dialog.findViewById<TextView>(R.id.dialogTitle).text.toString())
        dialog.findViewById<TimePicker>(R.id.timePicker).minute = 45
        dialog.findViewById<View>(R.id.btnShiftSeok).performClick()
        dialog.findViewById<View>(R.id.btnSave).performClick()
        // Editing changes the existing alarm in place, so the count stays at 2.
        settle { settings.row(0).take(3) == listOf("석", "오전", "06:45") }
        assertEquals(2, alarms().size)

        // Tapping the switch area disables the alarm in storage, and the row's switch then shows
        // unchecked.
        settings.rows().getChildAt(1).findViewById<View>(R.id.layoutAlarmSwitch).performClick()
        settle { !alarms()[1].isEnabled }
        settle { !settings.rows().getChildAt(1).findViewById<MaterialSwitch>(R.id.alarmSwitch).isChecked }

        // A long press opens the edit dialog, and its delete button removes only that alarm.
        settings.rows().getChildAt(0).findViewById<View>(R.id.rowContents).performLongClick()
        dialog = editDialog()
        dialog.findViewById<View>(R.id.btnDelete).performClick()
        settle { settings.rows().childCount == 1 }
        assertEquals(listOf("21:00"), alarms().map { it.time })
        assertFalse(dialog.isShowing)
    }

    @Test
    fun rowsShowTwelveHourTimesAndRepeatSummaries() {
        runBlocking {
            // Interval and repeat are left to their defaults here except that repeat is 99, so the
            // row reads 5분 간격, 계속.
            repo.addCustomAlarm(CustomAlarm(time = "00:05", shiftType = "기타", snoozeRepeat = 99))
            repo.addCustomAlarm(CustomAlarm(time = "12:40", shiftType = "주간 맞교대", isEnabled = false, snoozeInterval = 30, snoozeRepeat = 5))
        }
        val settings = openSettings(1, 1)
        settle { settings.rows().childCount == 2 }
        // Midnight and noon hours show as 12, so 00:05 is 오전 12:05 and 12:40 is 오후 12:40. The 기타
        // type keeps its full name, while 주간 맞교대 becomes 주맞.
        assertEquals(listOf("기타", "오전", "12:05", "5분 간격, 계속"), settings.row(0).take(4))
        assertEquals(listOf("주맞", "오후", "12:40", "30분 간격, 5회"), settings.row(1).take(4))
        assertFalse(settings.rows().getChildAt(1).findViewById<MaterialSwitch>(R.id.alarmSwitch).isChecked)
    }

    @Test
    fun legacyAlarmsMoveIntoTheDatabaseOnce() {
        prefs().edit().putString("custom_alarms",
            """[{"time":"06:30","shiftType":"주간"},{"time":"21:00","shiftType":"야간","enabled":false,"snoozeInterval":10,"snoozeRepeat":99}]""").apply()
        val settings = openSettings(1, 1)
        settle { settings.rows().childCount == 2 }
        // Legacy entries get ids 1 and 2 in order. Missing fields default to enabled, no sound, a
        // 5-minute interval and 3 repeats. The key is removed once the import succeeds.
        assertEquals(listOf(CustomAlarm(1, "06:30", "주간", true, null, 5, 3), CustomAlarm(2, "21:00", "야간", false, null, 10, 99)), alarms())
        assertFalse(prefs().contains("custom_alarms"))
        // A second opening finds no legacy key, so nothing is imported twice.
        openSettings(1, 1)
        assertEquals(2, alarms().size)
    }

    @Test
    fun aBrokenLegacyEntryKeepsTheKey() {
        val broken = """[{"time":"06:30","shiftType":"주간"},{"shiftType":"주간"}]"""
        prefs().edit().putString("custom_alarms", broken).apply()
        openSettings(1, 1)
        openSettings(1, 1)
        // One entry has no time, so the whole import is skipped, even after two openings. The
        // legacy text stays untouched and no alarm is stored.
        assertEquals(broken, prefs().getString("custom_alarms", null))
        assertEquals(0, alarms().size)
    }

    @Test
    fun testAlarmButtonSchedulesATestAlarm() {
        val settings = openSettings(1, 1)
        settings.findViewById<View>(R.id.btnTestAlarm).performClick()
        val alarm = shadowOf(settings.getSystemService(android.app.AlarmManager::class.java)).peekNextScheduledAlarm()!!
        // The test alarm must be due between 1 and 6 seconds from now.
        assertTrue(alarm.triggerAtTime - System.currentTimeMillis() in 1_000..6_000)
        val intent = shadowOf(alarm.operation).savedIntent
        // It starts AlarmForegroundService with the shift extra 테스트.
        assertEquals(AlarmForegroundService::class.java.name, intent.component!!.className)
        assertEquals("테스트", intent.getStringExtra("EXTRA_SHIFT"))
    }

    @Test
    fun additionalTabChecksForUpdatesAloud() {
        val settings = openSettings(2)
        settings.findViewById<View>(R.id.btnCheckUpdate).performClick()
        // The test expects the update check to end in this error toast.
        settle { ShadowToast.getTextOfLatestToast() == "업데이트 확인 중 오류 발생" }
    }
}
