/*
 * Loads a month's memos keyed by date; on duplicate dates the last memo wins.
 */
package com.example.shiftalarm

suspend fun loadMemosByDate(dao: ShiftDao, monthStr: String): Map<String, DailyMemo> =
    dao.getMemosForMonth(monthStr).associateBy { it.date }
