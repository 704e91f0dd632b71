package online.renlenex.app.ui.component

import androidx.compose.ui.focus.FocusRequester

// Request keyboard focus without ever crashing: any failure from
// requestFocus() is caught and ignored.
private fun requestFocusSafely(focus: FocusRequester) {
    // The failure is discarded, so the caller cannot tell that focus was not taken.
    runCatching { focus.requestFocus() }
}
