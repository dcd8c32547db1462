/*
 * Shows the alarm settings screen: a master on/off switch kept in shared preferences, a list of
 * custom alarms loaded from ShiftRepository, and a full-screen dialog to add, edit or delete one
 * alarm. On first view creation, loadSettings moves any alarms still stored as JSON in preferences
 * into the repository. refreshAlarmList then reloads customAlarms, and refreshUI rebuilds one row
 * per alarm through createAlarmRow. Each row's single callback goes either to
 * AlarmSyncManager.toggleAlarm or to showEditDialog, whose save and delete buttons call
 * AlarmSyncManager and then reload the list. The dialog shares currentDialogSoundUri and
 * tvSoundNameReference with onActivityResult, which receives the ringtone picker's choice, so only
 * one open dialog's sound selection is tracked at a time.
 */
package com.example.shiftalarm

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.media.RingtoneManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.TimePicker
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope

import com.example.shiftalarm.databinding.FragmentSettingsAlarmBinding
import com.google.android.material.materialswitch.MaterialSwitch

import kotlinx.coroutines.launch

import org.json.JSONArray

/**
 * Implements the preference listener so the master status label follows changes to
 * "master_alarm_enabled" made anywhere in the app while this view exists.
 */
class FragmentSettingsAlarm : Fragment(), SharedPreferences.OnSharedPreferenceChangeListener {
    private var _binding: FragmentSettingsAlarmBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws,
     * which is why async callbacks check _binding first.
     */
    private val binding get() = _binding!!
    /**
     * Every preferences lookup in this class opens this same file, so the master flag, the legacy
     * alarm JSON and the change listener all refer to one store.
     */
    private val PREFS_NAME = "ShiftAlarmPrefs"

    // UI 업데이트를 위해 현재 가지고 있는 알람 데이터 리스트 유지
    private var customAlarms: MutableList<CustomAlarm> = mutableListOf()
    /**
     * Set by showEditDialog and cleared when that dialog is dismissed, so a picker result that
     * arrives after the dialog closes updates no label.
     */
    private var tvSoundNameReference: TextView? = null // 대화상자 내 현재 선택된 소리 이름 표시용
    /**
     * Holds the sound of the dialog currently open; onActivityResult overwrites it and the save
     * button reads it, so it must stay a field rather than a dialog local.
     */
    private var currentDialogSoundUri: String? = null

    /**
     * Assigned in onCreateView before any coroutine that uses it is launched; migration and
     * refreshAlarmList both depend on it.
     */
    private lateinit var repository: ShiftRepository

    // 알람음 Uri별 제목을 저장하여 성능 저하 방지
    private val soundTitleCache = mutableMapOf<String?, String>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentSettingsAlarmBinding.inflate(inflater, container, false)
        // A new repository is built each time the view is created, which happens before
        // onViewCreated starts the migration.
        repository = ShiftRepository(requireContext())
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Registered here and unregistered in onDestroyView so that the callback, which touches
        // binding, only runs while the view exists.
        requireContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .registerOnSharedPreferenceChangeListener(this)

        setupListeners()
        // Paints the master label at once and then starts the migration and list load in the
        // background.
        loadSettings()
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every return to the screen, so alarms changed elsewhere show up; on first
        // display this overlaps with the load started in loadSettings, and whichever finishes last
        // sets the list.
        refreshAlarmList()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        requireContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .unregisterOnSharedPreferenceChangeListener(this)
        _binding = null
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        // Only the master flag is handled; every other key is ignored. A tap on the master label
        // also lands here after its own write, repainting the label with the same value.
        if (key == "master_alarm_enabled" && sharedPreferences != null) {
            updateMasterToggleUI(ShiftAlarmDefaults.isMasterAlarmEnabled(sharedPreferences))
        }
    }

    private fun loadSettings() {
        val prefs = requireContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // Painted synchronously from the stored flag before any alarm data has loaded.
        updateMasterToggleUI(ShiftAlarmDefaults.isMasterAlarmEnabled(prefs))
        
        // 데이터 로드
        lifecycleScope.launch {
            // 기존 SharedPrefs 데이터가 있다면 DB로 이관 (한 번만 실행되도록 처리)
            migrateFromPrefsIfNecessary()
            // Runs after the migration inside the same coroutine, so rows for migrated alarms
            // appear in the first list shown.
            refreshAlarmList()
        }
    }

    /**
     * Moves alarms kept as a JSON array under "custom_alarms" into the repository. Missing fields
     * get the same defaults the edit dialog uses: enabled, 5 minute snooze, 3 repeats. The key is
     * removed only after every entry has been added. If any entry fails to parse, nothing is
     * added, the key stays and the next load runs the migration again.
     */
    private suspend fun migrateFromPrefsIfNecessary() {
        val context = requireContext()
        val sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // A null value means there is nothing left to migrate; once the key is removed, later
        // loads skip straight to the refresh.
        val jsonStr = sp.getString("custom_alarms", null)
        if (jsonStr != null) {
            try {
                val jsonArray = JSONArray(jsonStr)
                val alarms = mutableListOf<CustomAlarm>()
                for (i in 0 until jsonArray.length()) {
                    val obj = jsonArray.getJSONObject(i)
                    // "time" and "shiftType" are required; getString throws when either is
                    // missing, which aborts the whole batch. The other fields fall back to
                    // defaults.
                    val alarm = CustomAlarm(
                        time = obj.getString("time"),
                        shiftType = obj.getString("shiftType"),
                        isEnabled = obj.optBoolean("enabled", true),
                        soundUri = obj.optString("soundUri", null),
                        snoozeInterval = obj.optInt("snoozeInterval", 5),
                        snoozeRepeat = obj.optInt("snoozeRepeat", 3)
                    )
                    alarms.add(alarm)
                }
                // Inserted only once every entry has parsed, so a broken entry adds none and a
                // later retry adds no duplicates. Each alarm is inserted as a new row. The
                // repository assigns the ID; nothing is carried over from the JSON.
                alarms.forEach { repository.addCustomAlarm(it) }
                // 이관 완료 후 기존 키 삭제
                sp.edit().remove("custom_alarms").apply()
            } catch (e: Exception) {
                // The failure is only logged; the key stays in place, so the screen shows whatever
                // the repository already holds.
                e.printStackTrace()
            }
        }
    }

    /**
     * Replaces customAlarms wholesale with the repository contents instead of patching it, so
     * after any add, edit, delete or toggle the rows reflect stored data.
     */
    fun refreshAlarmList() {
        lifecycleScope.launch {
            customAlarms = repository.getAllCustomAlarms().toMutableList()
            // The view may be gone by the time the list arrives, e.g. after leaving the screen.
            if (_binding != null) refreshUI()
        }
    }

    /**
     * Only the master label's text, text color and background tint change; no alarm rows are
     * touched.
     */
    private fun updateMasterToggleUI(isOn: Boolean) {
        if (isOn) {
            binding.tvMasterStatus.text = "전체 알람 켜짐"
            binding.tvMasterStatus.setTextColor(ContextCompat.getColor(requireContext(), R.color.primary))
            binding.tvMasterStatus.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#E3F2FD"))
        } else {
            binding.tvMasterStatus.text = "전체 알람 꺼짐"
            binding.tvMasterStatus.setTextColor(ContextCompat.getColor(requireContext(), R.color.shift_red))
            binding.tvMasterStatus.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#FFEBEE"))
        }
    }

    private fun setupListeners() {
        val sp = requireContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

        // Reads the current flag and writes its inverse, e.g. stored true becomes false. The label
        // is repainted immediately instead of waiting for the asynchronous apply and the listener.
        binding.tvMasterStatus.setOnClickListener {
            val newState = !ShiftAlarmDefaults.isMasterAlarmEnabled(sp)
            sp.edit().putBoolean("master_alarm_enabled", newState).apply()
            updateMasterToggleUI(newState)
            val message = if (newState) "전체 알람이 켜졌습니다." else "전체 알람이 꺼졌습니다."
            Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
            // The scheduler sync runs in the background after the flag is written, so it is handed
            // the new master state.
            lifecycleScope.launch {
                AlarmScheduler.syncAlarms(requireContext())
            }
        }

        binding.btnAddCustomAlarm.setOnClickListener {
            // A new alarm starts at 07:00 on the day shift with no existing alarm; isNew true
            // makes the dialog pick the default sound and hide the delete button.
            showEditDialog("새 알람 추가", "07:00", "주간", null, true)
        }
        
        binding.btnTestAlarm.setOnClickListener {
            // Passes the context to scheduleTestAlarm; nothing on this screen changes.
            scheduleTestAlarm(requireContext())
        }
    }

        /**
         * Clears the container and inflates one row per entry in customAlarms, in list order, so
         * it must run on the main thread with a live binding.
         */
        private fun refreshUI() {

            binding.alarmListContainer.removeAllViews()                  // 사용자 정의 알람

            // Each row's callback captures its own alarm object, so a toggle or edit always acts
            // on the alarm the row was built from, not on a later copy.
            customAlarms.forEach { alarm ->

                binding.alarmListContainer.addView(

                    createAlarmRow(

                        alarm.shiftType,

                        alarm.time,

                        alarm.isEnabled,

                        true,

                        alarm.snoozeInterval,

                        alarm.snoozeRepeat,

                        alarm.soundUri

                    ) { isToggle, isDelete ->

                        if (isToggle) {

                            // The new state is the inverse of the captured alarm, e.g. a row shown
                            // as enabled asks for false. The list is reloaded whether or not the
                            // sync succeeded, so the switch ends up matching what was stored.
                            lifecycleScope.launch {

                                val newState = !alarm.isEnabled

                                

                                // 중앙 집중식 관리자 호출

                                val result = AlarmSyncManager.toggleAlarm(requireContext(), alarm, newState)

                                

                                if (result.isSuccess) {

                                    android.util.Log.d("ShiftAlarm", "알람 토글 동기화 성공: ID=${alarm.id}, enabled=$newState")

                                } else {

                                    android.util.Log.e("ShiftAlarm", "알람 토글 동기화 실패", result.exceptionOrNull())

                                    android.widget.Toast.makeText(requireContext(), "알람 상태 변경 중 오류가 발생했습니다.", android.widget.Toast.LENGTH_SHORT).show()

                                }

                                

                                // UI 새로고침

                                refreshAlarmList()

                            }

                        } else {

                            // The delete flag from the row is not checked here, so both a tap and
                            // a long press on the row open the edit dialog.
                            showEditDialog("사용자 알람", alarm.time, alarm.shiftType, alarm, false)

                        }

                    }

                )

            }

        }    
    /**
     * Builds one list row for an alarm and reports clicks through onAction(isToggle, isDelete):
     * tap gives (false, false), long press (false, true) and the switch area (true, false).
     */
    private fun createAlarmRow(
        shiftName: String, 
        time: String, 
        isOn: Boolean, 
        isCustom: Boolean, 
        snoozeMin: Int, 
        snoozeReps: Int, 
        soundUri: String? = null,
        onAction: (Boolean, Boolean) -> Unit
    ): View {
        val row = layoutInflater.inflate(R.layout.item_alarm_unified, binding.alarmListContainer, false)
        
        // 접근성 포커스 활성화
        row.isFocusable = true

        val shiftIndicator = row.findViewById<TextView>(R.id.shiftIndicator)
        val tvTime = row.findViewById<TextView>(R.id.tvTime)
        val tvAmPm = row.findViewById<TextView>(R.id.tvAmPm)
        val tvSummary = row.findViewById<TextView>(R.id.tvSummary)
        val alarmSwitch = row.findViewById<MaterialSwitch>(R.id.alarmSwitch)
        val switchLayout = row.findViewById<View>(R.id.layoutAlarmSwitch)

        // 1. Shift Indicator 설정
        val label = when(shiftName) {
            "주간" -> "주"
            "석간" -> "석"
            "야간" -> "야"
            "주간 맞교대" -> "주맞"
            "야간 맞교대" -> "야맞"
            "기타" -> "기타"
            else -> shiftName.take(1)
        }
        // Known shift names get fixed short labels; any other name shows only its first character,
        // and an empty name gives an empty label.
        shiftIndicator.text = label

        // The "기타" shift and any unknown name both fall through to the gray color.
        val colorRes = when(shiftName) {
            "주간" -> R.color.shift_lemon
            "석간" -> R.color.shift_seok
            "야간" -> R.color.shift_ya
            "주간 맞교대" -> R.color.shift_jumat
            "야간 맞교대" -> R.color.shift_yamat
            else -> R.color.shift_gray
        }
        val indicatorColor = ContextCompat.getColor(requireContext(), colorRes)

        // 근무 색상 테두리 적용
        val gd = ContextCompat.getDrawable(requireContext(), R.drawable.bg_shift_stroke_v4) as GradientDrawable
        // Drawables inflated from one resource share state; mutating first keeps this row's stroke
        // color from leaking into other rows and dialogs.
        gd.mutate()
        // The stroke width is converted from dp with truncation, e.g. 2.5 dp at density 3.0 is 7.5
        // and becomes 7 px.
        gd.setStroke(dpToPx(2.5f), indicatorColor)
        shiftIndicator.background = gd
        shiftIndicator.setTextColor(indicatorColor)

        // 2. 시간 데이터 처리 (12시간제 + 오전/오후)
        try {
            val parts = time.split(":")
            val hourVal = parts[0].toInt()
            val minVal = parts[1].toInt()

            // Converts to 12-hour form: "00:30" gives 12:30 AM, "12:00" gives 12:00 PM, and
            // "13:05" gives 01:05 PM.
            val hour12 = if (hourVal % 12 == 0) 12 else hourVal % 12
            tvTime.text = String.format("%02d:%02d", hour12, minVal)
            tvAmPm.text = if (hourVal < 12) "오전" else "오후"

            // Disabled alarms are dimmed in both text color and indicator alpha rather than
            // hidden.
            if (!isOn) {
                tvTime.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_tertiary))
                tvAmPm.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_tertiary))
                tvSummary.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_tertiary))
                shiftIndicator.alpha = 0.4f
            } else {
                tvTime.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_primary))
                tvAmPm.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_secondary))
                tvSummary.setTextColor(ContextCompat.getColor(requireContext(), R.color.primary))
                shiftIndicator.alpha = 1.0f
            }
        } catch (e: Exception) {
            tvTime.text = time
        }

        // 3. 요약 정보 설정
        val tvSoundName = row.findViewById<TextView>(R.id.tvSoundName)
        // Goes through the title cache, because a ringtone title lookup would otherwise run once
        // per row on every rebuild.
        val ringtoneName = getSoundTitle(requireContext(), soundUri)
        // A repeat count of 99 is the value the dialog's forever button stores and is shown as
        // continuous; e.g. interval 10 and repeat 3 give "10분 간격, 3회".
        val summaryText = "${snoozeMin}분 간격, " + (if (snoozeReps == 99) "계속" else "${snoozeReps}회")
        
        tvSummary.text = summaryText
        tvSoundName.text = ringtoneName

        // 4. 클릭 및 롱클릭 리스너
        val content = row.findViewById<View>(R.id.rowContents)
        // Only the content area opens the dialog; the switch area has its own handler below, so
        // one tap does not trigger both.
        content.setOnClickListener { onAction(false, false) }
        content.setOnLongClickListener {
            onAction(false, true)
            true
        }

        // 5. 스위치 설정
        alarmSwitch.isChecked = isOn
        // The toggle is driven by clicks on the surrounding layout; the switch's checked state is
        // set again from stored data on the next refresh.
        switchLayout.setOnClickListener {
            onAction(true, false)
        }

        return row
    }

            /**
             * Returns the first non-null URI among the system alarm setting and the
             * RingtoneManager defaults for alarm, notification and ringtone, in that order, as a
             * string.
             */
            private fun getDefaultAlarmUri(context: Context): String {

                // 1. 시스템 기본 알람음 시도

                val systemAlarmUri = Settings.System.DEFAULT_ALARM_ALERT_URI

                if (systemAlarmUri != null) {

                    android.util.Log.d("ShiftAlarm", "시스템 기본 알람음 URI: $systemAlarmUri")

                    return systemAlarmUri.toString()

                }

                // 2. Fallback 1: RingtoneManager 알람음

                val ringtoneAlarmUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)

                if (ringtoneAlarmUri != null) {

                    android.util.Log.d("ShiftAlarm", "Fallback 알람음 URI: $ringtoneAlarmUri")

                    return ringtoneAlarmUri.toString()

                }

                // 3. Fallback 2: RingtoneManager 알림음

                val ringtoneNotificationUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

                if (ringtoneNotificationUri != null) {

                    android.util.Log.w("ShiftAlarm", "알람음 없음, 알림음 사용: $ringtoneNotificationUri")

                    return ringtoneNotificationUri.toString()

                }

                // 4. Fallback 3: RingtoneManager 벨소리

                val ringtoneRingtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)

                if (ringtoneRingtoneUri != null) {

                    android.util.Log.w("ShiftAlarm", "알림음 없음, 벨소리 사용: $ringtoneRingtoneUri")

                    return ringtoneRingtoneUri.toString()

                }

                // 5. 모든 Fallback 실패 시 빈 문자열 반환

                android.util.Log.e("ShiftAlarm", "어떤 기본 소리도 찾을 수 없음")

                // Callers treat the empty string as no sound: showEditDialog retries the lookup
                // once, and the title helpers show the default label.
                return ""

            }

    

        /**
         * Builds a full-screen edit dialog. The snooze, repeat and shift choices live in local
         * vars captured by the button closures, while the sound lives in a field that the picker
         * result can reach.
         */
        private fun showEditDialog(

            title: String, 

            currentTime: String, 

            shiftType: String,

            existingAlarm: CustomAlarm? = null,

            isNew: Boolean

        ) {

            val dialogView = layoutInflater.inflate(R.layout.dialog_alarm_edit_spinner, null)

            val dialog = AlertDialog.Builder(requireContext(), android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen)

                .setView(dialogView)

                .create()

            // The transparent window background and match-parent size let the inflated layout draw
            // the whole screen itself.
            dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)

            dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

            val dialogTitle = dialogView.findViewById<TextView>(R.id.dialogTitle)

            val timePicker = dialogView.findViewById<TimePicker>(R.id.timePicker)

            val tvSoundName = dialogView.findViewById<TextView>(R.id.tvSoundName)

            // Saved so onActivityResult can write the picked sound's title into this dialog.
            tvSoundNameReference = tvSoundName // 리스너에서 사용하기 위해 참조 저장
            val btnSelectSound = dialogView.findViewById<android.view.View>(R.id.btnSelectSound)

            val btnDelete = dialogView.findViewById<Button>(R.id.btnDelete)

            val btnCancel = dialogView.findViewById<android.view.View>(R.id.btnCancel)

            val btnSave = dialogView.findViewById<android.view.View>(R.id.btnSave)

    

            // The same defaults the migration uses: a 5 minute snooze and 3 repeats when there is
            // no existing alarm.
            var selectedSnooze = existingAlarm?.snoozeInterval ?: 5

            var selectedRepeat = existingAlarm?.snoozeRepeat ?: 3

    

                        // 기존 소리를 보존하되, 신규이거나 기존 소리가 비어있으면 기본 소리로 설정

                        var currentDialogSoundUriLocal = existingAlarm?.soundUri

                        // The literal text "null" is treated like a missing URI, the same rule the
                        // title helpers use.
                        val isExistingUriEmpty = currentDialogSoundUriLocal.isNullOrEmpty() || currentDialogSoundUriLocal == "null"

                        

                        // New alarms always get the system default; an edited alarm keeps its
                        // sound unless that sound is empty.
                        if (isNew || isExistingUriEmpty) {

                            currentDialogSoundUriLocal = getDefaultAlarmUri(requireContext())

                            android.util.Log.d("ShiftAlarm", "기본 알람음 설정: $currentDialogSoundUriLocal (isNew=$isNew, isExistingUriEmpty=$isExistingUriEmpty)")

                        }

                        // Copied into the shared field because the picker and the save button both
                        // read and write it from there.
                        currentDialogSoundUri = currentDialogSoundUriLocal

                        

                        // currentDialogSoundUri가 여전히 비어 있으면 기본값으로 설정

                        if (currentDialogSoundUri.isNullOrEmpty()) {

                            // Covers the case where the lookup above returned an empty string; if
                            // no sound is found again, the value stays empty and the label shows
                            // the default name.
                            currentDialogSoundUri = getDefaultAlarmUri(requireContext())

                            android.util.Log.w("ShiftAlarm", "soundUri가 비어있어 기본값으로 재설정: $currentDialogSoundUri")

                        }

                        

                        android.util.Log.d("ShiftAlarm", "알람 ${if (isNew) "생성" else "수정"} - 최종 soundUri: $currentDialogSoundUri")

                        // This label is resolved directly, not through the title cache used by the
                        // rows.
                        updateSoundName(tvSoundName, currentDialogSoundUri)

            // 다시 알림 UI 설정 (PillCalendar 스타일 - Rectangular)
            val snoozeViews = listOf(
                dialogView.findViewById<TextView>(R.id.snooze5),
                dialogView.findViewById<TextView>(R.id.snooze10),
                dialogView.findViewById<TextView>(R.id.snooze15),
                dialogView.findViewById<TextView>(R.id.snooze30)
            )
            // Values match the pill views by index. A stored interval not in this list, such as 7,
            // highlights no pill and is saved unchanged unless a pill is tapped.
            val snoozeValues = listOf(5, 10, 15, 30)
            updateSnoozeUI(snoozeViews, snoozeValues, selectedSnooze)
            snoozeViews.forEachIndexed { index, tv ->
                tv.setOnClickListener {
                    selectedSnooze = snoozeValues[index]
                    updateSnoozeUI(snoozeViews, snoozeValues, selectedSnooze)
                }
            }

            // 반복 UI 설정 (PillCalendar 스타일 - Rectangular)
            val repeatViews = listOf(
                dialogView.findViewById<TextView>(R.id.repeat3),
                dialogView.findViewById<TextView>(R.id.repeat5),
                dialogView.findViewById<TextView>(R.id.repeatForever)
            )
            // 99 is the value for the forever pill; createAlarmRow shows it as continuous.
            val repeatValues = listOf(3, 5, 99)
            updateRepeatUI(repeatViews, repeatValues, selectedRepeat)
            repeatViews.forEachIndexed { index, tv ->
                tv.setOnClickListener {
                    selectedRepeat = repeatValues[index]
                    updateRepeatUI(repeatViews, repeatValues, selectedRepeat)
                }
            }
            // 근무 유형 선택기 초기화
            val shiftSelectorLayout = dialogView.findViewById<android.view.View>(R.id.cardShiftSelector)
            // Starts from the alarm's own shift. "주간 맞교대" is not among the buttons, so such an
            // alarm shows no highlighted shift but keeps it on save unless another is tapped.
            var selectedShift = shiftType
            shiftSelectorLayout.visibility = android.view.View.VISIBLE
            
            val btnShiftJu = dialogView.findViewById<TextView>(R.id.btnShiftJu)
            val btnShiftSeok = dialogView.findViewById<TextView>(R.id.btnShiftSeok)
            val btnShiftYa = dialogView.findViewById<TextView>(R.id.btnShiftYa)
            val btnShiftYaMat = dialogView.findViewById<TextView>(R.id.btnShiftYaMat)
            val btnShiftEtc = dialogView.findViewById<TextView>(R.id.btnShiftEtc)

            val shiftViews = listOf(btnShiftJu, btnShiftSeok, btnShiftYa, btnShiftYaMat, btnShiftEtc)
            val shiftValues = listOf("주간", "석간", "야간", "야간 맞교대", "기타")

            updateShiftUI(shiftViews, shiftValues, selectedShift)
            shiftViews.forEachIndexed { index, tv ->
                tv.setOnClickListener {
                    selectedShift = shiftValues[index]
                    updateShiftUI(shiftViews, shiftValues, selectedShift)
                }
            }
    
        // The edit title uses the shift the dialog opened with, not the one currently selected.
        dialogTitle.text = if (isNew) {
            "새 알람 추가"
        } else {
            "$shiftType 알람 수정"
        }
            // Only the display switches to AM/PM; the hour property stays 0 to 23, which save
            // relies on.
            timePicker.setIs24HourView(false)

            // currentTime must be "H:mm"; the new-alarm default "07:00" sets hour 7 and minute 0.
            val parts = currentTime.split(":")

            timePicker.hour = parts[0].toInt()

            timePicker.minute = parts[1].toInt()

    

            btnSelectSound.setOnClickListener {

                // Opens the system alarm-sound picker, preselecting the current sound and hiding
                // the silent option; the choice comes back through onActivityResult.
                val intent = Intent(RingtoneManager.ACTION_RINGTONE_PICKER).apply {

                    putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALARM)

                    putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, currentDialogSoundUri?.toUri())

                    putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false)

                }

                startActivityForResult(intent, 100)

            }

    

            // Delete is offered only when editing; new alarms keep the button's layout visibility.
            if (!isNew) {

                btnDelete.visibility = View.VISIBLE

                btnDelete.setOnClickListener {

                    // The list reload and dismissal happen whether or not the delete synced; a
                    // failure only adds a toast.
                    lifecycleScope.launch {

                        if (existingAlarm != null) {

                            // 중앙 집중식 관리자 호출

                            val result = AlarmSyncManager.deleteAlarm(requireContext(), existingAlarm)

                            

                            if (result.isSuccess) {

                                android.util.Log.d("ShiftAlarm", "알람 삭제 동기화 성공: ID=${existingAlarm.id}")

                            } else {

                                android.util.Log.e("ShiftAlarm", "알람 삭제 동기화 실패", result.exceptionOrNull())

                                android.widget.Toast.makeText(requireContext(), "알람 삭제 중 오류가 발생했습니다.", android.widget.Toast.LENGTH_SHORT).show()

                            }

                        }

                        

                        // UI 새로고침

                        refreshAlarmList()

                        // Dismissed inside the coroutine, so the dialog stays open until the sync
                        // call returns.
                        dialog.dismiss()

                    }

                }

            }

    

            btnCancel.setOnClickListener { dialog.dismiss() }

    

            btnSave.setOnClickListener {

                // Formats 24-hour "HH:mm", e.g. 9:05 PM becomes "21:05", the same form
                // createAlarmRow and the migration parse.
                val time = String.format("%02d:%02d", timePicker.hour, timePicker.minute)

                

                lifecycleScope.launch {

                    if (!isNew) {

                        // copy keeps the alarm's id and enabled state; existingAlarm is non-null
                        // whenever isNew is false, as the row callback passes it.
                        val updatedAlarm = existingAlarm!!.copy(

                            time = time,

                            shiftType = selectedShift,

                            soundUri = currentDialogSoundUri,

                            snoozeInterval = selectedSnooze,

                            snoozeRepeat = selectedRepeat

                        )

                        

                        // 중앙 집중식 관리자 호출 (수정: 기존 ID 유지)

                        val result = AlarmSyncManager.updateAlarm(requireContext(), updatedAlarm)

                        

                        if (result.isSuccess) {

                            android.util.Log.d("ShiftAlarm", "알람 수정 동기화 성공: ID=${updatedAlarm.id}")

                            android.widget.Toast.makeText(requireContext(), "알람이 수정되었습니다.", android.widget.Toast.LENGTH_SHORT).show()

                        } else {

                            android.util.Log.e("ShiftAlarm", "알람 수정 동기화 실패", result.exceptionOrNull())

                            android.widget.Toast.makeText(requireContext(), "알람 수정 중 오류가 발생했습니다.", android.widget.Toast.LENGTH_SHORT).show()

                        }

                    } else {

                        // New alarms are always saved as enabled, regardless of the master switch.
                        val newAlarm = CustomAlarm(

                            time = time,

                            shiftType = selectedShift,

                            isEnabled = true,

                            soundUri = currentDialogSoundUri,

                            snoozeInterval = selectedSnooze,

                            snoozeRepeat = selectedRepeat

                        )

                        

                        // 중앙 집중식 관리자 호출 (추가)

                        val result = AlarmSyncManager.addAlarm(requireContext(), newAlarm)

                        

                        if (result.isSuccess) {

                            android.util.Log.d("ShiftAlarm", "새 알람 추가 동기화 성공")

                            android.widget.Toast.makeText(requireContext(), "알람이 추가되었습니다.", android.widget.Toast.LENGTH_SHORT).show()

                        } else {

                            android.util.Log.e("ShiftAlarm", "새 알람 추가 동기화 실패", result.exceptionOrNull())

                            android.widget.Toast.makeText(requireContext(), "알람 추가 중 오류가 발생했습니다.", android.widget.Toast.LENGTH_SHORT).show()

                        }

                    }

                    

                    // UI 새로고침

                    refreshAlarmList()

                    dialog.dismiss()

                }

            }

            // Clearing the label reference stops a late picker result from writing into a closed
            // dialog; currentDialogSoundUri is left as is until the next dialog sets it.
            dialog.setOnDismissListener { tvSoundNameReference = null }

            dialog.show()

        }

    

    /**
     * Same rules as getSoundTitle but uncached: empty or "null" shows the default label, and a
     * missing ringtone or failed lookup shows the generic one.
     */
    private fun updateSoundName(tv: TextView, uriStr: String?) {
        if (uriStr.isNullOrEmpty() || uriStr == "null") {
            tv.text = "기본 알람음"
            return
        }
        try {
            val uri = Uri.parse(uriStr)
            val ringtone = RingtoneManager.getRingtone(requireContext(), uri)
            tv.text = ringtone?.getTitle(requireContext()) ?: "알람음"
        } catch (e: Exception) {
            tv.text = "알람음"
        }
    }

    /**
     * Highlights every pill whose value equals the selection; with unique values that is at most
     * one.
     */
    private fun updateSnoozeUI(views: List<TextView>, values: List<Int>, selected: Int) {
        views.forEachIndexed { i, tv ->
            val isSel = values[i] == selected
            tv.setBackgroundResource(if (isSel) R.drawable.bg_pill_rect_selected else R.drawable.bg_pill_rect_unselected)
            tv.setTextColor(ContextCompat.getColor(requireContext(), if (isSel) R.color.white else R.color.text_secondary))
        }
    }

    /**
     * Same styling rule as updateSnoozeUI, applied to the repeat pills.
     */
    private fun updateRepeatUI(views: List<TextView>, values: List<Int>, selected: Int) {
        views.forEachIndexed { i, tv ->
            val isSel = values[i] == selected
            tv.setBackgroundResource(if (isSel) R.drawable.bg_pill_rect_selected else R.drawable.bg_pill_rect_unselected)
            tv.setTextColor(ContextCompat.getColor(requireContext(), if (isSel) R.color.white else R.color.text_secondary))
        }
    }

    /**
     * Selected shifts get a filled circle in the shift color, the others an outline in that color;
     * this mapping has no entry for "주간 맞교대", which falls to gray.
     */
    private fun updateShiftUI(views: List<TextView>, values: List<String>, selected: String) {
        views.forEachIndexed { i, tv ->
            val isSelected = values[i] == selected
            val colorRes = when(values[i]) {
                "주간" -> R.color.shift_lemon
                "석간" -> R.color.shift_seok
                "야간" -> R.color.shift_ya
                "야간 맞교대" -> R.color.shift_yamat
                else -> R.color.shift_gray
            }
            val color = ContextCompat.getColor(requireContext(), colorRes)

            if (isSelected) {
                val gd = ContextCompat.getDrawable(requireContext(), R.drawable.bg_shift_circle_v4) as GradientDrawable
                gd.mutate()
                gd.setColor(color)
                tv.background = gd
                // White text is used only on the filled night-shift button; all other filled
                // buttons use black.
                tv.setTextColor(ContextCompat.getColor(requireContext(), if (values[i] == "야간") R.color.white else R.color.black))
            } else {
                val gd = ContextCompat.getDrawable(requireContext(), R.drawable.bg_shift_stroke_v4) as GradientDrawable
                gd.mutate()
                gd.setStroke(dpToPx(1.5f), color)
                tv.background = gd
                tv.setTextColor(color)
            }
        }
    }

    /**
     * Truncates toward zero, e.g. 1.5 dp at density 2.625 is 3.9375 and becomes 3 px.
     */
    private fun dpToPx(dp: Float): Int {
        return (dp * resources.displayMetrics.density).toInt()
    }

    // 알람음 선택 결과 처리
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker or missing data leaves the current sound and label untouched.
        if (resultCode == Activity.RESULT_OK && data != null) {
            // A null picked URI is ignored as well, so the dialog keeps its previous sound.
            val uri = data.getParcelableExtra<Uri>(RingtoneManager.EXTRA_RINGTONE_PICKED_URI)
            if (uri != null) {
                // Updates the field the save button reads, so saving after picking stores the new
                // URI.
                currentDialogSoundUri = uri.toString()
                try {
                    // If getRingtone returns null, the getTitle call throws and the catch shows
                    // the fallback label.
                    val ringtone = RingtoneManager.getRingtone(requireContext(), uri)
                    tvSoundNameReference?.text = ringtone.getTitle(requireContext())
                } catch (e: Exception) {
                    tvSoundNameReference?.text = "사용자 지정음"
                }
            }
        }
    }


    // 성능 최적화: 알람음 제목을 캐시하여 반환
    private fun getSoundTitle(context: Context, uriStr: String?): String {
        // containsKey is used instead of a null check on get because the key itself may be null,
        // and fallback labels are cached too.
        if (soundTitleCache.containsKey(uriStr)) return soundTitleCache[uriStr]!!
        
        // Empty or "null" URIs map to the default label; a missing ringtone or any exception maps
        // to the generic label.
        val title = try {
            if (uriStr.isNullOrEmpty() || uriStr == "null") {
                "기본 알람음"
            } else {
                val uri = uriStr.toUri()
                val ringtone = RingtoneManager.getRingtone(context, uri)
                ringtone?.getTitle(context)?.toString() ?: "알람음"
            }
        } catch (e: Exception) {
            "알람음"
        }
        // Entries are never evicted, so a title stays fixed for the life of this fragment
        // instance.
        soundTitleCache[uriStr] = title
        return title
    }
}
