package com.example.shiftalarm

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

data class ShiftOverride(val factory: String, val team: String, val date: String, val shift: String)

data class DailyMemo(val date: String, val content: String)

data class CustomAlarm(
    val id: Long = 0,
    val time: String,
    val shiftType: String,
    val isEnabled: Boolean = true,
    val soundUri: String? = null,
    val snoozeInterval: Int = 5,
    val snoozeRepeat: Int = 3,
)

data class AnnualLeave(val id: Int = 1, val totalDays: Float, val realRemainingDays: Float) {
    val remainingDays: Float get() = realRemainingDays
}

/** The app's SQLite store: day overrides, memos, custom alarms and the annual leave record. */
class AppDatabase private constructor(private val app: Context) : SQLiteOpenHelper(app, "shift_alarm.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE shift_override (factory TEXT NOT NULL, team TEXT NOT NULL, date TEXT NOT NULL, shift TEXT NOT NULL, PRIMARY KEY (factory, team, date))")
        db.execSQL("CREATE TABLE daily_memo (date TEXT PRIMARY KEY NOT NULL, content TEXT NOT NULL)")
        db.execSQL("CREATE TABLE custom_alarm (id INTEGER PRIMARY KEY AUTOINCREMENT, time TEXT NOT NULL, shift_type TEXT NOT NULL, is_enabled INTEGER NOT NULL, sound_uri TEXT, snooze_interval INTEGER NOT NULL, snooze_repeat INTEGER NOT NULL)")
        db.execSQL("CREATE TABLE annual_leave (id INTEGER PRIMARY KEY NOT NULL, total_days REAL NOT NULL, real_remaining_days REAL NOT NULL)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    fun shiftDao() = ShiftDao(writableDatabase)

    companion object {
        @Volatile
        private var instance: AppDatabase? = null

        /** One instance for the running application. */
        fun getDatabase(context: Context): AppDatabase = synchronized(this) {
            instance?.takeIf { it.app === context.applicationContext }
                ?: AppDatabase(context.applicationContext).also { instance = it }
        }
    }
}

class ShiftDao(private val db: SQLiteDatabase) {

    fun getOverride(factory: String, team: String, date: String): ShiftOverride? =
        overrides("factory = ? AND team = ? AND date = ?", factory, team, date).firstOrNull()

    fun insertOverride(override: ShiftOverride) {
        db.insertWithOnConflict("shift_override", null, ContentValues().apply {
            put("factory", override.factory); put("team", override.team)
            put("date", override.date); put("shift", override.shift)
        }, SQLiteDatabase.CONFLICT_REPLACE)
    }

    fun deleteOverride(factory: String, team: String, date: String) {
        db.delete("shift_override", "factory = ? AND team = ? AND date = ?", arrayOf(factory, team, date))
    }

    fun getAllOverrides(): List<ShiftOverride> = overrides(null)

    /** [monthPattern] is a LIKE pattern such as "2024-03%". */
    fun getOverridesForMonth(monthPattern: String, team: String, factory: String): List<ShiftOverride> =
        overrides("date LIKE ? AND team = ? AND factory = ?", monthPattern, team, factory)

    private fun overrides(where: String?, vararg args: String) =
        db.query("shift_override", null, where, args, null, null, "date").use { c ->
            c.rows { ShiftOverride(it.str("factory")!!, it.str("team")!!, it.str("date")!!, it.str("shift")!!) }
        }

    fun getMemo(date: String): DailyMemo? = memos("date = ?", date).firstOrNull()

    fun insertMemo(memo: DailyMemo) {
        db.insertWithOnConflict("daily_memo", null, ContentValues().apply {
            put("date", memo.date); put("content", memo.content)
        }, SQLiteDatabase.CONFLICT_REPLACE)
    }

    fun deleteMemo(date: String) {
        db.delete("daily_memo", "date = ?", arrayOf(date))
    }

    /** [monthPattern] is a LIKE pattern such as "2024-03%". */
    fun getMemosForMonth(monthPattern: String): List<DailyMemo> = memos("date LIKE ?", monthPattern)

    private fun memos(where: String, vararg args: String) =
        db.query("daily_memo", null, where, args, null, null, "date").use { c ->
            c.rows { DailyMemo(it.str("date")!!, it.str("content")!!) }
        }

    fun getAllCustomAlarms(): List<CustomAlarm> =
        db.query("custom_alarm", null, null, null, null, null, "id").use { c ->
            c.rows {
                CustomAlarm(
                    id = it.getLong(it.getColumnIndexOrThrow("id")),
                    time = it.str("time")!!,
                    shiftType = it.str("shift_type")!!,
                    isEnabled = it.getInt(it.getColumnIndexOrThrow("is_enabled")) != 0,
                    soundUri = it.str("sound_uri"),
                    snoozeInterval = it.getInt(it.getColumnIndexOrThrow("snooze_interval")),
                    snoozeRepeat = it.getInt(it.getColumnIndexOrThrow("snooze_repeat")),
                )
            }
        }

    /** Returns the id the database gives the new alarm. */
    fun insertCustomAlarm(alarm: CustomAlarm): Long = db.insertOrThrow("custom_alarm", null, alarm.values())

    fun updateCustomAlarm(alarm: CustomAlarm) {
        db.update("custom_alarm", alarm.values(), "id = ?", arrayOf(alarm.id.toString()))
    }

    fun deleteCustomAlarm(alarm: CustomAlarm) {
        db.delete("custom_alarm", "id = ?", arrayOf(alarm.id.toString()))
    }

    fun clearCustomAlarms() {
        db.delete("custom_alarm", null, null)
    }

    private fun CustomAlarm.values() = ContentValues().apply {
        put("time", time); put("shift_type", shiftType); put("is_enabled", if (isEnabled) 1 else 0)
        put("sound_uri", soundUri); put("snooze_interval", snoozeInterval); put("snooze_repeat", snoozeRepeat)
    }

    fun getAnnualLeave(): AnnualLeave? =
        db.query("annual_leave", null, "id = ?", arrayOf("1"), null, null, null).use { c ->
            c.rows {
                AnnualLeave(it.getInt(it.getColumnIndexOrThrow("id")),
                    it.getFloat(it.getColumnIndexOrThrow("total_days")),
                    it.getFloat(it.getColumnIndexOrThrow("real_remaining_days")))
            }.firstOrNull()
        }

    fun insertAnnualLeave(leave: AnnualLeave) {
        db.insertWithOnConflict("annual_leave", null, ContentValues().apply {
            put("id", leave.id); put("total_days", leave.totalDays); put("real_remaining_days", leave.realRemainingDays)
        }, SQLiteDatabase.CONFLICT_REPLACE)
    }

    private fun Cursor.str(column: String): String? = getString(getColumnIndexOrThrow(column))

    private fun <T> Cursor.rows(read: (Cursor) -> T): List<T> {
        val list = mutableListOf<T>()
        while (moveToNext()) list.add(read(this))
        return list
    }
}
