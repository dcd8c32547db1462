/*
 * Fetches the shift of the team MainActivity is currently viewing, for one date and factory.
 */
package com.example.shiftalarm

import java.time.LocalDate

private suspend fun getShiftForViewingTeam(
    repository: ShiftRepository,
    today: LocalDate,
    activity: MainActivity,
    factory: String,
): String? = repository.getShift(today, activity.currentViewTeam, factory)
