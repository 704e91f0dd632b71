package online.renlenex.app.feature.exams

import androidx.compose.ui.focus.FocusRequester

/** Moves focus into the remark field. */
internal fun requestRemarkFocus(focus: FocusRequester) {
    // Throws if the requester isn't yet attached through Modifier.focusRequester.
    focus.requestFocus()
}
