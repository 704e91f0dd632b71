package online.renlenex.app.core.session

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/**
 * In-process signal that backing data changed and visible screens should re-fetch. Callers
 * [request] a refresh; [RefreshOnRequest] listens and re-loads its screen. Events are dropped if
 * nobody is listening.
 */
class RefreshBus {
    /**
     * One spare slot lets tryEmit queue a refresh without suspending. Emits made while the slot is
     * full are dropped.
     */
    private val _events = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val events: SharedFlow<Unit> = _events
    fun request() { _events.tryEmit(Unit) }
}
