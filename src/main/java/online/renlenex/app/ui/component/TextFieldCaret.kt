package online.renlenex.app.ui.component

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.text.input.TextFieldValue
import kotlinx.coroutines.delay

/**
 * How long to wait once typing pauses before adopting the host value.
 */
private const val SETTLE_MS = 300L

/**
 * Compose state that keeps the text **and the caret** under the field's own control, and waits
 * out typing pauses before adopting the host's value.
 *
 * A new host value is handed to the held text straight away. Beyond that, the host value is only
 * settled into the field once [SETTLE_MS] passes with no further edits, so a burst of typing is
 * not interrupted by writes coming back from the host.
 *
 * Trade-off: a host change that arrives while typing continues waits for the settle interval
 * before it shows. Typing reflects instantly; corrections trail it by [SETTLE_MS].
 */
@Composable
fun rememberCaretOwnedText(value: String): MutableState<TextFieldValue> {
    // No key, so the holder is built once from the first value; later host values reach it through
    // hostValue rather than a new instance.
    val field = remember { CaretOwnedText(value) }

    // Host value changed - pass it on to the held text.
    LaunchedEffect(value) { field.hostValue(value) }

    // Adopt the latest host value once the text has been unchanged for SETTLE_MS; every edit
    // restarts the wait.
    val host by rememberUpdatedState(value)
    // Reading the text here makes the effect below restart on every edit, which cancels the
    // pending settle.
    val text = field.value.text
    LaunchedEffect(text) {
        delay(SETTLE_MS)
        // host comes from rememberUpdatedState, so this settles the newest host value, not the one
        // current when the wait began.
        field.settle(host)
    }

    // The same holder is returned across recompositions.
    return field
}
