package online.renlenex.app.core.session

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/**
 * App-wide one-shot signals. [expired] fires when the session is reported expired;
 * [subscriptionPaused] fires when the subscription is reported paused.
 */
class SessionEvents {
    /**
     * Each flow has one buffered slot. A signal sent with no collector, or while one is still
     * pending, is lost.
     */
    private val _expired = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val expired: SharedFlow<Unit> = _expired
    fun notifySessionExpired() { _expired.tryEmit(Unit) }

    private val _subscriptionPaused = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val subscriptionPaused: SharedFlow<Unit> = _subscriptionPaused
    fun notifySubscriptionPaused() { _subscriptionPaused.tryEmit(Unit) }
}
