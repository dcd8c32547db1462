package com.example.shiftalarm

import java.time.LocalDate
import java.util.Collections
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RulesTest {
    @Test
    fun everyShiftHasExactlyOneTeamEachDay() {
        val start = LocalDate.of(2023, 12, 20)
        for (i in 0 until 400) {
            val date = start.plusDays(i.toLong())
            assertEquals(listOf("석간", "야간", "주간", "휴무"), listOf("A", "B", "C", "D").map { ShiftCalculator.getShift(date, it, "Jeonju") }.sorted())
            assertEquals(listOf("야간 맞교대", "주간 맞교대", "휴무"), listOf("A", "B", "C").map { ShiftCalculator.getShift(date, it, "Nonsan") }.sorted())
            // Each team works what the team before it worked two days earlier.
            assertEquals(ShiftCalculator.getShift(date.minusDays(2), "A", "Jeonju"), ShiftCalculator.getShift(date, "B", "Jeonju"))
            assertEquals(ShiftCalculator.getShift(date.minusDays(2), "B", "Nonsan"), ShiftCalculator.getShift(date, "C", "Nonsan"))
        }
        val cycle = listOf("주간", "주간", "석간", "석간", "야간", "야간", "휴무", "휴무")
        val days = (0L until 8).map { ShiftCalculator.getShift(start.plusDays(it), "A", "Jeonju") }
        assertTrue(Collections.indexOfSubList(cycle + cycle, days) >= 0)
    }

    @Test
    fun substituteHolidaysSkipWeekendsAndOtherHolidays() {
        assertEquals("대체공휴일(삼일절)", HolidayManager.getHolidayName(LocalDate.of(2026, 3, 2)))
        assertEquals("대체공휴일(광복절)", HolidayManager.getHolidayName(LocalDate.of(2026, 8, 17)))
        // 추석 2025: 5 (Sunday) to 7 October; the 3rd is 개천절, so the substitute lands on the 8th.
        assertEquals("추석", HolidayManager.getHolidayName(LocalDate.of(2025, 10, 6)))
        assertEquals("대체공휴일(추석 연휴)", HolidayManager.getHolidayName(LocalDate.of(2025, 10, 8)))
        assertEquals("설날", HolidayManager.getHolidayName(LocalDate.of(2026, 2, 17)))
        assertNull(HolidayManager.getHolidayName(LocalDate.of(2026, 3, 3)))
        // A day two holidays share gets a substitute (부처님오신날 on 어린이날, 5 May 2025); a 설날
        // break on a Saturday gets none (13 February 2021).
        assertEquals("대체공휴일(부처님오신날)", HolidayManager.getHolidayName(LocalDate.of(2025, 5, 6)))
        assertNull(HolidayManager.getHolidayName(LocalDate.of(2021, 2, 15)))
    }
}
