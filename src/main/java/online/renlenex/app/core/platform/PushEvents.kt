package online.renlenex.app.core.platform

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * The user tapped a chat message notification. The payload is delivered here through [deliverTap],
 * and the UI watches [tapped] to open that chat. Delivering the same payload twice simply shows the
 * chat once.
 *
 * A [MutableStateFlow] holds exactly one pending value, so a tap is never lost between the payload
 * landing and the screen consuming it.
 */
object PushEvents {
    /**
     * Null means no chat tap is pending.
     */
    private val _tapped = MutableStateFlow<Long?>(null)
    val tapped: StateFlow<Long?> = _tapped.asStateFlow()

    /**
     * Fired when a message notification arrives while the app is already open, so screens can
     * refresh what they show.
     *
     * It replays nothing to a collector that arrives late.
     */
    private val _arrived = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    /**
     * The single buffer slot lets tryEmit succeed while a collector is busy. Further pulses during
     * that time are dropped, so a burst queues at most one refresh. With no collector, a pulse is
     * simply lost.
     */
    val arrived: SharedFlow<Unit> = _arrived

    /** A tapped homework notification, holding the student it is for until consumed. */
    private val _homeworkTapped = MutableStateFlow<Long?>(null)
    val homeworkTapped: StateFlow<Long?> = _homeworkTapped.asStateFlow()

    /** Like a chat tap: record `studentId` and let the app open that child's homework. */
    fun deliverHomeworkTap(studentId: Long) { _homeworkTapped.value = studentId }

    fun consumeHomeworkTap(studentId: Long) {
        // Clears only if the pending tap is still this student, so a newer homework tap is kept.
        _homeworkTapped.compareAndSet(studentId, null)
    }

    /** Deliver a notification tap for [messageId]. Safe to call repeatedly with the same id. */
    fun deliverTap(messageId: Long) { _tapped.value = messageId }

    /** Forget a tap once its chat has opened, so remounting the screen does not reopen it. */
    fun consumeTap(messageId: Long) {
        // Only clear our own id: clearing unconditionally could wipe a fresh tap that arrived
        // between `deliverTap` and the UI consuming the previous one.
        _tapped.compareAndSet(messageId, null)
    }

    /** A message notification arrived while the app was open. */
    fun notifyArrived() { _arrived.tryEmit(Unit) }
}
