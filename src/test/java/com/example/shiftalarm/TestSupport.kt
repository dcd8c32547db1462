package com.example.shiftalarm

import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

fun appContext(): Context = RuntimeEnvironment.getApplication()

fun prefs() = appContext().getSharedPreferences("ShiftAlarmPrefs", Context.MODE_PRIVATE)

/**
 * Runs the main looper while background coroutines finish: until [done] holds (failing after 5 s),
 * or, without [done], for a short while, for work that has no visible end.
 */
fun settle(done: (() -> Boolean)? = null) {
    val end = System.currentTimeMillis() + if (done == null) 300 else 5000
    do {
        shadowOf(Looper.getMainLooper()).idle()
        if (done?.invoke() == true) return
        Thread.sleep(15)
    } while (System.currentTimeMillis() < end)
    if (done != null) throw AssertionError("condition not reached")
}

/** Every text shown below [view], in order. */
fun texts(view: View): List<String> =
    if (view is ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else listOfNotNull((view as? TextView)?.takeIf { it.visibility == View.VISIBLE }?.text?.toString())

/** Starts MainActivity as the launcher does and waits for its grid to fill. */
fun startMain(): org.robolectric.android.controller.ActivityController<MainActivity> {
    org.robolectric.shadows.ShadowAlarmManager.setCanScheduleExactAlarms(true)
    val controller = org.robolectric.Robolectric.buildActivity(MainActivity::class.java).setup()
    val activity = controller.get()
    settle { activity.binding.calendarGrid.childCount > 0 && activity.binding.otherTeamsContainer.childCount > 0 }
    settle()
    return controller
}

fun launchMain(): MainActivity = startMain().get()

/** The grid cell of [day] in the month on screen. */
fun MainActivity.cell(day: Int): View = (0 until binding.calendarGrid.childCount)
    .map { binding.calendarGrid.getChildAt(it) }
    .first { it.visibility == View.VISIBLE && it.findViewById<TextView>(R.id.dayNumber).text == "$day" }

fun View.textOf(id: Int): String? = findViewById<TextView>(id).takeIf { it.visibility == View.VISIBLE }?.text?.toString()

/** Jumps to [year]-[month] through the month-year picker, as a user would. */
fun MainActivity.pickMonth(year: Int, month: Int) {
    binding.monthTitle.performClick()
    val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog() as android.app.AlertDialog
    dialog.findViewById<android.widget.NumberPicker>(R.id.yearPicker).value = year
    dialog.findViewById<android.widget.NumberPicker>(R.id.monthPicker).value = month
    dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
    settle { binding.monthTitle.text == String.format("%d년 %02d월", year, month) }
    settle()
}

/** Taps the cell of [day] and returns the day editor it opens. */
fun MainActivity.openDay(day: Int): android.app.AlertDialog {
    cell(day).performClick()
    settle()
    return org.robolectric.shadows.ShadowDialog.getLatestDialog() as android.app.AlertDialog
}

fun ShiftRepository.shiftOn(date: java.time.LocalDate, team: String = "A", factory: String = "Jeonju") =
    kotlinx.coroutines.runBlocking { getShift(date, team, factory) }

/** Opens SettingsActivity as the main screen does and taps tab [tab] (0 basic, 1 alarm, 2 additional, 3 lab). */
fun openSettings(tab: Int, target: Int? = null): SettingsActivity {
    val intent = android.content.Intent(appContext(), SettingsActivity::class.java)
    if (target != null) intent.putExtra("TARGET_TAB", target)
    val activity = org.robolectric.Robolectric.buildActivity(SettingsActivity::class.java, intent).setup().get()
    if (target != tab) activity.findViewById<android.view.ViewGroup>(R.id.tabLayout).getChildAt(tab).performClick()
    settle()
    return activity
}
