/*
 * Checks a remote JSON manifest for a newer build and, if the user agrees, downloads the APK and
 * hands it to the system installer. checkUpdate runs the request on a background thread, compares
 * the manifest's versionCode with the installed one, and posts results to the UI thread through
 * runOnUiThread. A higher code opens showUpdateDialog. Its positive button starts
 * downloadAndInstallApk, which writes the file into the cache directory and then calls installApk
 * on the UI thread. The silent flag hides only the "up to date" and failure toasts; the update
 * dialog appears either way.
 */
package com.example.shiftalarm

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.widget.Toast
import androidx.core.content.FileProvider
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject

object AppUpdateManager {

    // The system property shiftalarm.versionUrl points the check at another server.
    private val VERSION_URL get() = System.getProperty("shiftalarm.versionUrl") ?: "https://git.example/owner/ShiftRing/raw/branch/main/version.json"

    fun checkUpdate(activity: Activity, silent: Boolean = false) {
        val context = activity.applicationContext
        // Appending the current milliseconds makes each request URL different, so no intermediate
        // cache can answer with an older manifest.
        val versionUrlWithCacheBuster = "$VERSION_URL?t=${System.currentTimeMillis()}"

        Thread {
            try {
                val url = URL(versionUrlWithCacheBuster)
                val connection = url.openConnection() as HttpURLConnection
                // Five-second connect and read timeouts bound how long the background thread can
                // hang; a timeout throws into the catch below.
                connection.connectTimeout = 5000
                connection.readTimeout = 5000
                connection.requestMethod = "GET"
                connection.useCaches = false // 캐시 사용 안 함

                if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                    val response = connection.inputStream.bufferedReader().use { it.readText() }
                    val json = JSONObject(response)

                    // getInt and getString throw a JSONException when a key is missing, which ends
                    // in the catch; only changelog is optional and falls back to default text.
                    val latestVersionCode = json.getInt("versionCode")
                    val latestVersionName = json.getString("versionName")
                    val apkUrl = json.getString("apkUrl")
                    val changelog = json.optString("changelog", "버그 수정 및 성능 향상")

                    val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
                    // On API 28 and later the long code is used, and toInt keeps only its lower 32
                    // bits, so any versionCodeMajor part is dropped before the comparison.
                    val currentVersionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        packageInfo.longVersionCode.toInt()
                    } else {
                        @Suppress("DEPRECATION")
                        packageInfo.versionCode
                    }
                    val currentVersionName = packageInfo.versionName ?: "0.0.0"

                    // Strictly greater: an equal or lower manifest code counts as current, and
                    // versionName is used only for display.
                    if (latestVersionCode > currentVersionCode) {
                        // Dialogs and toasts must be created on the main thread, so every UI
                        // result from this worker thread goes through runOnUiThread.
                        activity.runOnUiThread {
                            showUpdateDialog(activity, latestVersionName, changelog, apkUrl)
                        }
                    } else if (!silent) {
                        activity.runOnUiThread {
                            Toast.makeText(context, "현재 최신 버전을 사용 중입니다. ($currentVersionName)", Toast.LENGTH_SHORT).show()
                        }
                    }
                } else {
                    if (!silent) {
                        activity.runOnUiThread {
                            Toast.makeText(context, "서버 연결 실패", Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                if (!silent) {
                    activity.runOnUiThread {
                        Toast.makeText(context, "업데이트 확인 중 오류 발생", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }.start()
    }

    private fun showUpdateDialog(activity: Activity, version: String, changelog: String, apkUrl: String) {
        MaterialAlertDialogBuilder(activity)
            .setTitle("새로운 업데이트 발견 (v$version)")
            .setMessage("업데이트 내용:\n$changelog\n\n지금 다운로드하시겠습니까?")
            .setPositiveButton("다운로드") { _, _ ->
                downloadAndInstallApk(activity, apkUrl, version)
            }
            .setNegativeButton("나중에", null)
            .show()
    }

    private fun downloadAndInstallApk(activity: Activity, apkUrl: String, version: String) {
        // The dialog is not cancelable, so the user cannot dismiss it while the worker thread
        // writes the file; max 100 matches the percentage computed below.
        val progressDialog = ProgressDialog(activity).apply {
            setTitle("업데이트 다운로드 중")
            setMessage("v$version 다운로드 중...")
            setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
            setCancelable(false)
            max = 100
            show()
        }

        Thread {
            try {
                val url = URL(apkUrl)
                // Only https addresses are downloaded; any other scheme throws an IOException
                // whose message reaches the failure toast.
                if (!url.protocol.equals("https", ignoreCase = true)) {
                    throw IOException("지원하지 않는 다운로드 주소입니다.")
                }
                val connection = url.openConnection() as HttpURLConnection
                connection.connectTimeout = 15000
                connection.readTimeout = 15000
                connection.requestMethod = "GET"
                connection.connect()

                // contentLength is -1 when the server sends no length; the download still runs,
                // but the bar stays at zero.
                val fileLength = connection.contentLength
                val input = BufferedInputStream(connection.inputStream)
                // The fixed file name means each download overwrites the previous update file in
                // the cache directory.
                val apkFile = File(activity.cacheDir, "update.apk")
                val output = FileOutputStream(apkFile)

                // The finally closes both streams and the connection also when the download fails
                // midway.
                try {
                    val data = ByteArray(8192)
                    var total: Long = 0
                    var count: Int
                    while (input.read(data).also { count = it } != -1) {
                        total += count
                        output.write(data, 0, count)
                        if (fileLength > 0) {
                            // total is a Long, so total * 100 cannot overflow Int. For example,
                            // 4,096,000 of 8,192,000 bytes gives 50.
                            val progress = (total * 100 / fileLength).toInt()
                            // One UI update is posted per chunk of up to 8 KB read.
                            activity.runOnUiThread {
                                progressDialog.progress = progress
                            }
                        }
                    }

                    output.flush()
                } finally {
                    output.close()
                    input.close()
                    connection.disconnect()
                }

                // Runs only after the finally block has closed the streams, so the installer sees
                // a complete file.
                activity.runOnUiThread {
                    progressDialog.dismiss()
                    installApk(activity, apkFile)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                activity.runOnUiThread {
                    progressDialog.dismiss()
                    Toast.makeText(activity, "다운로드 실패: ${e.message}", Toast.LENGTH_LONG).show()
                }
            }
        }.start()
    }

    private fun installApk(activity: Activity, apkFile: File) {
        try {
            // The authority must match a FileProvider declared in the manifest whose paths cover
            // cacheDir; otherwise getUriForFile throws and the catch shows the install-failure
            // toast.
            val apkUri: Uri = FileProvider.getUriForFile(
                activity,
                "${activity.packageName}.provider",
                apkFile
            )
            val intent = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(apkUri, "application/vnd.android.package-archive")
                // The read grant lets the installer open the content URI.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION
            }
            activity.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(activity, "설치 실패: ${e.message}", Toast.LENGTH_LONG).show()
        }
    }
}
