package com.example.shiftalarm

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

/** The daily check MainActivity enqueues: reschedules the coming days' alarms. */
class AlarmWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {
    override suspend fun doWork(): Result {
        AlarmScheduler.syncAlarms(applicationContext)
        return Result.success()
    }
}
