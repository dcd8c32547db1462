/*
 * Resolves shift, memo, custom alarm and annual leave data for a factory and team through the DAO
 * from AppDatabase. A shift lookup checks for a stored per-date override first and falls back to
 * ShiftCalculator only when there is none. Overrides marked "연차" or "반년" also drive leave
 * accounting: used days are summed from overrides dated in the current Seoul year and subtracted
 * from the stored total. Every date is keyed by its LocalDate.toString() ISO string.
 */
package com.example.shiftalarm

import android.content.Context
import java.time.LocalDate
import java.time.Year
import java.time.ZoneId
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ShiftRepository(private val context: Context) {

    private val db = AppDatabase.getDatabase(context)
    private val dao = db.shiftDao()

    // 특정 날짜의 근무 정보를 조회
    suspend fun getShift(date: LocalDate, team: String, factory: String): String? = withContext(Dispatchers.IO) {
        // 1. 수동 변경 데이터 확인 (DB)
        val override = dao.getOverride(factory, team, date.toString())
        // A stored override for this factory, team and date takes precedence over the calculated
        // schedule.
        if (override != null) return@withContext override.shift

        // 2. 기본 계산 로직 실행
        return@withContext ShiftCalculator.getShift(date, team, factory)
    }

    // 수동 변경 저장
    suspend fun setOverride(date: LocalDate, shift: String, team: String, factory: String) {
        dao.insertOverride(ShiftOverride(factory, team, date.toString(), shift))
    }

    // 수동 변경 삭제 (원상복구)
    suspend fun clearOverride(date: LocalDate, team: String, factory: String) {
        dao.deleteOverride(factory, team, date.toString())
    }

    suspend fun getMemo(date: LocalDate): String? {
        return dao.getMemo(date.toString())?.content
    }

    suspend fun setMemo(date: LocalDate, content: String) {
        // Saving empty content deletes the memo row instead of storing an empty string.
        if (content.isEmpty()) {
            dao.deleteMemo(date.toString())
        } else {
            dao.insertMemo(DailyMemo(date.toString(), content))
        }
    }

    // --- 커스텀 알람 관리 ---

    suspend fun getAllCustomAlarms(): List<CustomAlarm> = withContext(Dispatchers.IO) {
        dao.getAllCustomAlarms()
    }

    suspend fun addCustomAlarm(alarm: CustomAlarm): Long = withContext(Dispatchers.IO) {
        dao.insertCustomAlarm(alarm)
    }

    suspend fun updateCustomAlarm(alarm: CustomAlarm): Unit = withContext(Dispatchers.IO) {
        dao.updateCustomAlarm(alarm)
    }

    suspend fun deleteCustomAlarm(alarm: CustomAlarm): Unit = withContext(Dispatchers.IO) {
        dao.deleteCustomAlarm(alarm)
    }

    suspend fun clearAllCustomAlarms(): Unit = withContext(Dispatchers.IO) {
        dao.clearCustomAlarms()
    }

    // 연차 계산 (올해 사용한 연차)
    suspend fun calculateUsedAnnualLeave(): Float = withContext(Dispatchers.IO) {
        // The four-digit year string is a prefix of every ISO date key in that year, so the
        // startsWith check below selects this year's overrides.
        val currentYear = Year.now(ZoneId.of("Asia/Seoul")).toString()

        // 모든 수동 오버라이드 가져오기
        // "연차"와 "반년"을 필터링해 날짜가 올해인 것만 카운트
        val allOverrides = dao.getAllOverrides()
        var used = 0f

        for (ov in allOverrides) {
            if (ov.date.startsWith(currentYear)) {
                // For example, two "연차" overrides and one "반년" override this year count as 2.5
                // used days, and any other shift value adds nothing.
                if (ov.shift == "연차") used += 1.0f
                else if (ov.shift == "반년") used += 0.5f
            }
        }
        return@withContext used
    }

    // 연차 데이터 가져오기
    suspend fun getAnnualLeave(): AnnualLeave? = withContext(Dispatchers.IO) {
        return@withContext dao.getAnnualLeave()
    }

    // 연차 재계산 및 저장
    suspend fun recalculateAndSaveAnnualLeave(totalDays: Float) {
        val used = calculateUsedAnnualLeave()
        // remaining은 realRemaining(계산값)으로 초기화
        val remaining = totalDays - used

        // DB 업데이트 (id=1 고정)
        dao.insertAnnualLeave(AnnualLeave(id = 1, totalDays = totalDays, realRemainingDays = remaining))
    }

    // 연차 갱신 함수 -> realRemainingDays 업데이트
    suspend fun updateRemainingAnnualLeave() {
        // Without a saved leave record there is no total to subtract from, so nothing is written.
        val currentLeave = dao.getAnnualLeave() ?: return
        val used = calculateUsedAnnualLeave()
        // realRemainingDays만 다시 계산
        val newRemaining = currentLeave.totalDays - used

        // copy keeps the id and totalDays, so only the remaining value changes in the stored row.
        dao.insertAnnualLeave(currentLeave.copy(realRemainingDays = newRemaining))
    }
}
