/*
 * Checks how annual leave is counted. Leave is marked on calendar days through the day dialog, and
 * the total is saved on settings tab 3. The main screen's remaining count is then read after each
 * change. A second test calls ShiftRepository directly to fix which stored overrides count toward
 * the current year. Each expected remainder depends on every mark made before it, so the steps
 * must run in this order.
 */
package com.example.shiftalarm

import android.view.View
import android.widget.NumberPicker
import android.widget.TextView
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AnnualLeaveTest {
    /**
     * Uses ShiftCalculator's Seoul zone constant, so the year boundaries below are in the zone the
     * app's shift dates use.
     */
    private val today = LocalDate.now(ShiftCalculator.SEOUL_ZONE)

    /**
     * Opens the dialog for a day of the shown month, presses one of its buttons and lets the
     * result settle.
     */
    private fun MainActivity.mark(day: Int, button: Int) {
        openDay(day).findViewById<View>(button).performClick()
        settle()
    }

    @Test
    fun labTabSavesTheTotalAndTheMainScreenShowsWhatRemains() {
        val main = launchMain()
        main.mark(3, R.id.btnYeoncha)
        main.mark(4, R.id.btnYeoncha)
        main.mark(5, R.id.btnBannyeon)
        main.mark(6, R.id.btnWolcha)
        assertEquals("연차: --", main.binding.tvAnnualLeave.text.toString())

        val settings = openSettings(3)
        val remaining = settings.findViewById<TextView>(R.id.tvRemainingDays)
        // Settings already shows 15.0 here, even though no total has been saved and the main
        // screen shows dashes.
        assertEquals("15.0", remaining.text.toString())
        settings.findViewById<NumberPicker>(R.id.npTotalDays).value = 15
        settings.findViewById<View>(R.id.btnSaveAnnualLeave).performClick()
        // 12.5 is 15 minus 1 each for days 3 and 4 and 0.5 for day 5. The btnWolcha mark on day 6
        // subtracts nothing.
        settle { remaining.text.toString() == "12.5" }
        val toast = ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.toastText)
        assertEquals("연차가 저장되었습니다. (남은 연차: 12.5일)", toast.text.toString())

        main.binding.btnToday.performClick()
        settle { main.binding.tvAnnualLeave.text.toString() == "연차: 12.5" }
        main.mark(4, R.id.btnReset)
        // Resetting day 4 gives back its whole day: 12.5 becomes 13.5.
        settle { main.binding.tvAnnualLeave.text.toString() == "연차: 13.5" }
        main.mark(4, R.id.btnYeoncha)
        settle { main.binding.tvAnnualLeave.text.toString() == "연차: 12.5" }
        // A working shift or 휴무 over a leave day frees that day, as a reset does.
        main.mark(4, R.id.btnJu)
        settle { main.binding.tvAnnualLeave.text.toString() == "연차: 13.5" }
        main.mark(3, R.id.btnOff)
        settle { main.binding.tvAnnualLeave.text.toString() == "연차: 14.5" }

        val reopened = openSettings(3)
        assertEquals(15, reopened.findViewById<NumberPicker>(R.id.npTotalDays).value)
        assertEquals("14.5", reopened.findViewById<TextView>(R.id.tvRemainingDays).text.toString())
    }

    @Test
    fun onlyThisYearsLeaveCounts() = runBlocking {
        val repo = ShiftRepository(appContext())
        repo.setOverride(today.withDayOfYear(1).minusDays(1), "연차", "A", "Jeonju")
        repo.setOverride(today.withDayOfYear(1).plusYears(1), "반년", "A", "Jeonju")
        repo.setOverride(today.withDayOfYear(1), "반년", "B", "Jeonju")
        repo.setOverride(today.withDayOfYear(2), "교육", "A", "Jeonju")
        // Only the 반년 on 1 January of this year counts, and it counts although it is stored for
        // team B. The day before falls in last year, the 반년 a year later falls outside, and 교육
        // adds nothing.
        assertEquals(0.5f, repo.calculateUsedAnnualLeave())
        repo.updateRemainingAnnualLeave()
        // Without a saved total, updating leaves no AnnualLeave row.
        assertEquals(null, repo.getAnnualLeave())
        repo.recalculateAndSaveAnnualLeave(10f)
        // The remaining 9.5 is the saved 10 minus the 0.5 counted above.
        assertEquals(AnnualLeave(1, 10f, 9.5f), repo.getAnnualLeave())
    }
}
