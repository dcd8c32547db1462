/*
 * Tests the app's update check against an update server that runs in its own JVM and serves a
 * temporary folder over HTTPS. Each test writes version.json, plus an APK of known bytes, into
 * that folder, points the app at it through the shiftalarm.versionUrl system property and calls
 * AppUpdateManager.checkUpdate on a bare Activity. Results are read from the dialogs, toasts and
 * started intents that Robolectric records. The field initialisers start the server and read its
 * address, init then writes the APK and swaps the property, and stop undoes both after each test.
 */
package com.example.shiftalarm

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import java.io.File
import java.nio.file.Files
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class UpdateTest {
    private val folder = Files.createTempDirectory("update").toFile()
    /** The stand-in update server, in a process of its own as a real server would be. */
    private val server = ProcessBuilder(File(System.getProperty("java.home"), "bin/java").path,
        "-cp", System.getProperty("shiftalarm.classes"), "updateserver.UpdateServer",
        folder.path, System.getProperty("shiftalarm.updateKeystore"), "changeit").redirectErrorStream(true).start()
    /**
     * Blocks until the server prints its first line and takes everything after " at " as the
     * version URL; if the line has no " at ", substringAfter returns the whole line.
     */
    private val versionUrl = server.inputStream.bufferedReader().readLine().substringAfter(" at ")
    /**
     * For a URL ending in /version.json, url("shift-alarm.apk") ends in /shift-alarm.apk, a file
     * in the same folder.
     */
    private fun url(name: String) = versionUrl.replace("version.json", name)
    /**
     * Byte i is the low 8 bits of i*31, e.g. i = 9 gives 279, stored as 23, so a truncated or
     * reordered download fails the array comparison.
     */
    private val apk = ByteArray(50_000) { (it * 31).toByte() }
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * Must stay above the init block: initialisers run in source order, so below it this would
     * save the test URL instead of the original one.
     */
    private val defaultUrl = System.getProperty("shiftalarm.versionUrl")

    init {
        File(folder, "shift-alarm.apk").writeBytes(apk)
        System.setProperty("shiftalarm.versionUrl", versionUrl)
    }

    @After
    fun stop() {
        server.destroy()
        System.setProperty("shiftalarm.versionUrl", defaultUrl)
        folder.deleteRecursively()
    }

    /**
     * publish(2) writes versionCode 2 and versionName 1.2.0, which is the name the update dialog
     * title shows.
     */
    private fun publish(versionCode: Int, apkUrl: String = url("shift-alarm.apk")) = File(folder, "version.json")
        .writeText("""{"versionCode":$versionCode,"versionName":"1.$versionCode.0","apkUrl":"$apkUrl","changelog":"교대표 수정"}""")

    private fun waitForToast(text: String) = settle { ShadowToast.getTextOfLatestToast() == text }

    @Test
    fun aNewerVersionDownloadsAndOpensTheInstaller() {
        publish(2)
        AppUpdateManager.checkUpdate(activity, silent = true)
        settle { ShadowDialog.getLatestDialog() is AlertDialog }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("새로운 업데이트 발견 (v1.2.0)", shadowOf(dialog).title.toString())
        assertEquals("업데이트 내용:\n교대표 수정\n\n지금 다운로드하시겠습니까?", shadowOf(dialog).message.toString())
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        var install: Intent? = null
        // The started intent is captured inside the polling condition because nextStartedActivity
        // hands each recorded intent out only once.
        settle { shadowOf(activity).nextStartedActivity?.also { install = it } != null }
        assertEquals(Intent.ACTION_VIEW, install!!.action)
        assertEquals("application/vnd.android.package-archive", install!!.type)
        // The URI is the provider authority, then the root name cache, then update.apk, so the app
        // saves the download directly in its cache folder.
        assertEquals("content://com.example.shiftalarm.provider/cache/update.apk", install!!.data.toString())
        assertTrue(install!!.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        // Reading the file back through the content resolver shows that the installer would get
        // exactly the bytes the server sent.
        val served = activity.contentResolver.openInputStream(install!!.data!!)!!.use { it.readBytes() }
        assertArrayEquals(apk, served)
    }

    @Test
    fun theSameVersionIsReportedOnlyWhenAsked() {
        publish(1)
        AppUpdateManager.checkUpdate(activity, silent = true)
        settle()
        // The sleep and the second settle give the silent request time to finish, so a late toast
        // would still fail the assertion below.
        Thread.sleep(500)
        settle()
        assertNull(ShadowToast.getTextOfLatestToast())
        AppUpdateManager.checkUpdate(activity)
        waitForToast("현재 최신 버전을 사용 중입니다. (1.0.0)")
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun brokenVersionFileAndMissingFileShowTheirToasts() {
        File(folder, "version.json").writeText("{\"versionCode\":")
        AppUpdateManager.checkUpdate(activity)
        waitForToast("업데이트 확인 중 오류 발생")
        // With the file gone the app reports a connection failure instead of the parse error
        // above.
        File(folder, "version.json").delete()
        AppUpdateManager.checkUpdate(activity)
        waitForToast("서버 연결 실패")
    }

    @Test
    fun anHttpDownloadIsRefused() {
        // Only the APK link is changed to http; the download must be refused with a toast, and no
        // installer is started.
        publish(3, apkUrl = url("shift-alarm.apk").replace("https:", "http:"))
        AppUpdateManager.checkUpdate(activity)
        settle { ShadowDialog.getLatestDialog() is AlertDialog }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitForToast("다운로드 실패: 지원하지 않는 다운로드 주소입니다.")
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
