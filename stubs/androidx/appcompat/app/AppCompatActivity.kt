// Stand-in for androidx.appcompat.app.AppCompatActivity: a framework Activity whose lifecycleScope
// is cancelled on destroy.
package androidx.appcompat.app

import android.app.Activity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.newLifecycleScope
import kotlinx.coroutines.cancel

open class AppCompatActivity : Activity(), LifecycleOwner {
    override val ownerScope = newLifecycleScope()

    override fun onDestroy() {
        ownerScope.cancel()
        super.onDestroy()
    }
}
