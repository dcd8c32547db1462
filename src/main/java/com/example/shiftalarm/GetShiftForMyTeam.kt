/*
 * Fetches the selected team's shift for one date and factory from the repository.
 */
package com.example.shiftalarm

import java.time.LocalDate

private suspend fun getShiftForMyTeam(
    repository: ShiftRepository,
    today: LocalDate,
    selectedTeam: String,
    factory: String,
): String? = repository.getShift(today, selectedTeam, factory)
