package online.renlenex.app.feature.parent

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

/** Brief local shell spinner: cleared again after a short delay. */
private suspend fun refreshAfterDelay(refreshing: MutableState<Boolean>) {
    // Keeps the spinner visible for 700 ms before clearing it.
    delay(700)
    refreshing.value = false
}
