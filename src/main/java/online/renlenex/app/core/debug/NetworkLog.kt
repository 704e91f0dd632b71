package online.renlenex.app.core.debug

import androidx.compose.runtime.internal.StabilityInferred
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * The in-memory buffer behind the network inspector.
 *
 * Capped at [CAPACITY] entries, newest first, oldest dropped first. Only
 * debug builds can open the inspector; see [DebugBuild].
 */
object NetworkLog {

    const val CAPACITY = 100

    const val MAX_BODY_CHARS = 64 * 1024

    private val _calls = MutableStateFlow<List<NetworkCall>>(emptyList())
    public val calls: StateFlow<List<NetworkCall>> = _calls.asStateFlow()

    private val _visible = MutableStateFlow(false)
    val visible: StateFlow<Boolean> = _visible.asStateFlow()

    /**
     * Starts at 0, so the first id handed out is 1.
     */
    private val ids = MutableStateFlow(0L)

    fun nextId(): Long = ids.updateAndGetCompat { it + 1 }

    /**
     * Record a call. [NetworkCall.id] must be unique: the response comes back
     * via [update], and colliding ids would graft one request's response onto
     * another request's entry.
     */
    fun record(call: NetworkCall) {
        // Newest at index 0; with 100 entries, recording one more drops the last.
        _calls.update { (listOf(call) + it).take(CAPACITY) }
    }

    /** Merge the outcome onto the call recorded under [id]. No-op if it has been evicted. */
    fun update(id: Long, change: (NetworkCall) -> NetworkCall) {
        // update may rerun this lambda under contention, so change must have no side effects.
        _calls.update { list -> list.map { if (it.id == id) change(it) else it } }
    }

    fun clear() = _calls.update { emptyList() }

    fun open() {
        // Ignored outside debug builds; close always works.
        if (DebugBuild.isDebug) _visible.value = true
    }

    fun close() {
        _visible.value = false
    }

    /** Applies [f] atomically and returns the new value. */
    private inline fun MutableStateFlow<Long>.updateAndGetCompat(f: (Long) -> Long): Long {
        while (true) {
            // If another thread changed the value since this read, the compareAndSet fails and f
            // runs again.
            val prev = value
            val next = f(prev)
            if (compareAndSet(prev, next)) return next
        }
    }
}
