package com.example.shiftalarm

import java.time.LocalDate
import java.time.ZoneId
import java.time.temporal.ChronoUnit

/**
 * Works out a team's shift from one fixed start date, on which team A is on the first day of its
 * cycle; every team runs two days behind the one before it, so each shift has exactly one team.
 */
object ShiftCalculator {
    val SEOUL_ZONE: ZoneId = ZoneId.of("Asia/Seoul")

    private val START_DATE = LocalDate.of(2024, 1, 1)
    private val NONSAN_CYCLE = listOf("주간 맞교대", "주간 맞교대", "야간 맞교대", "야간 맞교대", "휴무", "휴무")
    private val DEFAULT_CYCLE = listOf("주간", "주간", "석간", "석간", "야간", "야간", "휴무", "휴무")

    fun getShift(date: LocalDate, team: String, factory: String): String {
        val cycle = if (factory == "Nonsan") NONSAN_CYCLE else DEFAULT_CYCLE
        val teamIndex = (team.firstOrNull() ?: 'A') - 'A'
        val day = ChronoUnit.DAYS.between(START_DATE, date) - 2L * teamIndex
        return cycle[Math.floorMod(day, cycle.size.toLong()).toInt()]
    }
}
