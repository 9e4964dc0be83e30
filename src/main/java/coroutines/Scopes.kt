package coroutines

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.job

/** A scope of its own inside this one: cancelled with it, and cancellable alone. */
fun CoroutineScope.createChildScope(): CoroutineScope = CoroutineScope(coroutineContext + Job(coroutineContext.job))
