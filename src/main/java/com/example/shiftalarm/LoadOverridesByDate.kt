/*
 * Loads the viewed team's overrides for a month and factory, keyed by date; the last duplicate
 * wins.
 */
package com.example.shiftalarm

suspend fun loadOverridesByDate(
    dao: ShiftDao,
    factory: String,
    activity: MainActivity,
    monthStr: String
): Map<String, ShiftOverride> =
    dao.getOverridesForMonth(
        monthStr,
        activity.currentViewTeam,
        factory,
    ).associateBy { it.date }
