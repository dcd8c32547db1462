package com.example.shiftalarm

import android.os.Bundle
import android.view.ViewGroup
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
            tabs.getChildAt(i).setBackgroundResource(if (i == index) R.drawable.bg_pill_rect_selected else R.drawable.bg_pill_rect_unselected)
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
