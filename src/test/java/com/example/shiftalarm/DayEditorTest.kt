/*
 * Checks the day dialog that opens from a calendar cell, and the repository rules behind it. Each
 * UI test opens the dialog for the 10th of the current month and presses a shift, reset, clear,
 * close or custom-input button. It then waits for the grid cell and reads the stored shift and
 * memo through a fresh ShiftRepository. ConfirmClickListener is also built directly to check its
 * memo handling apart from the dialog. The last test calls the repository on its own: clearing a
 * memo, keeping overrides per team and factory, and replacing an override on the same day.
 */
package com.example.shiftalarm

import android.app.AlertDialog
import android.widget.EditText
import android.widget.LinearLayout
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DayEditorTest {
    /**
     * The 10th exists in every month, so the date is valid whatever today is.
     */
    private val date = LocalDate.now(ShiftCalculator.SEOUL_ZONE).withDayOfMonth(10)
    /**
     * Each access builds a new ShiftRepository over the application context.
     */
    private val repo get() = ShiftRepository(appContext())
    /**
     * The rotation shift for team A at Jeonju, which a reset or a memo-only edit is expected to
     * leave in place.
     */
    private val rotation get() = ShiftCalculator.getShift(date, "A", "Jeonju")

    @Test
    fun setsAShiftWithAMemoAndResetsIt() {
        val activity = launchMain()
        var dialog = activity.openDay(10)
        assertEquals("${date.monthValue}월 10일 근무", dialog.findViewById<android.widget.TextView>(R.id.dialogSubtitle).text.toString())
        assertEquals(rotation, dialog.findViewById<android.widget.TextView>(R.id.dialogTitle).text.toString())
        dialog.findViewById<EditText>(R.id.etMemo).setText("야유회")
        dialog.findViewById<android.view.View>(R.id.btnOff).performClick()
        // A shift button saves the shift and the typed memo together, and the dialog closes.
        settle { activity.cell(10).textOf(R.id.shiftChar) == "휴" && activity.cell(10).textOf(R.id.memoContent) == "야유회" }
        assertFalse(dialog.isShowing)
        assertEquals("휴무", repo.shiftOn(date))
        settle { ShadowToast.getTextOfLatestToast() == "휴무로 설정되었습니다. 알람이 해제됩니다." }

        dialog = activity.openDay(10)
        // Reopening fills the memo field from storage.
        settle { dialog.findViewById<EditText>(R.id.etMemo).text.toString() == "야유회" }
        dialog.findViewById<android.view.View>(R.id.btnYa).performClick()
        settle { activity.cell(10).textOf(R.id.shiftChar) == "야" }

        // Reset removes both the override and the memo, so the day falls back to its rotation
        // shift.
        activity.openDay(10).findViewById<android.view.View>(R.id.btnReset).performClick()
        settle { activity.cell(10).textOf(R.id.memoContent) == null }
        assertEquals(rotation, repo.shiftOn(date))
        assertNull(runBlocking { repo.getMemo(date) })
        settle { ShadowToast.getTextOfLatestToast() == "원래 근무로 복구되었습니다." }
    }

    @Test
    fun clearMemoKeepsTheDialogAndCloseSavesTheMemo() {
        runBlocking { repo.setMemo(date, "병원") }
        val activity = launchMain()
        val dialog = activity.openDay(10)
        settle { dialog.findViewById<EditText>(R.id.etMemo).text.toString() == "병원" }
        // Clearing the memo updates the cell at once but leaves the dialog open with an empty
        // field.
        dialog.findViewById<android.view.View>(R.id.btnClearMemo).performClick()
        settle { activity.cell(10).textOf(R.id.memoContent) == null }
        assertTrue(dialog.isShowing)
        assertEquals("", dialog.findViewById<EditText>(R.id.etMemo).text.toString())

        // The surrounding spaces are trimmed before saving, so the cell shows "출장".
        dialog.findViewById<EditText>(R.id.etMemo).setText("  출장  ")
        dialog.findViewById<android.view.View>(R.id.btnClose).performClick()
        settle { activity.cell(10).textOf(R.id.memoContent) == "출장" }
        assertFalse(dialog.isShowing)
        assertEquals(rotation, repo.shiftOn(date))
    }

    @Test
    fun customInputSavesAShortMemoAndIgnoresAnEmptyOne() {
        val activity = launchMain()
        activity.openDay(10).findViewById<android.view.View>(R.id.btnManual).performClick()
        settle()
        var input = ShadowDialog.getLatestDialog() as AlertDialog
        // The custom view's EditText is found by following first children down from
        // android.R.id.custom until one is an EditText.
        val field = (input.findViewById<android.view.View>(android.R.id.custom) as android.view.ViewGroup)
            .let { generateSequence(it as android.view.View) { v -> (v as? android.view.ViewGroup)?.getChildAt(0) }.first { v -> v is EditText } } as EditText
        field.setText("이 메모는 스무 글자를 넘어서 잘려야 하는 아주 긴 메모")
        // The field accepts at most 20 characters, so the longer text is cut to 20.
        assertEquals(20, field.text.length)
        field.setText("회식")
        input.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        settle { activity.cell(10).textOf(R.id.memoContent) == "회식" }
        assertEquals(rotation, repo.shiftOn(date))

        activity.openDay(10).findViewById<android.view.View>(R.id.btnManual).performClick()
        settle()
        input = ShadowDialog.getLatestDialog() as AlertDialog
        // Confirming with an empty field shows the cancel toast and keeps the earlier memo.
        input.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        settle()
        assertEquals("입력이 취소되었습니다.", ShadowToast.getTextOfLatestToast())
        assertEquals("회식", activity.cell(10).textOf(R.id.memoContent))
    }

    @Test
    fun confirmClickListenerConfirmsTheCapturedMemo() {
        val activity = launchMain()
        val text = EditText(activity).apply { setText(" 교육 준비 ") }
        val dialog = androidx.appcompat.app.AlertDialog.Builder(activity).setView(LinearLayout(activity)).show()
        // Built directly with a text field, the repository, the date, its rotation shift, the team
        // and the factory, and an open dialog it is expected to close.
        val listener = ConfirmClickListener(activity, text, repo, date, rotation, "A", "Jeonju", dialog)
        // The surrounding spaces are trimmed before the memo is saved.
        listener.onClick(text)
        settle { activity.cell(10).textOf(R.id.memoContent) == "교육 준비" }
        assertFalse(dialog.isShowing)

        // Text that is blank after trimming is treated as empty input: the cancel toast appears
        // and the stored memo stays.
        text.setText(" ")
        listener.onClick(text)
        settle()
        assertEquals("입력이 취소되었습니다.", ShadowToast.getTextOfLatestToast())
        assertEquals("교육 준비", runBlocking { repo.getMemo(date) })
    }

    @Test
    fun repositoryRules() = runBlocking {
        repo.setMemo(date, "메모")
        // Saving an empty memo deletes it, so both the repository and the DAO return null.
        repo.setMemo(date, "")
        assertNull(repo.getMemo(date))
        assertNull(AppDatabase.getDatabase(appContext()).shiftDao().getMemo(date.toString()))

        repo.setOverride(date, "교육", "A", "Jeonju")
        assertEquals("교육", repo.getShift(date, "A", "Jeonju"))
        // The override applies only to its own team and factory. Team B at Jeonju and team A at
        // Nonsan keep their rotation shifts.
        assertEquals(ShiftCalculator.getShift(date, "B", "Jeonju"), repo.getShift(date, "B", "Jeonju"))
        assertEquals(ShiftCalculator.getShift(date, "A", "Nonsan"), repo.getShift(date, "A", "Nonsan"))
        // A second override for the same date, team and factory replaces the first, so one stored
        // row remains.
        repo.setOverride(date, "연차", "A", "Jeonju")
        assertEquals(1, AppDatabase.getDatabase(appContext()).shiftDao().getAllOverrides().size)
    }
}
