/*
 * Builds a per-year map of Korean public holidays and answers lookups from it, plus two helpers
 * that read the lunar date of a given day. A year's map is built in three steps: fixed solar
 * dates, then lunar dates converted through the ICU ChineseCalendar, then substitute days. Each
 * step sees what the earlier steps wrote. Maps are cached by year, so the first lookup for a year
 * builds its map and later lookups reuse it. The lunar-date string and tide helpers do not use the
 * cache and return an empty string on any exception.
 */
package com.example.shiftalarm

import android.icu.util.ChineseCalendar
import java.time.DayOfWeek
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.util.GregorianCalendar

object HolidayManager {

    /**
     * Key is the Gregorian year; the value is the finished map, including substitute days.
     */
    private val cache = mutableMapOf<Int, Map<LocalDate, String>>()

    /**
     * Only holidays with these exact names can earn a substitute day, so 신정 on a weekend gets
     * none.
     */
    private val SUBSTITUTE_ELIGIBLE = setOf(
        "삼일절", "어린이날", "부처님오신날", "현충일", "광복절", "개천절", "한글날", "성탄절",
        "설날", "설날 연휴", "추석", "추석 연휴"
    )

    fun getHolidayName(date: LocalDate): String? {
        return getHolidaysForYear(date.year)[date]
    }

    fun isHoliday(date: LocalDate): Boolean {
        return getHolidaysForYear(date.year).containsKey(date)
    }

    fun getHolidaysForYear(year: Int): Map<LocalDate, String> {
        return cache.getOrPut(year) { generateHolidays(year) }
    }

    private fun generateHolidays(year: Int): MutableMap<LocalDate, String> {
        val h = mutableMapOf<LocalDate, String>()
        addFixedHolidays(year, h)
        // The snapshot is taken before the lunar dates are added; a lunar date that lands on a
        // fixed one overwrites its name, and the snapshot still shows the fixed name.
        val fixed = h.toMap()
        addLunarHolidays(year, h)
        addSubstituteHolidays(h, fixed)
        return h
    }

    private fun addFixedHolidays(year: Int, h: MutableMap<LocalDate, String>) {
        h[LocalDate.of(year, 1, 1)] = "신정"
        h[LocalDate.of(year, 3, 1)] = "삼일절"
        h[LocalDate.of(year, 5, 5)] = "어린이날"
        h[LocalDate.of(year, 6, 6)] = "현충일"
        h[LocalDate.of(year, 8, 15)] = "광복절"
        h[LocalDate.of(year, 10, 3)] = "개천절"
        h[LocalDate.of(year, 10, 9)] = "한글날"
        h[LocalDate.of(year, 12, 25)] = "성탄절"
    }

    private fun addLunarHolidays(year: Int, h: MutableMap<LocalDate, String>) {
        lunarToSolar(year, 1, 1)?.let { sn ->
            h[sn.minusDays(1)] = "설날 연휴"
            h[sn] = "설날"
            h[sn.plusDays(1)] = "설날 연휴"
        }
        lunarToSolar(year, 4, 8)?.let { h[it] = "부처님오신날" }
        lunarToSolar(year, 8, 15)?.let { ch ->
            h[ch.minusDays(1)] = "추석 연휴"
            h[ch] = "추석"
            h[ch.plusDays(1)] = "추석 연휴"
        }
    }

    // 주말(설날·추석 연휴는 일요일만) 또는 다른 공휴일과 겹친 대상 공휴일은 주말·다른 공휴일이 아닌 다음 날을
    // 대체공휴일로 지정. [fixed] holds the fixed holidays before the lunar ones were added, so a
    // lunar date that overwrote one of them is seen as an overlap.
    private fun addSubstituteHolidays(holidays: MutableMap<LocalDate, String>, fixed: Map<LocalDate, String>) {
        // Starts as every holiday date and grows with each substitute, so two substitutes never
        // share a day.
        val occupied = holidays.keys.toMutableSet()
        val substitutes = mutableListOf<Pair<LocalDate, String>>()
        // Sorted so earlier holidays claim the nearest free weekday first.
        for ((date, name) in holidays.entries.sortedBy { it.key }) {
            if (name !in SUBSTITUTE_ELIGIBLE) continue
            val dow = date.dayOfWeek
            val lunarBreak = name.startsWith("설날") || name.startsWith("추석")
            val overlap = fixed[date].let { it != null && it != name }
            // Skips unless the day is Sunday, or Saturday for non-lunar names, or overlaps a fixed
            // holiday. For example, 어린이날 on a Saturday skips Sunday and lands on Monday. 설날 on a
            // Saturday gets nothing unless it overlaps.
            if (dow != DayOfWeek.SUNDAY && (dow != DayOfWeek.SATURDAY || lunarBreak) && !overlap) continue
            var sub = date.plusDays(1)
            while (sub.dayOfWeek == DayOfWeek.SATURDAY || sub.dayOfWeek == DayOfWeek.SUNDAY || sub in occupied) {
                sub = sub.plusDays(1)
            }
            // Substitute names begin with 대체공휴일, so they are never eligible themselves.
            substitutes.add(sub to "대체공휴일($name)")
            occupied.add(sub)
        }
        for ((d, n) in substitutes) {
            holidays[d] = n
        }
    }

    //  ICU ChineseCalendar API로 음력→양력 변환
    private fun lunarToSolar(gregorianYear: Int, lunarMonth: Int, lunarDay: Int): LocalDate? {
        return try {
            val cal = ChineseCalendar()
            // 기준: 7월 1일(GregorianCalendar 월은 0부터)로 설정해서 음력 연도 확인
            cal.timeInMillis = GregorianCalendar(gregorianYear, 6, 1).timeInMillis
            // The extended lunar year is read at July 1 of the Gregorian year, which lies inside
            // the lunar year that began that winter.
            val targetChineseYear = cal.get(ChineseCalendar.EXTENDED_YEAR)
            cal.set(ChineseCalendar.EXTENDED_YEAR, targetChineseYear)

            cal.set(ChineseCalendar.MONTH, lunarMonth - 1) // ChineseCalendar는 0-based
            cal.set(ChineseCalendar.DAY_OF_MONTH, lunarDay)
            cal.set(ChineseCalendar.IS_LEAP_MONTH, 0)       // 평달 고정

            // The date is taken in Seoul time, so the result does not depend on the device zone.
            val result = java.time.Instant.ofEpochMilli(cal.timeInMillis)
                .atZone(ZoneId.of("Asia/Seoul"))
                .toLocalDate()

            // 결과가 다른 양력 연도로 넘어간 경우 대응
            if (result.year == gregorianYear) {
                result
            } else {
                // EXTENDED_YEAR +1 해서 재시도
                cal.set(ChineseCalendar.EXTENDED_YEAR, targetChineseYear + 1)
                cal.set(ChineseCalendar.MONTH, lunarMonth - 1)
                cal.set(ChineseCalendar.DAY_OF_MONTH, lunarDay)
                cal.set(ChineseCalendar.IS_LEAP_MONTH, 0)
                val alt = java.time.Instant.ofEpochMilli(cal.timeInMillis)
                    .atZone(ZoneId.of("Asia/Seoul"))
                    .toLocalDate()
                // If the next lunar year also misses the Gregorian year, the first result is kept
                // even though it falls outside that year.
                if (alt.year == gregorianYear) alt else result
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // A failed conversion leaves that holiday out of the map instead of failing the whole
            // year.
            null
        }
    }

    /**
     * 전달받은 날짜의 음력 '월.일' 문자열 반환 (예: "1.15")
     */
    fun getLunarDateString(date: LocalDate): String {
        return try {
            val cal = ChineseCalendar()
            // Seoul 시간대 기준으로 밀리초 설정
            cal.timeInMillis = date.atStartOfDay(ZoneId.of("Asia/Seoul")).toInstant().toEpochMilli()
            // Leap months are not marked, so a leap month prints the same number as the plain
            // month.
            val month = cal.get(ChineseCalendar.MONTH) + 1
            val day = cal.get(ChineseCalendar.DAY_OF_MONTH)
            "$month.$day"
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * 음력 날짜에 따른 물때 반환
     * @param date 조회할 날짜
     * @param location "군산" 또는 "여수"
     */
    fun getTide(date: LocalDate, location: String = "군산"): String {
        // Only the lunar day is used. Any location other than "여수" gets the default table. For
        // example, day 12 gives "2물" here (12 − 10), while for "여수" it gives "3물" (12 − 9).
        return try {
            val cal = ChineseCalendar()
            cal.timeInMillis = date.atStartOfDay(ZoneId.of("Asia/Seoul")).toInstant().toEpochMilli()
            val day = cal.get(ChineseCalendar.DAY_OF_MONTH)
            
            if (location == "여수") {
                when (day) {
                    in 1..7 -> "${day + 7}물"
                    8 -> "조금"
                    9 -> "무시"
                    in 10..22 -> "${day - 9}물"
                    23 -> "사리"
                    24 -> "조금"
                    25 -> "무시"
                    in 26..30 -> "${day - 25}물"
                    else -> ""
                }
            } else { // 군산 기준 (기본값)
                when (day) {
                    in 1..6 -> "${day + 6}물"
                    7 -> "13물"
                    8 -> "사리"
                    9 -> "조금"
                    10 -> "무시"
                    in 11..21 -> "${day - 10}물"
                    22 -> "12물"
                    23 -> "13물"
                    24 -> "사리"
                    25 -> "조금"
                    26 -> "무시"
                    in 27..30 -> "${day - 26}물"
                    else -> ""
                }
            }
        } catch (e: Exception) {
            ""
        }
    }
}
