/*
 * Shows a month calendar of shift assignments for one team and factory, lets the user override
 * single days or attach memos, and reports today's and tomorrow's first alarm time. onCreate wires
 * the views, schedules a daily background worker and registers listeners. Most listeners change
 * currentViewMonth or currentViewTeam and then call updateCalendar, which reads preferences, loads
 * the month's overrides and memos off the main thread and rebuilds the grid adapter, status line,
 * leave counter and other-teams row. Tapping a day opens a settings dialog whose buttons save the
 * memo first and then go through handleDaySettingAction, which writes the override, redraws and
 * resyncs alarms. The preferences file named by PREFS_NAME holds the user's own team, factory and
 * tide location.
 */
package com.example.shiftalarm

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.InputFilter
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView
import android.widget.Toast
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import com.example.shiftalarm.databinding.ActivityMainBinding
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MainActivity : AppCompatActivity() {
    /**
     * Assigned in onCreate before any other member runs; every method that touches views depends
     * on that order.
     */
    lateinit var binding: ActivityMainBinding
    /**
     * Created in setupSwipeGesture; both touch listeners registered there forward events to it.
     */
    private lateinit var gestureDetector: android.view.GestureDetector
    private val PREFS_NAME = "ShiftAlarmPrefs"
    private val KEY_TEAM = "selected_team"
    /**
     * Month shown in the grid, computed in the Seoul zone so the first month matches the
     * Seoul-based dates used for today's shift.
     */
    private var currentViewMonth = YearMonth.now(ShiftCalculator.SEOUL_ZONE)
    /**
     * Team whose calendar is drawn. When it differs from the saved team, the alarm line is hidden
     * and the status label names this team. onCreate, onResume and the today button reset it from
     * preferences.
     */
    internal var currentViewTeam = "A"


    /**
     * Every configuration change delivered here ends this instance and starts a fresh one of the
     * same class with a fade, so layouts and resources are reloaded rather than adjusted in place.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        finish()
        startActivity(Intent(this, javaClass))
        @Suppress("DEPRECATION")
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        // Edge-to-edge is enabled before super.onCreate so the window draws behind the system
        // bars; the inset listener below then pads the root so content stays clear of them.
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Pads the root by the system-bar insets plus 8dp on every side, for example 22 px extra
        // at density 2.75. The insets are returned unconsumed so child views still receive them.
        androidx.core.view.ViewCompat.setOnApplyWindowInsetsListener(binding.root) { v, windowInsets ->
            val insets = windowInsets.getInsets(androidx.core.view.WindowInsetsCompat.Type.systemBars())
            val spacing = (8 * resources.displayMetrics.density).toInt()
            v.setPadding(insets.left + spacing, insets.top + spacing, insets.right + spacing, insets.bottom + spacing)
            windowInsets
        }

        // setupCalendar draws once before currentViewTeam is read from preferences below, so this
        // first pass uses the field's initial "A"; onResume, which always follows onCreate,
        // redraws with the saved team.
        setupCalendar()
        setupWorker()

        setupSwipeGesture()
        AppUpdateManager.checkUpdate(this, true)

        checkRoot()

        val prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        currentViewTeam = prefs.getString(KEY_TEAM, "A") ?: "A"

        // Set before the change listener is attached at the line further down, so this reset does
        // not trigger a redraw; the holiday display starts unchecked on every create.
        binding.cbShowHolidays.isChecked = false

        binding.btnSettings.setOnClickListener {
            val intent = Intent(this, SettingsActivity::class.java)
            startActivity(intent)
        }

        binding.prevMonth.setOnClickListener {
            currentViewMonth = currentViewMonth.minusMonths(1)
            updateCalendar()
        }

        binding.monthTitle.setOnClickListener {
            showMonthYearPicker()
        }

        binding.nextMonth.setOnClickListener {
            currentViewMonth = currentViewMonth.plusMonths(1)
            updateCalendar()
        }

        // Resets both the viewed team and the viewed month, returning to the user's own calendar
        // for the current Seoul month.
        binding.btnToday.setOnClickListener {
            val p = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            currentViewTeam = p.getString(KEY_TEAM, "A") ?: "A"
            currentViewMonth = YearMonth.now(ShiftCalculator.SEOUL_ZONE)
            updateCalendar()
        }

        binding.cbShowHolidays.setOnCheckedChangeListener { _, _ ->
            updateCalendar()
        }

        binding.alarmInfoBar.setOnClickListener {
            val intent = Intent(this, SettingsActivity::class.java)
            intent.putExtra("TARGET_TAB", 1)
            startActivity(intent)
        }

        // Fixed cycle order for the tide location button.
        val locations = listOf("군산", "변산", "여수", "태안")

        binding.btnTideLocation.setOnClickListener {
            val currentLoc = prefs.getString("selected_tide_location", "군산") ?: "군산"
            // Steps to the next entry and wraps, e.g. "여수" at index 2 gives 3 ("태안") and "태안"
            // gives 0 ("군산"). A saved value not in the list gives indexOf -1, so it restarts at
            // index 0.
            val idx = (locations.indexOf(currentLoc) + 1) % locations.size
            val nextLoc = locations[idx]
            prefs.edit().putString("selected_tide_location", nextLoc).apply()
            binding.btnTideLocation.text = nextLoc
            updateCalendar()
        }
    }

    /**
     * Called from onResume, so a "show_tide" change made in settings takes effect on return; when
     * shown, the button's label is the stored location.
     */
    private fun updateTideButtonVisibility() {
        val prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
        val isShowTide = prefs.getBoolean("show_tide", false)
        val location = prefs.getString("selected_tide_location", "군산") ?: "군산"

        if (isShowTide) {
            binding.btnTideLocation.visibility = android.view.View.VISIBLE
            binding.btnTideLocation.text = location
        } else {
            binding.btnTideLocation.visibility = android.view.View.GONE
        }
    }

    private fun setupSwipeGesture() {
        gestureDetector = android.view.GestureDetector(this, object : android.view.GestureDetector.SimpleOnGestureListener() {
            private val SWIPE_THRESHOLD = 100
            private val SWIPE_VELOCITY_THRESHOLD = 100

            // e1 can be null when the down event was not seen by the detector; the fling is then
            // ignored.
            override fun onFling(e1: android.view.MotionEvent?, e2: android.view.MotionEvent, velocityX: Float, velocityY: Float): Boolean {
                e1 ?: return false
                val diffX = e2.x - e1.x
                val diffY = e2.y - e1.y
                // Only a horizontal-dominant gesture counts, and both thresholds are in pixels and
                // pixels per second. Example: dx -150, dy 40, vx -800 passes and moves to the next
                // month.
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                        // A rightward swipe (positive dx) goes back a month, a leftward one
                        // forward.
                        if (diffX > 0) {
                            currentViewMonth = currentViewMonth.minusMonths(1)
                            updateCalendar()
                        } else {
                            currentViewMonth = currentViewMonth.plusMonths(1)
                            updateCalendar()
                        }
                        return true
                    }
                }
                // Returning false lets vertical or short gestures fall through to normal handling.
                return false
            }
        })

        // The interceptor only feeds events to the detector and always returns false, so the
        // RecyclerView keeps scrolling and item clicks while swipes are still detected.
        binding.calendarGrid.addOnItemTouchListener(object : androidx.recyclerview.widget.RecyclerView.OnItemTouchListener {
            override fun onInterceptTouchEvent(rv: androidx.recyclerview.widget.RecyclerView, e: android.view.MotionEvent): Boolean {
                gestureDetector.onTouchEvent(e)
                return false
            }
            override fun onTouchEvent(rv: androidx.recyclerview.widget.RecyclerView, e: android.view.MotionEvent) {}
            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
        })

        // The container consumes every touch by returning true, so the detector receives the full
        // sequence including the down event that onFling needs as e1.
        binding.calendarContainer.setOnTouchListener { _, event -> 
            gestureDetector.onTouchEvent(event)
            true 
        }
    }


    /**
     * Re-reads state that other screens may have changed: the saved team, the tide button, the
     * calendar, permissions and alarm scheduling. The lifecycleScope coroutines are cancelled when
     * the activity is destroyed.
     */
    override fun onResume() {
        super.onResume()
        val prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        currentViewTeam = prefs.getString(KEY_TEAM, "A") ?: "A"
        updateTideButtonVisibility()
        updateCalendar()
        AlarmPermissionUtil.checkAndRequestAllPermissions(this)
        lifecycleScope.launch { AlarmScheduler.syncAlarms(this@MainActivity) }
        
        // 연차 표시 업데이트
        lifecycleScope.launch {
            val repo = ShiftRepository(this@MainActivity)
            val leave = repo.getAnnualLeave()
            if (leave != null) {
                // One decimal place, e.g. 12.5 remaining days shows as "연차: 12.5"; a null record
                // shows dashes.
                binding.tvAnnualLeave.text = "연차: ${String.format("%.1f", leave.remainingDays)}"
            } else {
                binding.tvAnnualLeave.text = "연차: --"
            }
        }
    }

    private fun showMonthYearPicker() {
        // Picker dialog for jumping straight to a month; nothing changes unless the positive
        // button is pressed.
        val dialogView = layoutInflater.inflate(R.layout.dialog_month_year_picker, null)
        val yearPicker = dialogView.findViewById<NumberPicker>(R.id.yearPicker)
        val monthPicker = dialogView.findViewById<NumberPicker>(R.id.monthPicker)

        // 연도 범위: 2010~2050
        val currentYear = currentViewMonth.year
        val currentMonth = currentViewMonth.monthValue
        // Year choices are limited to 2010 through 2050; wrapping is turned off so scrolling stops
        // at the ends.
        yearPicker.minValue = 2010
        yearPicker.maxValue = 2050
        yearPicker.value = currentYear
        yearPicker.wrapSelectorWheel = false  // 순환 방지

        // 월 범위: 1~12
        monthPicker.minValue = 1
        monthPicker.maxValue = 12
        monthPicker.value = currentMonth
        // displayedValues needs exactly maxValue - minValue + 1 entries; here 12, with index 0
        // shown for value 1.
        monthPicker.displayedValues = arrayOf(
            "1월", "2월", "3월", "4월", "5월", "6월",
            "7월", "8월", "9월", "10월", "11월", "12월"
        )

        val dialog = androidx.appcompat.app.AlertDialog.Builder(this, R.style.OneUI8_Dialog)
            .setView(dialogView)
            .setPositiveButton("이동") { _, _ ->
                val selectedYear = yearPicker.value
                val selectedMonth = monthPicker.value
                // Builds the new month from both pickers and redraws; cancelling leaves
                // currentViewMonth untouched.
                currentViewMonth = YearMonth.of(selectedYear, selectedMonth)
                updateCalendar()
            }
            .setNegativeButton("취소", null)
            .create()

        // The dialog is shown first because AlertDialog buttons exist only after show, so
        // getButton below would otherwise return null.
        dialog.show()

        // 다이얼로그 크기 설정 (화면 너비의 90%)
        val width = (resources.displayMetrics.widthPixels * 0.9).toInt()
        dialog.window?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.window?.setDimAmount(0.6f)  // 배경 어둡기
        
        // 버튼 텍스트 색상, 크기 및 패딩 설정
        val positiveBtn = dialog.getButton(androidx.appcompat.app.AlertDialog.BUTTON_POSITIVE)
        positiveBtn.setTextColor(ContextCompat.getColor(this, R.color.primary))
        positiveBtn.textSize = 17f
        positiveBtn.setPadding(dpToPx(32f), dpToPx(16f), dpToPx(32f), dpToPx(16f))
        
        val negativeBtn = dialog.getButton(androidx.appcompat.app.AlertDialog.BUTTON_NEGATIVE)
        negativeBtn.setTextColor(ContextCompat.getColor(this, R.color.text_secondary))
        negativeBtn.textSize = 17f
        negativeBtn.setPadding(dpToPx(32f), dpToPx(16f), dpToPx(32f), dpToPx(16f))
    }
    
    /**
     * Converts dp to pixels, truncating; e.g. 32dp at density 2.625 becomes 84 px.
     */
    private fun dpToPx(dp: Float): Int {
        val scale = resources.displayMetrics.density
        return (dp * scale).toInt()
    }

    private fun setupCalendar() {
        // Seven columns, one per weekday; generateDaysForMonthWithData supplies cells in
        // Sunday-first order to match.
        binding.calendarGrid.layoutManager = androidx.recyclerview.widget.GridLayoutManager(this, 7)
        binding.calendarGrid.setHasFixedSize(false) 
        updateCalendar()
    }

    /**
     * Reads preferences synchronously, then does the work in a main-thread coroutine whose
     * database reads switch to the IO dispatcher. Each call installs a brand-new adapter rather
     * than updating the old one.
     */
    internal fun updateCalendar() {
        val prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val selectedTeam = prefs.getString(KEY_TEAM, "A") ?: "A"
        val factory = prefs.getString("selected_factory", "Jeonju") ?: "Jeonju"
        val today = LocalDate.now(ShiftCalculator.SEOUL_ZONE)

        lifecycleScope.launch {
            val dao = AppDatabase.getDatabase(this@MainActivity).shiftDao()
            val repo = ShiftRepository(this@MainActivity)
            val allCustomAlarms = repo.getAllCustomAlarms()
            
            // The alarm-time line is only meaningful for the user's own team, so it is hidden when
            // browsing another team.
            if (currentViewTeam != selectedTeam) {
                binding.alarmTimeText.visibility = android.view.View.GONE
            } else {
                val myTeamShift = withContext(Dispatchers.IO) {
                    // A repository entry for today wins; otherwise the computed rotation shift is
                    // used.
                    repo.getShift(today, selectedTeam, factory) ?: ShiftCalculator.getShift(today, selectedTeam, factory)
                }
                updateAlarmTimeDisplay(today, myTeamShift, factory, allCustomAlarms)
                binding.alarmTimeText.visibility = android.view.View.VISIBLE
            }

            // YearMonth.toString gives a value such as "2024-03", passed with a trailing % as a
            // prefix pattern. Results are keyed by date string, the same ISO form
            // generateDaysForMonthWithData looks up.
            val monthKey = currentViewMonth.toString()
            val allOverrides = withContext(Dispatchers.IO) {
                dao.getOverridesForMonth("$monthKey%", currentViewTeam, factory).associateBy { it.date }
            }
            val allMemos = withContext(Dispatchers.IO) {
                dao.getMemosForMonth("$monthKey%").associateBy { it.date }
            }

            val days = generateDaysForMonthWithData(currentViewMonth, currentViewTeam, factory, allOverrides, allMemos)
            val totalDays = currentViewMonth.lengthOfMonth()
            // DayOfWeek.value runs Monday=1 to Sunday=7; modulo 7 makes Sunday 0, which is the
            // number of leading blank cells.
            val firstDayOfWeek = currentViewMonth.atDay(1).dayOfWeek.value % 7
            // 달력에 필요한 주(행) 수: 5주 또는 6주
            val neededGrid = if (totalDays + firstDayOfWeek <= 35) 5 else 6

            val dayClickListener = object : CalendarAdapter.OnDayClickListener {
                override fun onDayClick(date: LocalDate, shift: String) {
                    showDaySettingsDialog(date, shift)
                }
            }
            // The holiday checkbox state and row count are passed at construction, which is why
            // toggling the checkbox triggers a full redraw.
            val adapter = CalendarAdapter(days, dayClickListener, binding.cbShowHolidays.isChecked, neededGrid)
            
            binding.calendarGrid.adapter = adapter

            
            val formatter = DateTimeFormatter.ofPattern("yyyy년 MM월")
            binding.monthTitle.text = currentViewMonth.format(formatter)

            // Today's shift for the viewed team, using an override when one exists.
            val viewingShift = withContext(Dispatchers.IO) { 
                repo.getShift(today, currentViewTeam, factory) ?: ShiftCalculator.getShift(today, currentViewTeam, factory)
            }
            
            val teamLabel = if (currentViewTeam == selectedTeam) " (내 반)" else " (${currentViewTeam}반)"
            
            // For the user's own team, a missing exact-alarm permission replaces the status text
            // with a red warning; other teams always show their shift.
            if (currentViewTeam == selectedTeam && !AlarmPermissionUtil.getExactAlarmStatus(this@MainActivity)) {
                binding.todayStatusText.text = "⚠️ 정확한 알람 권한이 필요합니다 (설정 필요)"
                binding.todayStatusText.setTextColor(ContextCompat.getColor(this@MainActivity, R.color.warning_red))
            } else {
                binding.todayStatusText.text = "오늘의 근무: $viewingShift$teamLabel"
                binding.todayStatusText.setTextColor(ContextCompat.getColor(this@MainActivity, R.color.text_secondary))
            }
            
            // 연차 표시 업데이트
            val leave = withContext(Dispatchers.IO) { repo.getAnnualLeave() }
            if (leave != null) {
                binding.tvAnnualLeave.text = "연차: ${String.format("%.1f", leave.remainingDays)}"
            } else {
                binding.tvAnnualLeave.text = "연차: --"
            }
        }
        // Runs right after the coroutine is launched, not after it finishes; it starts its own
        // coroutine for the row.
        updateOtherTeamsLayout(today, factory, prefs)
    } // End of updateCalendar()



    /**
     * 다른 반들의 오늘 근무를 표시하는 영역을 다시 구성합니다.
     */
    private fun updateOtherTeamsLayout(today: LocalDate, factory: String, prefs: SharedPreferences) {
        val shiftColors = mapOf(
            "A" to R.color.team_a_color,
            "B" to R.color.team_b_color,
            "C" to R.color.team_c_color,
            "D" to R.color.team_d_color
        )

        val otherTeamsContainer = binding.otherTeamsContainer
        // The container is cleared right before the new row is added, once all labels are built,
        // so redraws that overlap do not stack rows.
        val row = LinearLayout(this).apply {
            orientation = LinearLayout.HORIZONTAL
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
        // 논산 공장은 3개 반, 그 외 공장은 4개 반
        val allTeams = if (factory == "Nonsan") listOf("A", "B", "C") else listOf("A", "B", "C", "D")
        
        lifecycleScope.launch {
            for (team in allTeams) {
                // Only the computed rotation is used here, so per-day overrides do not appear in
                // this row.
                val shift = withContext(Dispatchers.IO) { ShiftCalculator.getShift(today, team, factory) }
                val label = TextView(this@MainActivity).apply {
                    text = "${team}반 $shift"
                    setTextColor(ContextCompat.getColor(this@MainActivity, shiftColors[team] ?: R.color.text_secondary))
                    // Zero width with weight 1 splits the row evenly among the labels.
                    layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
                }
                row.addView(label)
            }
            otherTeamsContainer.removeAllViews()
            otherTeamsContainer.addView(row)
        }
    }


    /**
     * Builds the grid cells: blanks up to the month's first weekday, one DayShift per day, then
     * blanks up to 35 or 42 cells. Example: a 30-day month starting Monday gets 1 leading blank
     * and 30 days, then 4 trailing blanks to reach 35.
     */
    private fun generateDaysForMonthWithData(month: YearMonth, team: String, factory: String, overrides: Map<String, ShiftOverride>, memos: Map<String, DailyMemo>): List<DayShift> {
        val totalDays = month.lengthOfMonth()
        val firstDayOfWeek = month.atDay(1).dayOfWeek.value % 7
        val totalGridItems = if (totalDays + firstDayOfWeek <= 35) 35 else 42
        val daysInMonth = mutableListOf<DayShift>()

        for (i in 0 until firstDayOfWeek) daysInMonth.add(DayShift(null, null))
        for (day in 1..totalDays) {
            val date = month.atDay(day)
            val dateStr = date.toString()
            
            // 1. 오버라이드가 있는 경우 우선 적용
            val override = overrides[dateStr]
            // 2. 없는 경우 계산된 근무 적용
            val shift = override?.shift ?: ShiftCalculator.getShift(date, team, factory)
            val memo = memos[dateStr]
            
            // The memo flag records whether a memo row exists for the date, not whether its text
            // is non-empty.
            daysInMonth.add(DayShift(date, shift, memo != null, memo?.content))
        }
        while (daysInMonth.size < totalGridItems) daysInMonth.add(DayShift(null, null))
        return daysInMonth
    }

    /**
     * Collects the times of enabled alarms that fire on a shift. An alarm typed "기타" always
     * applies; any other alarm applies only when its type equals the shift and the day is not "휴무"
     * or "휴가". Duplicate times are kept once, and the result is a plain string sort, so it is
     * chronological only while times share a fixed zero-padded format, e.g. "07:30" before
     * "19:00".
     */
    internal fun getAlarmsStrForDate(date: LocalDate, shift: String, allAlarms: List<CustomAlarm>): List<String> {
        val alarms = mutableListOf<String>()
        val isOff = shift == "휴무" || shift == "휴가"

        allAlarms.forEach { alarm ->
            if (!alarm.isEnabled) return@forEach
            if (alarm.shiftType == "기타" || (!isOff && alarm.shiftType == shift)) {
                if (!alarms.contains(alarm.time)) alarms.add(alarm.time)
            }
        }
        return alarms.sorted()
    }

    private fun updateAlarmTimeDisplay(date: LocalDate, shift: String, factory: String, allAlarms: List<CustomAlarm>) {
        val prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // With the master switch off, a red notice replaces the times and no lookups are done.
        if (!ShiftAlarmDefaults.isMasterAlarmEnabled(prefs)) {
            binding.alarmTimeText.text = "전체 알람 꺼짐"
            binding.alarmTimeText.visibility = android.view.View.VISIBLE
            binding.alarmTimeText.setTextColor(ContextCompat.getColor(this, R.color.shift_red))
            binding.alarmTimeText.setTypeface(null, android.graphics.Typeface.BOLD)
            return
        }

        // Today's first time is computed on the calling thread before the background work starts;
        // "없음" stands in when the list is empty.
        val strFirst = getAlarmsStrForDate(date, shift, allAlarms).firstOrNull() ?: "없음"
        val tomorrow = date.plusDays(1)
        val repo = ShiftRepository(this)

        // DB 조회를 백그라운드 스레드에서 실행
        lifecycleScope.launch(Dispatchers.IO) {
            val myTeam = prefs.getString(KEY_TEAM, "A") ?: "A"
            // The user's own team sees tomorrow's override if one exists; any other team uses the
            // calculated rotation only.
            val tomorrowShift = if (currentViewTeam == myTeam) {
                repo.getShift(tomorrow, myTeam, factory) ?: ShiftCalculator.getShift(tomorrow, myTeam, factory)
            } else {
                ShiftCalculator.getShift(tomorrow, currentViewTeam, factory)
            }
            
            val displayText: String
            var textColor: Int
            var typeface: Int

            // An off day tomorrow replaces the whole line with "내일 휴무", so today's time is not
            // shown in that case.
            if (tomorrowShift != "휴무" && tomorrowShift != "휴가") {
                val allAlarmsForTomorrow = getAlarmsStrForDate(tomorrow, tomorrowShift, allAlarms)
                val tomorrowFirstAlarm = allAlarmsForTomorrow.firstOrNull() ?: "없음"
                displayText = "오늘 ${strFirst}   내일 ${tomorrowFirstAlarm}"
                textColor = ContextCompat.getColor(this@MainActivity, R.color.text_primary)
                typeface = android.graphics.Typeface.BOLD
            } else {
                displayText = "내일 휴무"
                textColor = ContextCompat.getColor(this@MainActivity, R.color.shift_red)
                typeface = android.graphics.Typeface.BOLD
            }

            // UI 업데이트는 메인 스레드에서 실행
            withContext(Dispatchers.Main) {
                binding.alarmTimeText.text = displayText
                binding.alarmTimeText.visibility = android.view.View.VISIBLE
                binding.alarmTimeText.setTextColor(textColor)
                binding.alarmTimeText.setTypeface(null, typeface)
            }
        }
    }

    /**
     * Day editor: loads the date's memo, styles each shift button and routes every press through
     * handleDaySettingAction. The team comes from preferences, so changes are written for the
     * user's own team even while another team is being viewed.
     */
    internal fun showDaySettingsDialog(date: LocalDate, currentShift: String) {
        val view = layoutInflater.inflate(R.layout.dialog_day_settings, null)
        val dialog = AlertDialog.Builder(this).setView(view).create()
        // A transparent window background lets the layout's own background shape show.
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        val p = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val factory = p.getString("selected_factory", "Jeonju") ?: "Jeonju"
        val team = p.getString(KEY_TEAM, "A") ?: "A"
        val dialogTitle = view.findViewById<TextView>(R.id.dialogTitle)
        // The "today" subtitle is chosen by comparing with LocalDate.now() in the device zone.
        view.findViewById<TextView>(R.id.dialogSubtitle).text = if (date == LocalDate.now()) "오늘의 근무" else "${date.monthValue}월 ${date.dayOfMonth}일 근무"
        dialogTitle.text = currentShift
        val btnMap = mapOf(
            R.id.btnJu to "주간", R.id.btnJuMat to "주간 맞교대", R.id.btnSeok to "석간",
            R.id.btnYa to "야간", R.id.btnYaMat to "야간 맞교대",
            R.id.btnOff to "휴무", R.id.btnWolcha to "월차", R.id.btnYeoncha to "연차",
            R.id.btnBanwol to "반월", R.id.btnBannyeon to "반년", R.id.btnEdu to "교육",
            R.id.btnManual to "직접 입력", R.id.btnReset to "원래대로"
        )
        // Gives each button a coloured outline matching its shift label.
        btnMap.forEach { (id, label) -> applyStrokeStyle(view, this, id, label) }
        val etMemo = view.findViewById<EditText>(R.id.etMemo)
        val repo = ShiftRepository(this)
        // The memo loads asynchronously, so the field may fill in just after the dialog appears.
        lifecycleScope.launch {
            val memo = repo.getMemo(date)
            etMemo.setText(memo ?: "")
        }
        // Each action button saves the typed memo, closes the dialog and then applies its label,
        // in that order, inside one coroutine.
        btnMap.forEach { (id, label) ->
            view.findViewById<View>(id).setOnClickListener {
                lifecycleScope.launch {
                    repo.setMemo(date, etMemo.text.toString().trim())
                    dialog.dismiss()
                    handleDaySettingAction(date, label, team, factory)
                }
            }
        }
        // Clears the memo in the field and in storage but leaves the dialog open.
        view.findViewById<View>(R.id.btnClearMemo).setOnClickListener {
            etMemo.setText("")
            lifecycleScope.launch {
                repo.setMemo(date, "")
                updateCalendar()
            }
        }
        // Saves the memo and redraws without changing the day's shift.
        view.findViewById<View>(R.id.btnClose).setOnClickListener {
            lifecycleScope.launch {
                repo.setMemo(date, etMemo.text.toString().trim())
                updateCalendar()
                dialog.dismiss()
            }
        }
        dialog.show()
    }

    private fun applyStrokeStyle(view: View, activity: MainActivity, btnId: Int, label: String) {
        val btn = view.findViewById<TextView>(btnId)
        // Maps a label to its outline colour; labels not listed, such as "직접 입력", get gray.
        val colorRes = when (label) {
            "주간" -> R.color.shift_ju; 
            "석간" -> R.color.shift_seok; 
            "야간" -> R.color.shift_ya; 
            "휴무", "휴가" -> R.color.shift_off
            "교육" -> R.color.primary; 
            "연차", "월차" -> R.color.secondary;
            "반월", "반년" -> R.color.shift_red;
            "원래대로" -> R.color.text_secondary;
            "주간 맞교대" -> R.color.shift_jumat;
            "야간 맞교대" -> R.color.shift_yamat;
            else -> R.color.shift_gray
        }
        val color = ContextCompat.getColor(activity, colorRes)
        btn.setTextColor(color)
        btn.background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(Color.TRANSPARENT)
            // Stroke is 1.5dp truncated to pixels, e.g. 3 px at density 2.
            setStroke((activity.resources.displayMetrics.density * 1.5).toInt(), color)
        }
    }

    /**
     * Must run from a coroutine because the repository calls suspend. Working shifts and "휴무" are
     * stored as overrides; "원래대로" removes the override; "직접 입력" only opens the memo dialog; any
     * other label, such as a leave type, is stored as an override. Every change but "직접 입력"
     * recounts the remaining annual leave, since the day may have been or become leave.
     */
    internal suspend fun handleDaySettingAction(date: LocalDate, selected: String, team: String, factory: String) {
        val repo = ShiftRepository(this); val prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        when (selected) {
            "주간", "야간", "석간", "주간 맞교대", "야간 맞교대" -> {
                repo.setOverride(date, selected, team, factory); repo.updateRemainingAnnualLeave()
                updateCalendar(); AlarmScheduler.syncAlarms(this)
                Toast.makeText(this, "$date [$selected]로 설정되었습니다.", Toast.LENGTH_SHORT).show()
            }
            "휴무" -> {
                repo.setOverride(date, selected, team, factory); repo.updateRemainingAnnualLeave()
                updateCalendar(); AlarmScheduler.syncAlarms(this)
                Toast.makeText(this, "${selected}로 설정되었습니다. 알람이 해제됩니다.", Toast.LENGTH_SHORT).show()
            }
            "원래대로" -> {
                // Reset also clears the day's memo and recounts leave, since the removed override
                // may have been a leave entry.
                repo.clearOverride(date, team, factory); repo.setMemo(date, ""); repo.updateRemainingAnnualLeave()
                Toast.makeText(this, "원래 근무로 복구되었습니다.", Toast.LENGTH_SHORT).show()
                AlarmScheduler.syncAlarms(this); updateCalendar()
            }
            "직접 입력" -> showCustomInputDialog(date, repo, team, factory)
            else -> { 
                // Leave labels can change the remaining balance, so it is recounted after the
                // override is saved and before the redraw reads it.
                repo.setOverride(date, selected, team, factory); repo.updateRemainingAnnualLeave()
                updateCalendar(); AlarmScheduler.syncAlarms(this)
                Toast.makeText(this, "$selected(으)로 기록되었습니다. 알람이 해제됩니다.", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Asks for a short memo of at most 20 characters on one line. Empty input only shows a toast;
     * the memo saved by the button press that opened this dialog stays as it was.
     */
    private fun showCustomInputDialog(date: LocalDate, repo: ShiftRepository, team: String, factory: String) {
        val container = LinearLayout(this).apply { 
            // Padding values are raw pixels, not dp.
            orientation = LinearLayout.VERTICAL; setPadding(50, 40, 50, 10) 
        }

        val etInput = EditText(this).apply { 
            hint = "메모 내용 (예: 회식, 교육, 출장)"
            maxLines = 1; filters = arrayOf(InputFilter.LengthFilter(20)) 
        }
        container.addView(etInput)

        AlertDialog.Builder(this).setTitle("${date.monthValue}월 ${date.dayOfMonth}일 메모 입력").setView(container)
            .setPositiveButton("확인") { _, _ ->
                val memo = etInput.text.toString().trim()
                
                if (memo.isNotEmpty()) {
                    lifecycleScope.launch {
                        repo.setMemo(date, memo)
                        updateCalendar()
                    }
                } else { Toast.makeText(this, "입력이 취소되었습니다.", Toast.LENGTH_SHORT).show() }
            }.setNegativeButton("취소", null).show()
    }

    private fun setupWorker() {
        // Runs AlarmWorker every 24 hours, first just after Seoul midnight. KEEP leaves an already
        // scheduled "DailyShiftCheck" in place, so the initial delay only matters on the first
        // enqueue.
        val request = PeriodicWorkRequestBuilder<AlarmWorker>(24, java.util.concurrent.TimeUnit.HOURS).setInitialDelay(calculateDelayToMidnight(), java.util.concurrent.TimeUnit.MILLISECONDS).build()
        WorkManager.getInstance(this).enqueueUniquePeriodicWork("DailyShiftCheck", ExistingPeriodicWorkPolicy.KEEP, request)
    }
    private fun calculateDelayToMidnight(): Long {
        // Targets 00:00:01 of the next Seoul day; e.g. from 22:30:00 the delay is 5,401,000 ms.
        val now = LocalDateTime.now(java.time.ZoneId.of("Asia/Seoul"))
        val nextMidnight = now.plusDays(1).withHour(0).withMinute(0).withSecond(1)
        return java.time.Duration.between(now, nextMidnight).toMillis()
    }

    /**
     * A rooted device only triggers a long warning toast; the app keeps running normally.
     */
    private fun checkRoot() { if (RootUtil.isDeviceRooted()) Toast.makeText(this, "⚠️ 루팅된 기기에서 시각적 오류나 알람 불안정이 발생할 수 있습니다.", Toast.LENGTH_LONG).show() }
}
