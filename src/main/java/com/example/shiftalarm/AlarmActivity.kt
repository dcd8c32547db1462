/*
 * Shows a full-screen alarm over the lock screen, plays a looping sound with vibration, and ends
 * on a swipe dismiss, a snooze tap or a five-minute timeout. onCreate sets the lock-screen flags
 * before super.onCreate, stops the foreground alarm service, fills in the shift label, time and
 * date, then starts sound and vibration through startAlarm. The shared fields mediaPlayer and
 * vibrator are set by startAlarm and released and nulled by stopAlarm, which every exit path
 * calls, including onDestroy. Snooze settings are read from the current intent at the moment of
 * snoozing, so onNewIntent replaces the intent before restarting playback.
 */
package com.example.shiftalarm

import android.app.KeyguardManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.VibrationEffect
import android.os.Vibrator
import android.provider.Settings
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.WindowManager
import android.widget.Toast
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.example.shiftalarm.databinding.ActivityAlarmBinding

/**
 * AlarmActivity - 잠금 화면 위에 즉시 표시되는 전체 화면 알람
 * 
 * 핵심 기능:
 * - showWhenLocked / turnScreenOn Flag 설정
 * - FLAG_KEEP_SCREEN_ON - 화면 자동 꺼짐 방지
 */
class AlarmActivity : AppCompatActivity() {
    
    
    /**
     * Bound to the main looper so the timeout lambda runs on the UI thread, where it can show a
     * Toast and call finish.
     */
    private val autoStopHandler = Handler(Looper.getMainLooper())
    /**
     * 5 × 60 × 1000 = 300000 ms before the timeout fires.
     */
    private val AUTO_STOP_DELAY = 5 * 60 * 1000L // 5분
    /** The pending timeout, posted again from onNewIntent so each new alarm gets its full delay. */
    private var autoStop: Runnable? = null

    companion object {
        private const val TAG = "AlarmActivity"
    }

    private lateinit var binding: ActivityAlarmBinding
    /**
     * Non-null only between a successful startAlarm and the next stopAlarm; stopAlarm nulls it, so
     * calling stopAlarm again does nothing.
     */
    private var mediaPlayer: MediaPlayer? = null
    private var vibrator: Vibrator? = null
    private var keyguardManager: KeyguardManager? = null
    private var keyguardCallback: KeyguardManager.KeyguardDismissCallback? = null
    private var startX = 0f

    /**
     * super.onCreate runs only after setupLockScreenFlags, matching the requirement stated in the
     * existing comment.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // 반드시 super.onCreate() 전에 WindowManager Flags 설정
        setupLockScreenFlags()
        
        super.onCreate(savedInstanceState)

        // 실행 중인 포그라운드 알람 서비스 중지 후 잠시 대기
        stopService(Intent(this, AlarmForegroundService::class.java))
        try {
            // Blocks the UI thread for 100 ms right after stopService; an interrupt is swallowed
            // and startup goes on.
            Thread.sleep(100)
        } catch (e: InterruptedException) {
        }

        // 엣지투엣지 설정
        enableEdgeToEdge()

        // The binding must be inflated before setupWindowFlags and setupControls, because both
        // touch views through it.
        binding = ActivityAlarmBinding.inflate(layoutInflater)
        binding.root.background = ContextCompat.getDrawable(this, R.drawable.bg_alarm_gradient)
        setContentView(binding.root)

        // EdgeToEdge 및 Fullscreen 설정
        setupWindowFlags()

        // Intent에서 정보 추출
        val shiftType = intent.getStringExtra("EXTRA_SHIFT") ?: "근무"

        // UI 설정
        binding.tvShiftType.text = if (shiftType == "SNOOZE") {
            "다시 울림 알람"
        } else {
            "[$shiftType] 근무 알람"
        }
        
        // 현재 시간 표시 (2:25 형식)
        val calendar = java.util.Calendar.getInstance()
        val ampm = if (calendar.get(java.util.Calendar.AM_PM) == java.util.Calendar.AM) "오전" else "오후"
        // Calendar.HOUR runs 0 to 11, so 12:05 in the afternoon gives AM_PM = PM and HOUR = 0.
        val hour = calendar.get(java.util.Calendar.HOUR) // AM/PM 기준 12시간 (0~11)
        // Turns that 0 into 12, so the display reads "오후 12:05" rather than "오후 0:05".
        val displayHour = if (hour == 0) 12 else hour
        val minute = calendar.get(java.util.Calendar.MINUTE)
        binding.tvCurrentTime.text = String.format("%s %d:%02d", ampm, displayHour, minute)
        
        // 날짜 표시 (월 일 요일)
        val currentDate = java.time.LocalDate.now()
        // Builds the full Korean weekday name, so the date reads like "3월 5일 수요일".
        val dayOfWeek = currentDate.dayOfWeek.getDisplayName(java.time.format.TextStyle.FULL, java.util.Locale.KOREAN)
        binding.tvDate.text = String.format("%d월 %d일 %s", currentDate.monthValue, currentDate.dayOfMonth, dayOfWeek)

        // 마스터 스위치 체크 (개별 알람은 예약 단계에서 제외되지만, 전체 알람 끄기는 여기서 방어)
        val prefs = getSharedPreferences("ShiftAlarmPrefs", Context.MODE_PRIVATE)
        // This check runs before startAlarm, so with the master switch off the screen closes
        // without touching the alarm volume or starting sound and vibration.
        if (!ShiftAlarmDefaults.isMasterAlarmEnabled(prefs)) {
             Toast.makeText(this, "전체 알람이 꺼져있습니다.", Toast.LENGTH_SHORT).show()
             finish()
             return
        }
        // 알람 시작
        startAlarm()

        // UI 이벤트 처리
        setupControls()
        
        // 5분 타임아웃 시 자동 "다시 울림" 설정
        autoStop = Runnable {
            // Runs only if dismiss, snooze and destroy have not come first, because onDestroy
            // removes every pending callback. The timeout snoozes instead of dismissing, so it
            // still uses up one repeat.
            Toast.makeText(this, "알람이 자동으로 다시 울림 설정되었습니다.", Toast.LENGTH_LONG).show()
            
            // 타임아웃 시 알람을 끄는 대신 다시 울림 예약
            snoozeAlarm()
            // snoozeAlarm reads its extras from the intent and does not depend on playback, so it
            // can run before stopAlarm tears down sound and vibration.
            stopAlarm()
            finish()
        }.also { autoStopHandler.postDelayed(it, AUTO_STOP_DELAY) }
        
        // 키가드 리스너 등록
        registerKeyguardListener()
    }

    /**
     * 잠금 화면 위 표시를 위한 WindowManager Flags 설정
     * 반드시 super.onCreate() 전에 호출되어야 합니다.
     */
    private fun setupLockScreenFlags() {
        // On API 27 and up, these Activity methods take the place of the window flags that
        // setupWindowFlags adds on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            // API 27+ : 공식 API 사용
            setShowWhenLocked(true)
            setTurnScreenOn(true)
        }
    }

    /**
     * EdgeToEdge 및 Fullscreen 설정
     */
    private fun setupWindowFlags() {
        // Android 8.1+ (API 27+) 대응
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            // Repeated here because setupWindowFlags also runs from onAttachedToWindow, so the
            // flags are applied again after the window exists.
            setShowWhenLocked(true)
            setTurnScreenOn(true)
        }
        
        // 화면 켜짐 유지 (알람 중 화면 자동 꺼짐 방지)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        
        // Keyguard 우회 플래그 (API 27 미만에서만 필요)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
            // Below API 27 the Activity methods are missing, so the matching window flags are
            // added instead.
            window.addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
            )
        }
        
        // Android 14 (Upside Down Cake) 추가 대응
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // On API 34 and up, adds the overscan and alt-focusable-IM window flags; the
            // deprecation warning applies to the overscan flag.
            @Suppress("DEPRECATION")
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_OVERSCAN)
            window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        }
        
        // Android 10+ 대응 (레이아웃 제한 해제)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // On API 29 and up, lets the layout extend past the screen-decor limits, together with
            // the edge-to-edge setup.
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        }

     // 모든 Android 버전: Immersive Mode 설정
        setFullscreenMode()
        
    }

    /**
     * 현재 기기가 Samsung 폰인지 확인
     */
    private fun isSamsungDevice(): Boolean {
        // A null MANUFACTURER or BRAND becomes an empty string, so the contains checks cannot
        // throw.
        val manufacturer = Build.MANUFACTURER?.lowercase() ?: ""
        val brand = Build.BRAND?.lowercase() ?: ""
        return manufacturer.contains("samsung") || brand.contains("samsung")
    }

    /**
     * Immersive Fullscreen 모드 설정
     * 알람 중 상태표시줄과 네비게이션 바를 숨김
     */
    private fun setFullscreenMode() {
        // API 30 and up uses WindowInsetsController; older versions fall back to the deprecated
        // systemUiVisibility bits in the else branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // API 30+ : WindowInsetsController 사용
            window.setDecorFitsSystemWindows(false)
            window.insetsController?.let { controller ->
                controller.hide(
                    WindowInsets.Type.statusBars() or
                    WindowInsets.Type.navigationBars()
                )
                // Bars hidden this way reappear only briefly on a swipe, and onWindowFocusChanged
                // hides them again when focus returns.
                controller.systemBarsBehavior = 
                    WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }
        } else {
            // API 29 이하 : 기존 방식
            @Suppress("DEPRECATION")
            window.decorView.systemUiVisibility = (
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_FULLSCREEN
            )
        }
    }

    /**
     * Wires the snooze tap and the swipe-to-dismiss drag, then starts the pulse loop; onCreate
     * calls it only when the master switch is on.
     */
    private fun setupControls() {
        // 다시 울림 버튼 클릭 시 다시 울림 처리 후 종료
        binding.btnSnooze.setOnClickListener {
            handleSnooze()
        }

        // 끄기 버튼: Touch Listener를 통한 드래그 구현 (Swipe to Dismiss)
        var startX = 0f
        // For example, at a density of 3.0 the drag limit is 300 px and the dismiss threshold is
        // 80 % of that, 240 px.
        val maxDragX = 100f.dpToPx().toFloat() // 100dp 

        // Returning true for down, move, up and cancel consumes the gesture, so the button's own
        // click handling never sees it.
        binding.btnDismiss.setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    startX = event.rawX
                    // Stops a snap-back animation that is still running, so it does not fight the
                    // new drag.
                    v.animate().cancel() // 기존 애니메이션 취소
                    true
                }
                MotionEvent.ACTION_MOVE -> {
                    val deltaX = event.rawX - startX
                    
                    // 드래그 범위를 좌우 maxDragX 이내로 제한
                    val clampedX = if (deltaX > 0) {
                        // The offset is clamped to ±maxDragX. With a 300 px limit, a 420 px pull
                        // shows as 300 and a −50 px pull stays −50.
                        minOf(deltaX, maxDragX)
                    } else {
                        maxOf(deltaX, -maxDragX)
                    }
                    
                    v.translationX = clampedX
                    
                    // 당기는 정도에 따라 살짝 커지는 효과 (Scale)
                    val scale = 1.0f + (Math.abs(clampedX) / maxDragX) * 0.15f
                    // Scale grows linearly to 1.15 at the limit; at 150 of 300 px it is 1 + 0.5 ×
                    // 0.15 = 1.075.
                    v.scaleX = scale
                    v.scaleY = scale
                    
                    // 투명도 변화로 입체감 추가
                    v.alpha = 1.0f - (Math.abs(clampedX) / maxDragX) * 0.3f
                    
                    true
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    // The distance is taken again from the raw pointer, not the clamped
                    // translation, so dragging past the visual limit still counts in full.
                    val totalDrag = event.rawX - startX
                    
                    // 해제 성공 (한계점의 80% 이상 당겼을 때)
                    if (Math.abs(totalDrag) > maxDragX * 0.8f) {
                        // 햅틱 피드백 (진동)
                        val vibrator = getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
                        // A 50 ms haptic pulse confirming the dismiss, separate from the alarm's
                        // own looping vibration.
                        vibrator?.vibrate(50)
                        
                        Toast.makeText(this, "알람 해제 완료", Toast.LENGTH_SHORT).show()
                        // stopAlarm runs before finish so sound stops at once; onDestroy's later
                        // stopAlarm then finds null fields and does nothing more.
                        stopAlarm()
                        finish()
                    } else {
                        // 해제 실패 (원위치 복귀)
                        v.animate()
                            .translationX(0f)
                            .scaleX(1.0f)
                            .scaleY(1.0f)
                            .alpha(1.0f)
                            .setDuration(300)
                            .start()
                    }
                    // Below the threshold, the button animates back to rest over 300 ms and the
                    // alarm keeps ringing.
                    true
                }
                else -> false
            }
        }
        
        // 중앙 원 맥박 애니메이션 시작
        startPulse()
    }
    
    /**
     * Multiplies by the display density and truncates with toInt, so 100 dp at a density of 2.625
     * gives 262 px.
     */
    private fun Float.dpToPx(): Int {
        return (this * resources.displayMetrics.density).toInt()
    }

// 원 맥박 애니메이션
private fun startPulse() {
    // Each cycle grows the circle from 0.85 to 1.3 and fades alpha from 0.5 to 1 over 1500 ms,
    // then reverses over 1500 ms.
    binding.pulseCircle.scaleX = 0.85f
    binding.pulseCircle.scaleY = 0.85f
    binding.pulseCircle.alpha = 0.5f
    
    binding.pulseCircle.animate()
        .scaleX(1.3f)
        .scaleY(1.3f)
        .alpha(1.0f)
        .setDuration(1500)
        .withEndAction {
            binding.pulseCircle.animate()
                .scaleX(0.85f)
                .scaleY(0.85f)
                .alpha(0.5f)
                .setDuration(1500)
                .withEndAction {
                    // The restart is skipped once isFinishing is true, which ends the otherwise
                    // endless 3-second loop when the activity closes.
                    if (!isFinishing) {
                        startPulse() // 무한 반복
                    }
                }
                .start()
        }
        .start()
}

/**
 * 다시 울림(스누즈) 처리 핸들러
 * 진동 피드백 및 설정 횟수만큼 스누즈 예약
 */
private fun handleSnooze() {
    // 진동 피드백 (가벼운 클릭감)
    val vibrator = getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
    vibrator?.vibrate(50)
    
    // Defaults to 3 when the extra is missing; 99 is treated as unlimited here and in snoozeAlarm.
    // The count shown is the value before snoozeAlarm takes one off.
    val remainingRepeat = intent.getIntExtra("EXTRA_SNOOZE_REPEAT", 3)
    
    // 무한 다시 울림 처리
    val message = if (remainingRepeat == 99) {
        "다시 울림 설정됨"
    } else {
        "다시 울림 (${remainingRepeat}회 남음)"
    }
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()

    // Order matters: snoozeAlarm schedules the next ring from the current intent, then stopAlarm
    // silences this one, then finish closes the screen.
    snoozeAlarm()
    stopAlarm()
    finish()
}

    /**
     * Safe to call again: when the player is already playing it returns at once, which is why
     * onNewIntent calls stopAlarm first.
     */
    private fun startAlarm() {
        // Idempotency Check - 이미 재생 중이면 중복 시작 방지
        if (mediaPlayer?.isPlaying == true) {
            Log.d(TAG, "MediaPlayer가 이미 실행 중")
            return
        }

        // 앱 내 사용자 변경음 우선 적용 (Global Default는 무시)
        val soundUri = intent.getStringExtra("EXTRA_SOUND")?.takeIf { it.isNotEmpty() }?.let {
            // Sound source priority is a non-empty EXTRA_SOUND, then the "alarm_uri" preference,
            // then the system default alarm URI.
            Uri.parse(it)
         } ?: run {
            val prefs = getSharedPreferences("ShiftAlarmPrefs", Context.MODE_PRIVATE)
            val customUriStr = prefs.getString("alarm_uri", null)
            if (customUriStr != null) {
                Uri.parse(customUriStr)
            } else {
                Settings.System.DEFAULT_ALARM_ALERT_URI
            }
        }

        // AudioAttributes는 MediaPlayer 생성 전에 미리 설정
        val audioAttributes = AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_ALARM)
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .setFlags(AudioAttributes.FLAG_AUDIBILITY_ENFORCED)
            .build()
        
        // AudioManager를 통한 최대 볼륨 강제 설정
        val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // The ringer mode is read only for the log line below; it is neither changed nor restored.
        val originalRingerMode = audioManager.ringerMode
        
        try {
            // Raises the alarm stream to its maximum with no volume UI; a failure is logged and
            // playback still goes ahead.
            val maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM)
            audioManager.setStreamVolume(
                AudioManager.STREAM_ALARM,
                maxVolume,
                0 // 볼륨 UI 표시 없음
            )
            Log.d(TAG, "알람 볼륨 설정: $maxVolume (RingerMode: $originalRingerMode)")
        } catch (e: Exception) {
            Log.w(TAG, "알람 볼륨 설정 실패", e)
        }

        // MediaPlayer로 소리 재생 시도 (3단계 수준)
        var soundStarted = false
        
        try {
            // Releases any earlier player before a new one is built, so two players never loop at
            // the same time.
            mediaPlayer?.release()
            mediaPlayer = MediaPlayer().apply {
                mediaPlayer = this // held at once, so a failure below can release it
                setAudioAttributes(audioAttributes)
                // prepare runs synchronously; any exception from the data source, prepare or start
                // drops to the next fallback.
                setDataSource(this@AlarmActivity, soundUri)
                isLooping = true
                setVolume(1.0f, 1.0f)
                prepare()
                start()
            }
            soundStarted = true
            Log.d(TAG, "MediaPlayer 시작 성공 (사용자 지정음)")
        } catch (e: Exception) {
            mediaPlayer?.release(); mediaPlayer = null
            Log.e(TAG, "MediaPlayer 시작 실패 (사용자 지정음), fallback 시도", e)
            
            // Fallback 1: 시스템 기본 알람음으로 재시도
            try {
                val fallbackUri = Settings.System.DEFAULT_ALARM_ALERT_URI
                // Fallback 1 retries with the system default alarm URI through the same audio
                // attributes and looping setup.
                mediaPlayer = MediaPlayer().apply {
                    mediaPlayer = this
                    setAudioAttributes(audioAttributes)
                    setDataSource(this@AlarmActivity, fallbackUri)
                    isLooping = true
                    setVolume(1.0f, 1.0f)
                    prepare()
                    start()
                }
                soundStarted = true
                Log.d(TAG, "MediaPlayer 시작 성공 (Fallback 1: 시스템 기본)")
            } catch (fallback1: Exception) {
                mediaPlayer?.release(); mediaPlayer = null
                Log.e(TAG, "Fallback 1 실패", fallback1)
                
                // Fallback 2: RingtoneManager를 사용한 기본값 시도
                try {
                    // Fallback 2 asks RingtoneManager for the default alarm URI; if this fails
                    // too, soundStarted stays false.
                    val defaultRingtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)
                    mediaPlayer = MediaPlayer().apply {
                        mediaPlayer = this
                        setAudioAttributes(audioAttributes)
                        setDataSource(this@AlarmActivity, defaultRingtoneUri)
                        isLooping = true
                        setVolume(1.0f, 1.0f)
                        prepare()
                        start()
                    }
                    soundStarted = true
                    Log.d(TAG, "MediaPlayer 시작 성공 (Fallback 2: RingtoneManager)")
                } catch (fallback2: Exception) {
                    mediaPlayer?.release(); mediaPlayer = null
                    Log.e(TAG, "모든 MediaPlayer 시작 실패", fallback2)
                    // soundStarted는 false 유지
                }
            }
        }

        // 항상 진동 실행 (알람음과 동시 실행)
        vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        
        // 진동 패턴: 1000ms 켜짐, 500ms 꺼짐
        val pattern = longArrayOf(0, 1000, 500, 1000)
        // 반복(repeat index 0부터 적용)
        try {
            // Repeat index 0 loops the whole waveform from its start until stopAlarm cancels it.
            // Vibration runs whether or not sound started.
            vibrator?.vibrate(
                VibrationEffect.createWaveform(pattern, 0)
            )
            Log.d(TAG, "진동 시작 성공")
        } catch (e: Exception) {
            Log.e(TAG, "진동 시작 실패", e)
        }
        
        // 모든 음 재생 시도 실패 시 사용자에게 알림
        if (!soundStarted) {
            // Shown only when all three playback attempts failed, telling the user that vibration
            // alone is signalling.
            Toast.makeText(
                this,
                "알람음 재생에 실패했습니다. 진동으로 알려드립니다.",
                Toast.LENGTH_LONG
            ).show()
        }
    }

    /**
     * 다시 울림 예약
     * 현재 알람 정보를 유지하면서 다음 다시 울림 시간으로 예약합니다.
     * 사용자가 설정한 간격(MINUTES)과 횟수(REPEAT)를 반영합니다.
     */
    private fun snoozeAlarm() {
        // Defaults are 5 minutes and 3 repeats when the extras are missing. EXTRA_SOUND is passed
        // on unchanged and may be null.
        val minutes = intent.getIntExtra("EXTRA_SNOOZE", 5) // 기본 5분
        val remainingRepeat = intent.getIntExtra("EXTRA_SNOOZE_REPEAT", 3) // 다시 울림 횟수 남음
        val sound = intent.getStringExtra("EXTRA_SOUND")

        // With 3 left, the next ring is scheduled with 2; with 99 it stays 99; with 0 nothing is
        // scheduled and only a Toast is shown.
        if (remainingRepeat > 0) {
            val nextRepeat = if (remainingRepeat == 99) {
                99 // 무제한은 계속 99 유지
            } else {
                remainingRepeat - 1 // 횟수 차감
            }
            scheduleSnooze(this, minutes, sound, nextRepeat)
        } else {
            Toast.makeText(this, "다시 울림 횟수를 모두 소모하여 알람을 종료합니다.", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Every step tolerates an earlier call: player and vibrator failures are swallowed and both
     * fields are nulled, so the double call from finish and onDestroy does no harm.
     */
    private fun stopAlarm() {
        // 포그라운드 서비스 중지
        stopService(Intent(this, AlarmForegroundService::class.java))

        // 미디어 플레이어 중지
        try {
            mediaPlayer?.apply {
                if (isPlaying) {
                    stop()
                }
                release()
            }
        } catch (e: Exception) {
            // 무시
        }
        mediaPlayer = null

        // 진동 중지
        try {
            vibrator?.cancel()
        } catch (e: Exception) {
            // 무시
        }
        vibrator = null

        // 알림 제거
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Cancels the notification with id 1 owned by this app.
        notificationManager.cancel(1)
    }

    /**
     * A new alarm intent reuses this activity. setIntent makes snoozeAlarm and handleSnooze read
     * the new extras.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        
        // UI 업데이트
        val shiftType = intent.getStringExtra("EXTRA_SHIFT") ?: "근무"
        binding.tvShiftType.text = if (shiftType == "SNOOZE") {
            "다시 울림 알람"
        } else {
            "[$shiftType] 근무 알람"
        }
        
        // 알람 재시작
        stopAlarm()
        // stopAlarm nulls mediaPlayer first, so startAlarm's already-playing check does not skip
        // the restart with the new sound.
        startAlarm()
        autoStop?.let { autoStopHandler.removeCallbacks(it); autoStopHandler.postDelayed(it, AUTO_STOP_DELAY) }
    }
    
    /**
     * View가 붙었을 때 Flags 재설정
     */
    override fun onAttachedToWindow() {
        // Applies the window flags again once the decor is attached, since onCreate set them
        // before the window existed.
        super.onAttachedToWindow()
        
        setupWindowFlags()
        
    }
    
    /**
     * Pending timeout callbacks are removed so the snooze-and-finish lambda cannot run against a
     * destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        autoStopHandler.removeCallbacksAndMessages(null)
        stopAlarm()
        
        // 리스너 제거
        unregisterKeyguardListener()
        
    }

    /**
     * KeyguardManager 및 KeyguardDismissCallback 준비
     */
    private fun registerKeyguardListener() {
        // A null manager makes isKeyguardLocked and isKeyguardSecure both return false.
        keyguardManager = getSystemService(Context.KEYGUARD_SERVICE) as? KeyguardManager
        keyguardCallback = object : KeyguardManager.KeyguardDismissCallback() {}
        
        
    }
    
    /**
     * KeyguardDismissCallback 해제
     */
    private fun unregisterKeyguardListener() {
        // Only drops the callback reference created in registerKeyguardListener.
        keyguardCallback = null
        
    }
    
    /**
     * 잠금 상태 확인 메서드
     */
    private fun isKeyguardLocked(): Boolean {
        return keyguardManager?.isKeyguardLocked ?: false
    }
    
    /**
     * 잠금 화면이 보안 설정되어 있는지 확인
     */
    private fun isKeyguardSecure(): Boolean {
        return keyguardManager?.isKeyguardSecure ?: false
    }
    
    /**
     * Nothing is torn down here, so sound and vibration continue while the activity is paused.
     */
    override fun onPause() {
        super.onPause()
        Log.d(TAG, "onPause - 알람 계속 유지")
    }
    
    /**
     * Likewise only logs; the alarm keeps playing while stopped until a dismiss, snooze, timeout
     * or onDestroy calls stopAlarm.
     */
    override fun onStop() {
        super.onStop()
        Log.d(TAG, "onStop - 알람 계속 유지")
    }
    
    /**
     * Focus returns, for example, after the user swipes in the transient system bars, so the
     * immersive mode is applied again.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            // 포커스 복귀 시 immersive mode 재적용
            setFullscreenMode()
            Log.d(TAG, "Window focus regained")
        }
    }
}
