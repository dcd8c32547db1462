package com.example.shiftalarm

import java.io.File

object RootUtil {
    /** Where an su binary usually lies on a rooted device. */
    internal var suPaths = listOf(
        "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su",
        "/data/local/xbin/su", "/data/local/bin/su", "/data/local/su", "/su/bin/su",
    )

    fun isDeviceRooted(): Boolean = suPaths.any { File(it).exists() }
}
