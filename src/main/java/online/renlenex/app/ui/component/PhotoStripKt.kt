/*
 * Turns wheel scroll events into zoom steps about the pointer, looping for as long as the pointer
 * scope runs.
 */
package online.renlenex.app.ui.component

import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventType
import kotlin.math.pow
import online.renlenex.app.core.platform.wheelDeltaPerNotch

// Desktop-wheel handling. A scroll event zooms about the pointer, at most three notches per event.
private suspend fun AwaitPointerEventScope.handleScrollZoom(zoom: ZoomState) {
    while (true) {
        val event = awaitPointerEvent()
        if (event.type != PointerEventType.Scroll) continue
        val change = event.changes.firstOrNull() ?: continue
        val dy = change.scrollDelta.y
        if (dy == 0f) continue
        // Each notch scales by 1.2, with negative deltas zooming in; a delta of -5 notches is
        // clamped to -3, giving 1.2^3 ≈ 1.728.
        val notches = (dy / wheelDeltaPerNotch).coerceIn(-3f, 3f)
        zoom.zoomBy(1.2f.pow(-notches), change.position)
        event.changes.forEach { it.consume() }
    }
}
