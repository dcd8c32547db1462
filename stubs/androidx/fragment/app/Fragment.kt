// Stand-in for androidx.fragment.app.Fragment: the framework android.app.Fragment, which the
// framework FragmentManager hosts, plus requireContext and a lifecycleScope cancelled on destroy.
package androidx.fragment.app

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.newLifecycleScope
import kotlinx.coroutines.cancel

@Suppress("DEPRECATION")
open class Fragment : android.app.Fragment(), LifecycleOwner {
    override val ownerScope = newLifecycleScope()

    fun requireContext(): Context = context ?: throw IllegalStateException("Fragment $this not attached to a context.")

    override fun onDestroy() {
        ownerScope.cancel()
        super.onDestroy()
    }
}
