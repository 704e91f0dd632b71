/*
 * Adds a tap handler that clears input focus and hides the soft keyboard, reading both from
 * composition locals inside composed so each modified element resolves its own.
 */
package online.renlenex.app.ui.component

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController

/**
 * Tapping the modified element removes input focus and hides the
 * on-screen keyboard.
 */
fun Modifier.dismissKeyboardOnTap(): Modifier = composed {
    val focusManager = LocalFocusManager.current
    val keyboard = LocalSoftwareKeyboardController.current
    // The Unit key keeps the tap detector from restarting when the element recomposes.
    pointerInput(Unit) {
        // The keyboard controller can be null, so hiding it is skipped then, while focus is still
        // cleared.
        detectTapGestures(onTap = {
            focusManager.clearFocus()
            keyboard?.hide()
        })
    }
}
