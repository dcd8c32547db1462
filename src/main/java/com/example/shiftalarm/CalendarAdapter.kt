/*
 * Fills a calendar grid of DayShift entries in a RecyclerView, one cell per entry, with null-date
 * entries kept as invisible padding. onBindViewHolder sizes each cell from the screen width. It
 * then layers the date color, optional tide text from SharedPreferences, the shift badge or
 * holiday name, the lunar date, the memo and the today background, in that order. Later steps
 * overwrite shiftChar values set by earlier ones. Holiday, tide and lunar lookups come from
 * HolidayManager. A tap reaches the listener only when the cell has both a date and a shift.
 */
package com.example.shiftalarm

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import java.time.DayOfWeek
import java.time.LocalDate

/**
 * days and showHolidays are public vars; callers that change them must notify the adapter
 * themselves.
 */
class CalendarAdapter(
    var days: List<DayShift>,
    private val listener: OnDayClickListener,
    var showHolidays: Boolean = true,
    private val rowCount: Int = 6
) : RecyclerView.Adapter<CalendarAdapter.ViewHolder>() {

    interface OnDayClickListener {
        fun onDayClick(date: LocalDate, currentShift: String)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_day, parent, false)
        return ViewHolder(view)
    }

    private fun dpToPx(context: Context, dp: Float): Int {
        // The result is truncated toward zero; for example, 1.5 dp at density 2.0 gives 3 px.
        return (dp * context.resources.displayMetrics.density).toInt()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val day = days[position]
        val context = holder.itemView.context

        val displayMetrics = context.resources.displayMetrics
        // Cell width is the screen width divided by 7, not the RecyclerView's width. With 5 rows,
        // cells are 1.2 times taller: a 1080 px screen gives width 154 and height 184.
        val width = displayMetrics.widthPixels / 7
        val targetHeight = if (rowCount == 5) (width * 1.2).toInt() else width

        val layoutParams = holder.itemView.layoutParams
        // The height is set before the null-date check, so padding cells keep the same row height
        // as real days.
        layoutParams.height = targetHeight
        holder.itemView.layoutParams = layoutParams

        if (day.date == null) {
            // INVISIBLE keeps the cell's space in the grid. The early return leaves the other
            // child views as the recycled holder last had them, but hidden.
            holder.itemView.visibility = View.INVISIBLE
            return
        }
        holder.itemView.visibility = View.VISIBLE

        holder.dayNumber.text = day.date.dayOfMonth.toString()
        
        val isSunday = day.date.dayOfWeek == DayOfWeek.SUNDAY
        val isSaturday = day.date.dayOfWeek == DayOfWeek.SATURDAY
        val holidayName = HolidayManager.getHolidayName(day.date)
        val isToday = day.date == LocalDate.now()

        // 1. Date Number Color
        if (holidayName != null || isSunday) {
            holder.dayNumber.setTextColor(Color.parseColor("#FF5252"))
        } else if (isSaturday) {
            holder.dayNumber.setTextColor(Color.parseColor("#448AFF"))
        } else {
            holder.dayNumber.setTextColor(ContextCompat.getColor(context, R.color.text_primary))
        }

        // 1.1 Bind Tide
        val prefs = context.getSharedPreferences("ShiftAlarmPrefs", Context.MODE_PRIVATE)
        val showTide = prefs.getBoolean("show_tide", false)
        val selectedLoc = prefs.getString("selected_tide_location", "군산") ?: "군산"
        
        if (showTide) {
            val tideStr = HolidayManager.getTide(day.date, selectedLoc)
            if (tideStr.isNotEmpty()) {
                holder.tvTide.visibility = View.VISIBLE
                holder.tvTide.text = tideStr
            } else {
                holder.tvTide.visibility = View.GONE
            }
        } else {
            holder.tvTide.visibility = View.GONE
        }

        // 2. Main Display (Shift or Holiday)
        holder.shiftChar.background = null
        holder.shiftChar.text = ""
        holder.holidayNameSmall.visibility = View.GONE
        
        holder.shiftChar.textSize = 15f

        if (showHolidays && holidayName != null) {
            holder.shiftChar.text = holidayName
            holder.shiftChar.setTextColor(Color.parseColor("#FF5252"))
            holder.shiftChar.textSize = 11f
            holder.shiftChar.background = null
        } else if (day.shift != null && day.shift != "비번") {
            // The two half-day values skip the colored badge and get a single character on a
            // half-red background.
            val isWholeDay = day.shift == "반월" || day.shift == "반년"
            if (!isWholeDay) {
                // Values not listed fall back to their first character; two of the listed values
                // map to two-character labels.
                val shiftChar = when(day.shift) {
                    "야간" -> "야"; "석간" -> "석"; "주간" -> "주"; "연차" -> "연"; "월차" -> "월"
                    "휴무" -> "휴"; "교육" -> "교"; "휴가" -> "휴"; "야간 맞교대" -> "야맞"; "주간 맞교대" -> "주맞"
                    else -> day.shift.take(1)
                }
                holder.shiftChar.text = shiftChar
                holder.shiftChar.textSize = 17f
                holder.shiftChar.setTypeface(null, android.graphics.Typeface.BOLD)
                
                val colorId = when(day.shift) {
                    "야간" -> R.color.shift_ya
                    "주간" -> R.color.shift_lemon
                    "주간 맞교대" -> R.color.shift_jumat
                    "야간 맞교대" -> R.color.shift_yamat
                    "석간" -> R.color.shift_seok
                    "휴무", "휴가", "월차", "연차" -> R.color.shift_red
                    "교육" -> R.color.primary
                    else -> R.color.text_secondary
                }
                val shiftColor = ContextCompat.getColor(context, colorId)

                // Today's cell gets a filled badge in the shift color; other days get a 1.5 dp
                // outline in that color with text in the same color.
                if (isToday) {
                    val vivid = ContextCompat.getDrawable(context, R.drawable.bg_shift_solid_v4) as? GradientDrawable
                    vivid?.setColor(shiftColor)
                    holder.shiftChar.background = vivid
                    holder.shiftChar.backgroundTintList = null
                    // 주간과 석간 배경일 때만 검은색, 나머지는 흰색
                    if (day.shift == "주간" || day.shift == "석간") {
                        holder.shiftChar.setTextColor(ContextCompat.getColor(context, R.color.black))
                    } else {
                        holder.shiftChar.setTextColor(Color.WHITE)
                    }
                } else {
                    val softStroke = ContextCompat.getDrawable(context, R.drawable.bg_shift_stroke_v4) as? GradientDrawable
                    softStroke?.setStroke(dpToPx(context, 1.5f), shiftColor)
                    softStroke?.setColor(Color.TRANSPARENT)
                    holder.shiftChar.background = softStroke
                    holder.shiftChar.backgroundTintList = null
                    holder.shiftChar.setTextColor(shiftColor)
                }
            } else {
                holder.shiftChar.text = if (day.shift == "반월") "월" else "년"
                holder.shiftChar.setTextColor(ContextCompat.getColor(context, R.color.black))
                holder.shiftChar.textSize = 15f
                holder.shiftChar.background = ContextCompat.getDrawable(context, R.drawable.bg_shift_half_red)
            }
        }

        // 3. Small Holiday Name (Secondary)
        if (!showHolidays && holidayName != null) {
            holder.holidayNameSmall.visibility = View.VISIBLE
            holder.holidayNameSmall.text = holidayName
        } else {
            holder.holidayNameSmall.visibility = View.GONE
        }

        // Lunar date in place of the shift when holidays are shown
        if (showHolidays && holidayName == null) {
            holder.shiftChar.text = HolidayManager.getLunarDateString(day.date)
            holder.shiftChar.textSize = 11f
            holder.shiftChar.setTextColor(ContextCompat.getColor(context, R.color.text_tertiary))
            holder.shiftChar.background = null
        }

        // 4. Memo Indicator & Content
        holder.memoIndicator.visibility = View.GONE
        if (day.hasMemo && !day.memoContent.isNullOrEmpty()) {
            holder.memoContent.visibility = View.VISIBLE
            holder.memoContent.text = day.memoContent
        } else {
            holder.memoContent.visibility = View.GONE
        }

        // 5. Today Highlight
        if (isToday) {
            holder.root.setBackgroundResource(R.drawable.bg_grid_cell_today_v4)
        } else {
            holder.root.setBackgroundResource(R.drawable.bg_grid_cell_v4)
        }

        // The listener is set again on every bind and captures this position's day, so a recycled
        // view never reports an earlier date.
        holder.itemView.setOnClickListener {
            if (day.date != null && day.shift != null) {
                listener.onDayClick(day.date, day.shift)
            }
        }
    }

    override fun getItemCount(): Int = days.size

    /**
     * The !! operators make creation fail at once if item_day lacks any of these ids.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val root = view.findViewById<View>(R.id.dayRoot)!!
        val dayNumber = view.findViewById<TextView>(R.id.dayNumber)!!
        val shiftChar = view.findViewById<TextView>(R.id.shiftChar)!!
        val holidayNameSmall = view.findViewById<TextView>(R.id.holidayNameSmall)!!
        val memoIndicator = view.findViewById<ImageView>(R.id.memoIndicator)!!
        val tvTide = view.findViewById<TextView>(R.id.tvTide)!!
        val memoContent = view.findViewById<TextView>(R.id.memoContent)!!
    }
}
