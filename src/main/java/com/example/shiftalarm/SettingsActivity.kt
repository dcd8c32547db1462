package com.example.shiftalarm

import android.os.Bundle
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

/** Settings screen: a tab row whose tabs swap the fragment shown in the page below it. */
class SettingsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        val tabs = findViewById<ViewGroup>(R.id.tabLayout)
        for (i in 0 until tabs.childCount) tabs.getChildAt(i).setOnClickListener { selectTab(i) }
        // TARGET_TAB 1 opens the alarm tab, as the main screen's alarm line asks.
        selectTab(intent.getIntExtra("TARGET_TAB", 0))
    }

    @Suppress("DEPRECATION")
    private fun selectTab(index: Int) {
        val tabs = findViewById<ViewGroup>(R.id.tabLayout)
        for (i in 0 until tabs.childCount) {
            val tab = tabs.getChildAt(i) as TextView
            tab.setBackgroundResource(if (i == index) R.drawable.bg_pill_rect_selected else R.drawable.bg_pill_rect_unselected)
            tab.setTextColor(getColor(if (i == index) R.color.white else R.color.text_primary))
        }
        val fragment = when (index) {
            1 -> FragmentSettingsAlarm()
            2 -> FragmentSettingsAdditional()
            3 -> FragmentSettingsLab()
            else -> FragmentSettingsBasic()
        }
        fragmentManager.beginTransaction().replace(R.id.viewPager, fragment).commit()
    }
}
