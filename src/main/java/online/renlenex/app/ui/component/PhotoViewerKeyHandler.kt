package online.renlenex.app.ui.component

import androidx.compose.foundation.pager.PagerState
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Maps a KeyDown event to the viewer's keyboard model via viewerKey, dispatched
// against the current image's zoom state. Page changes requested by viewerKey
// are launched on [scope] so the key handler returns immediately.
private fun photoViewerKeyHandler(
    current: ZoomState,
    pager: PagerState,
    onDismiss: () -> Unit,
    scope: CoroutineScope,
): (KeyEvent) -> Boolean = { e ->
    if (e.type != KeyEventType.KeyDown) {
        // Only KeyDown is handled; returning false leaves KeyUp and other event types unconsumed.
        false
    } else {
        // viewerKey's result becomes the handled flag; scrolling is launched because
        // animateScrollToPage suspends.
        viewerKey(e.key, current, pager, onDismiss) { page ->
            scope.launch { pager.animateScrollToPage(page) }
        }
    }
}
