// Stand-in for androidx.lifecycle (LifecycleOwner and lifecycleScope): the owner keeps one
// main-thread CoroutineScope and cancels it when it is destroyed.
package androidx.lifecycle

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

interface LifecycleOwner {
    val ownerScope: CoroutineScope
}

val LifecycleOwner.lifecycleScope: CoroutineScope get() = ownerScope

fun newLifecycleScope(): CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
