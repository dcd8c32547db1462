package com.example.shiftalarm

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.example.shiftalarm.databinding.FragmentSettingsLabBinding
import kotlinx.coroutines.launch

class FragmentSettingsLab : Fragment() {

    private var _binding: FragmentSettingsLabBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; touching it after the view is destroyed
     * throws, so coroutines read _binding once they resume.
     */
    private val binding get() = _binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = FragmentSettingsLabBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupNumberPicker()
        loadAnnualLeave()
        setupSaveButton()
    }

    private fun setupNumberPicker() {
        binding.npTotalDays.apply {
            minValue = 1
            // Stored totals above 25 or below 1 are clamped by the picker when assigned on load.
            maxValue = 25
            wrapSelectorWheel = false
        }
    }

    private fun loadAnnualLeave() {
        lifecycleScope.launch {
            val repository = ShiftRepository(requireContext())
            val leave = repository.getAnnualLeave()
            // The view may be gone by the time the load returns, as after leaving the screen.
            val binding = _binding ?: return@launch
            if (leave != null) {
                // The stored total is a Float; toInt drops any fraction, so 15.5 shows as 15.
                binding.npTotalDays.value = leave.totalDays.toInt()
                binding.tvRemainingDays.text = String.format("%.1f", leave.remainingDays)
            } else {
                // Default values if not initialized yet
                binding.npTotalDays.value = 15
                binding.tvRemainingDays.text = "15.0"
            }
        }
    }

    private fun setupSaveButton() {
        binding.btnSaveAnnualLeave.setOnClickListener {
            // Read on the main thread before launching, so the value saved is the one shown at the
            // click.
            val totalDays = binding.npTotalDays.value.toFloat()
            lifecycleScope.launch {
                val repository = ShiftRepository(requireContext())
                // Saving comes before reading back, so the label shows the recalculated remaining
                // days.
                repository.recalculateAndSaveAnnualLeave(totalDays)
                
                // UI 업데이트
                val updatedLeave = repository.getAnnualLeave()
                // When no record comes back after the save, or the view is gone by then, the label
                // keeps its old text and no toast is shown; the save itself is done.
                val binding = _binding ?: return@launch
                if (updatedLeave != null) {
                    binding.tvRemainingDays.text = String.format("%.1f", updatedLeave.remainingDays)
                    showCustomToast(requireContext(), "연차가 저장되었습니다. (남은 연차: ${String.format("%.1f", updatedLeave.remainingDays)}일)")
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the binding so the destroyed view hierarchy is not kept alive by the fragment.
        _binding = null
    }
}
