// Stand-in for androidx.activity.enableEdgeToEdge: lets the window draw behind transparent system bars.
package androidx.activity

import android.app.Activity
import android.graphics.Color

@Suppress("DEPRECATION")
fun Activity.enableEdgeToEdge() {
    window.setDecorFitsSystemWindows(false)
    window.statusBarColor = Color.TRANSPARENT
    window.navigationBarColor = Color.TRANSPARENT
}
