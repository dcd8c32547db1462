package com.example.shiftalarm

import android.content.Context
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast

/** A short toast drawn from layout custom_toast. */
fun showCustomToast(context: Context, message: String) {
    val view = LayoutInflater.from(context).inflate(R.layout.custom_toast, null)
    view.findViewById<TextView>(R.id.toastText).text = message
    @Suppress("DEPRECATION")
    Toast(context).apply {
        duration = Toast.LENGTH_SHORT
        this.view = view
    }.show()
}
