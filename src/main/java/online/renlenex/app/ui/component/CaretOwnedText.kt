package online.renlenex.app.ui.component

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import kotlin.collections.ArrayDeque
import kotlin.ranges.coerceIn

/**
 * Owns a text field's [TextFieldValue] so the CARET survives the host "echo" loop.
 *
 * Texts committed through [value] are remembered in an in-flight queue. When the host hands one
 * of them back via [hostValue], it is treated as our own echo and consumed (with everything
 * older) without touching the field. Any other host text clears the queue and is adopted with the
 * current caret clamped to its length. Cap on [MAX_IN_FLIGHT] bounds the queue.
 * Single-threaded: mutation from Compose callbacks + composition only.
 */
class CaretOwnedText(
    initial: String,
) : MutableState<TextFieldValue> {
    private val state =
        mutableStateOf(
            TextFieldValue(initial, selection = TextRange(initial.length)),
        )

    private val inFlight = ArrayDeque<String>()

    override var value: TextFieldValue
        get() = state.value
        set(new) {
            // Selection-only edits are not queued because echoes are matched on text alone.
            if (new.text != state.value.text) {
                inFlight.addLast(new.text)
                // Beyond 64 entries the oldest is dropped, so a late echo of it is adopted as
                // foreign text.
                if (inFlight.size > MAX_IN_FLIGHT) inFlight.removeFirst()
            }
            state.value = new
        }

    override fun component1(): TextFieldValue = value

    override fun component2(): (TextFieldValue) -> Unit = { value = it }

    /** Accept a host-provided text: our own echoes are consumed, other text is adopted with the caret clamped. */
    fun hostValue(text: String) {
        val echo = inFlight.indexOf(text)
        if (echo >= 0) {
            // Drop the match and every older entry, since the host may skip intermediate texts;
            // e.g. queue [a, ab, abc] with host "ab" leaves [abc].
            repeat(echo + 1) { inFlight.removeFirst() }
            return
        }
        inFlight.clear()
        if (text != state.value.text) {
            // Keep the caret where it was, clamped to the new text; caret 10 on a 4-character text
            // lands at 4.
            val caret = state.value.selection.end.coerceIn(0, text.length)
            state.value = TextFieldValue(text, selection = TextRange(caret))
        }
    }

    /** Authoritative reset — adopt [text], clamp the remembered caret. */
    fun settle(text: String) {
        // Identical text returns early and keeps the queue, so pending echoes are still
        // recognised.
        if (text == state.value.text) return
        inFlight.clear()
        val caret = state.value.selection.end.coerceIn(0, text.length)
        state.value = TextFieldValue(text, selection = TextRange(caret))
    }

    private companion object {
        const val MAX_IN_FLIGHT = 64
    }
}
