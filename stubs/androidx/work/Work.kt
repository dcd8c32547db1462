// Stand-in for androidx.work: CoroutineWorker, PeriodicWorkRequestBuilder and WorkManager. A unique
// periodic work is kept in preferences and run through AlarmManager and WorkReceiver, which
// creates the worker, runs doWork off the main thread and sets the next run.
package androidx.work

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking

/**
 * Runs unique periodic workers by saving each worker class and interval in preferences and setting
 * one AlarmManager alarm per name, whose receiver builds the worker, blocks on doWork on a new
 * thread and sets the next alarm. Unlike WorkManager, this stub keeps intervals below fifteen
 * minutes, offers only a success result and ignores what doWork returns.
 */
class WorkerParameters internal constructor(val workName: String)

abstract class CoroutineWorker(val applicationContext: Context, val params: WorkerParameters) {
    abstract suspend fun doWork(): Result

    sealed class Result {
        class Success : Result()

        companion object {
            fun success(): Result = Success()
        }
    }
}

enum class ExistingPeriodicWorkPolicy { KEEP, UPDATE }

class PeriodicWorkRequest(val workerClass: Class<out CoroutineWorker>, val intervalMillis: Long, val initialDelayMillis: Long) {
    class Builder(private val workerClass: Class<out CoroutineWorker>, private val intervalMillis: Long) {
        private var initialDelayMillis = 0L

        fun setInitialDelay(duration: Long, timeUnit: TimeUnit): Builder {
            initialDelayMillis = timeUnit.toMillis(duration)
            return this
        }

        fun build() = PeriodicWorkRequest(workerClass, intervalMillis, initialDelayMillis)
    }
}

inline fun <reified W : CoroutineWorker> PeriodicWorkRequestBuilder(repeatInterval: Long, repeatIntervalTimeUnit: TimeUnit) =
    PeriodicWorkRequest.Builder(W::class.java, repeatIntervalTimeUnit.toMillis(repeatInterval))

class WorkManager private constructor(private val context: Context) {
    private val prefs = context.getSharedPreferences("androidx.work.stand-in", Context.MODE_PRIVATE)

    fun enqueueUniquePeriodicWork(uniqueWorkName: String, policy: ExistingPeriodicWorkPolicy, request: PeriodicWorkRequest) {
        if (policy == ExistingPeriodicWorkPolicy.KEEP && prefs.contains(uniqueWorkName)) return
        prefs.edit().putString(uniqueWorkName, "${request.workerClass.name}|${request.intervalMillis}").apply()
        schedule(uniqueWorkName, System.currentTimeMillis() + request.initialDelayMillis)
    }

    internal fun schedule(name: String, atMillis: Long) {
        val intent = Intent(context, WorkReceiver::class.java).putExtra(WorkReceiver.EXTRA_NAME, name)
        val pending = PendingIntent.getBroadcast(context, name.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        context.getSystemService(AlarmManager::class.java).set(AlarmManager.RTC_WAKEUP, atMillis, pending)
    }

    internal fun run(name: String) {
        val (className, interval) = prefs.getString(name, null)?.split("|") ?: return
        val worker = Class.forName(className).getConstructor(Context::class.java, WorkerParameters::class.java)
            .newInstance(context, WorkerParameters(name)) as CoroutineWorker
        runBlocking { worker.doWork() }
        schedule(name, System.currentTimeMillis() + interval.toLong())
    }

    companion object {
        fun getInstance(context: Context) = WorkManager(context.applicationContext)
    }
}

class WorkReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val name = intent.getStringExtra(EXTRA_NAME) ?: return
        val pending = goAsync()
        Thread {
            try {
                WorkManager.getInstance(context).run(name)
            } finally {
                pending.finish()
            }
        }.start()
    }

    companion object {
        const val EXTRA_NAME = "androidx.work.NAME"
    }
}
