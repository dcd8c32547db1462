package com.example.shiftalarm

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.Switch
import androidx.fragment.app.Fragment

/** Saves the user's team, factory and tide display, which the main screen reads. */
class FragmentSettingsBasic : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_settings_basic, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val prefs = requireContext().getSharedPreferences("ShiftAlarmPrefs", Context.MODE_PRIVATE)
        bindChoice(view.findViewById(R.id.teamSpinner), R.array.team_array, prefs, "selected_team", "A")
        bindChoice(view.findViewById(R.id.factorySpinner), R.array.factory_array, prefs, "selected_factory", "Jeonju")
        view.findViewById<Switch>(R.id.switchTide).apply {
            isChecked = prefs.getBoolean("show_tide", false)
            setOnCheckedChangeListener { _, on -> prefs.edit().putBoolean("show_tide", on).apply() }
        }
    }

    private fun bindChoice(spinner: Spinner, arrayRes: Int, prefs: SharedPreferences, key: String, default: String) {
        val values = resources.getStringArray(arrayRes)
        spinner.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_dropdown_item, values)
        spinner.setSelection(values.indexOf(prefs.getString(key, default)).coerceAtLeast(0))
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                prefs.edit().putString(key, values[position]).apply()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }
}
