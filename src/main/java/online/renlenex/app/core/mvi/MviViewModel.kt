package online.renlenex.app.core.mvi

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * The ViewModel half of the loop. Subclasses implement [onIntent] and mutate [state] through
 * [setState]; one-shot events travel out on [effects].
 */
abstract class MviViewModel<S : UiState, I : UiIntent, E : UiEffect>(initialState: S) : ViewModel() {
    private val _state = MutableStateFlow(initialState)

    /** The current screen state; screens render from this. */
    val state: StateFlow<S> = _state.asStateFlow()

    /**
     * Effects sent while nothing collects wait in the buffer rather than being dropped.
     */
    private val _effects = Channel<E>(Channel.BUFFERED)

    /** One-shot effects: each is delivered to exactly one collector and then discarded. */
    val effects: Flow<E> = _effects.receiveAsFlow()

    /** The current state synchronously — for handlers that branch on the latest value. */
    val currentState: S get() = _state.value

    /** Process one user event. */
    abstract fun onIntent(intent: I)

    /** Atomically derive the next state from the current one. Safe under concurrent coroutines. */
    fun setState(reducer: S.(S) -> S) {
        // update may rerun the reducer when another coroutine changes the state first, so reducers
        // must be pure.
        _state.update { it.reducer(it) }
    }

    /** Emit a one-shot effect (e.g. navigation or a snackbar message). */
    fun sendEffect(effect: E) {
        // Launched so callers need not suspend; a send waiting on a full buffer is cancelled with
        // viewModelScope.
        viewModelScope.launch { _effects.send(effect) }
    }
}
