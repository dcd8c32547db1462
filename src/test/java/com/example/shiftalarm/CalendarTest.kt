/*
 * Checks what the main calendar screen shows and how it moves between months. Preferences and
 * repository data are seeded before launchMain, and the expected grid cells are computed with
 * ShiftCalculator and HolidayManager, so the screen must agree with those helpers. Month changes
 * are driven by the buttons, a synthetic swipe, the month picker and the today button, and each is
 * checked through the title text. Further tests cover the holiday toggle, cycling the tide place
 * and the rooted-device warning.
 */
package com.example.shiftalarm

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import java.io.File
import java.time.LocalDate
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CalendarTest {
    private val today = LocalDate.now(ShiftCalculator.SEOUL_ZONE)
    /**
     * Maps full shift names to the labels a calendar cell shows. A name missing from the map, such
     * as 교육, yields null, which is why overrides are given their expected text directly.
     */
    private val short = mapOf("주간" to "주", "석간" to "석", "야간" to "야", "휴무" to "휴", "주간 맞교대" to "주맞", "야간 맞교대" to "야맞")

    private fun MainActivity.title() = binding.monthTitle.text.toString()
    /**
     * For example, July 2031 becomes "2031년 07월"; the title is compared with this exact text.
     */
    private fun label(month: YearMonth) = month.format(DateTimeFormatter.ofPattern("yyyy년 MM월"))

    @Test
    fun showsTheMonthOfTheSavedTeamAndFactoryWithOverridesMemosAndStatus() {
        prefs().edit().putString("selected_team", "B").putString("selected_factory", "Nonsan").apply()
        // A day in the current month other than today: tomorrow when today is the 1st (1 → 2),
        // otherwise yesterday (15 → 14). Today's status line therefore still comes from the
        // rotation.
        val other = if (today.dayOfMonth == 1) today.plusDays(1) else today.minusDays(1)
        runBlocking {
            val repo = ShiftRepository(appContext())
            repo.setOverride(other, "교육", "B", "Nonsan")
            repo.setMemo(other, "회식")
            // A single alarm of type 기타 at 05:30 is expected to appear for both today and tomorrow
            // in the alarm line, unless tomorrow is 휴무.
            repo.addCustomAlarm(CustomAlarm(time = "05:30", shiftType = "기타"))
        }
        val activity = launchMain()

        assertEquals(label(YearMonth.from(today)), activity.title())
        for (day in 1..today.lengthOfMonth()) {
            val date = today.withDayOfMonth(day)
            // The override day must show the 교육 label and every other day the short form of team
            // B's Nonsan rotation.
            val expected = if (date == other) "교" else short[ShiftCalculator.getShift(date, "B", "Nonsan")]
            assertEquals("day $day", expected, activity.cell(day).textOf(R.id.shiftChar))
        }
        assertEquals("회식", activity.cell(other.dayOfMonth).textOf(R.id.memoContent))
        assertEquals("오늘의 근무: ${ShiftCalculator.getShift(today, "B", "Nonsan")} (내 반)", activity.binding.todayStatusText.text.toString())
        // The other-teams list holds all three Nonsan teams, including team B itself, in A, B, C
        // order.
        assertEquals(listOf("A", "B", "C").map { "${it}반 ${ShiftCalculator.getShift(today, it, "Nonsan")}" }, texts(activity.binding.otherTeamsContainer))
        val tomorrowOff = ShiftCalculator.getShift(today.plusDays(1), "B", "Nonsan") == "휴무"
        assertEquals(if (tomorrowOff) "내일 휴무" else "오늘 05:30   내일 05:30", activity.binding.alarmTimeText.text.toString())
        assertEquals("연차: --", activity.binding.tvAnnualLeave.text.toString())
    }

    @Test
    fun warnsInTheStatusLineWhenExactAlarmsAreNotAllowed() {
        val activity = launchMain()
        // Exact alarms are refused only after launch. The today button then refreshes the screen,
        // and the status line must start with the warning sign.
        ShadowAlarmManager.setCanScheduleExactAlarms(false)
        activity.binding.btnToday.performClick()
        settle { activity.binding.todayStatusText.text.startsWith("⚠️") }
    }

    @Test
    fun monthNavigationByButtonsSwipePickerAndToday() {
        val activity = launchMain()
        val now = YearMonth.from(today)
        activity.binding.nextMonth.performClick()
        settle { activity.title() == label(now.plusMonths(1)) }
        activity.binding.prevMonth.performClick()
        activity.binding.prevMonth.performClick()
        settle { activity.title() == label(now.minusMonths(1)) }

        swipe(activity.binding.calendarContainer, 20f, 280f) // rightward: a month back
        settle { activity.title() == label(now.minusMonths(2)) }
        swipe(activity.binding.calendarContainer, 280f, 20f) // leftward: a month on
        settle { activity.title() == label(now.minusMonths(1)) }

        // No team or factory is saved in this test, so the July 2031 grid is expected to follow
        // team A at Jeonju.
        activity.pickMonth(2031, 7)
        assertEquals(short[ShiftCalculator.getShift(LocalDate.of(2031, 7, 9), "A", "Jeonju")], activity.cell(9).textOf(R.id.shiftChar))
        activity.binding.btnToday.performClick()
        settle { activity.title() == label(now) }
    }

    /** A fling from [fromX] to [toX] along the row of weekday labels. */
    private fun swipe(view: View, fromX: Float, toX: Float) {
        // All three events share one down time and a fixed height of 5, crossing 260 pixels in 80
        // ms so the move registers as a fling. Which way the month moves depends only on whether
        // toX is larger than fromX.
        val down = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, 5f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 40, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 5f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 80, MotionEvent.ACTION_UP, toX, 5f, 0))
    }

    @Test
    fun gridHas35Or42Cells() {
        val activity = launchMain()
        // The counts are exact. A month that fits in five rows still gets 35 cells, and one that
        // spills into a sixth gets 42.
        activity.pickMonth(2026, 2) // starts on Sunday, 28 days
        assertEquals(35, activity.binding.calendarGrid.childCount)
        activity.pickMonth(2026, 8) // starts on Saturday, 31 days
        assertEquals(42, activity.binding.calendarGrid.childCount)
        // The first cell of August 2026 is a blank before the 1st, so it is invisible rather than
        // removed.
        assertEquals(View.INVISIBLE, activity.binding.calendarGrid.getChildAt(0).visibility)
    }

    @Test
    fun holidayToggleShowsHolidayNamesOrLunarDates() {
        val activity = launchMain()
        activity.pickMonth(2026, 9) // 추석 on 25 September 2026
        val chuseok = activity.cell(25)
        assertEquals("추석", chuseok.textOf(R.id.holidayNameSmall))
        assertEquals(short[ShiftCalculator.getShift(LocalDate.of(2026, 9, 25), "A", "Jeonju")], chuseok.textOf(R.id.shiftChar))

        activity.binding.cbShowHolidays.performClick()
        // With the toggle on, the shift label is replaced by the holiday name, and the small
        // holiday label is cleared.
        settle { activity.cell(25).textOf(R.id.shiftChar) == "추석" }
        assertEquals(null, activity.cell(25).textOf(R.id.holidayNameSmall))
        assertEquals("추석 연휴", activity.cell(26).textOf(R.id.shiftChar))
        assertEquals(HolidayManager.getLunarDateString(LocalDate.of(2026, 9, 1)), activity.cell(1).textOf(R.id.shiftChar))
        // Fixes the helper's output to a literal, so both the helper and the cell text are
        // checked.
        assertEquals("7.20", activity.cell(1).textOf(R.id.shiftChar))
    }

    @Test
    fun tideButtonCyclesItsFourPlacesAndTheCellsFollow() {
        prefs().edit().putBoolean("show_tide", true).apply()
        val activity = launchMain()
        val button = activity.binding.btnTideLocation
        assertEquals(View.VISIBLE, button.visibility)
        assertEquals("군산", button.text.toString())
        // Starting from 군산, four clicks pass through the four places and return to 군산. Each pick
        // is stored in preferences, and the tide text of sampled cells follows the new place.
        for (place in listOf("변산", "여수", "태안", "군산")) {
            button.performClick()
            settle()
            assertEquals(place, button.text.toString())
            assertEquals(place, prefs().getString("selected_tide_location", null))
            for (day in listOf(1, 8, 24)) {
                assertEquals(HolidayManager.getTide(today.withDayOfMonth(day), place), activity.cell(day).textOf(R.id.tvTide))
            }
        }
    }

    @Test
    fun tideButtonIsHiddenWhileTideIsOff() {
        assertEquals(View.GONE, launchMain().binding.btnTideLocation.visibility)
    }

    @Test
    fun warnsOnARootedDevice() {
        val su = File.createTempFile("su-binary", null)
        val paths = RootUtil.suPaths
        try {
            // The path list holds a missing path and a real temporary file, so only the second
            // entry makes the device look rooted.
            RootUtil.suPaths = listOf("/nonexistent/su", su.path)
            launchMain()
            assertTrue(ShadowToast.showedToast("⚠️ 루팅된 기기에서 시각적 오류나 알람 불안정이 발생할 수 있습니다."))
        } finally {
            RootUtil.suPaths = paths
            su.delete()
        }
        // Clears the recorded toasts so that the count below reflects only the second launch.
        ShadowToast.reset()
        launchMain()
        assertEquals(0, ShadowToast.shownToastCount())
    }
}
