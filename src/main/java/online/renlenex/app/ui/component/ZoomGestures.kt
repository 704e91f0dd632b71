package online.renlenex.app.ui.component

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.calculateCentroid
import androidx.compose.foundation.gestures.calculatePan
import androidx.compose.foundation.gestures.calculateZoom
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.positionChanged
import kotlin.jvm.internal.Ref

// One gesture of the zoomable image:
//   • 2 or more fingers zoom and pan immediately.
//   • 1 finger pans only while the image is zoomed.
// A gesture that stays a single finger inside touch slop counts as a tap;
// two such taps close together form a double-tap.
private suspend fun AwaitPointerEventScope.zoomGestures(
    zoom: ZoomState,
    lastTapPosition: Ref.LongRef,
    lastTapAt: Ref.LongRef,
) {
    // requireUnconsumed = false lets a down that was already consumed elsewhere still start a
    // gesture.
    val first = awaitFirstDown(requireUnconsumed = false)
    var valid = true
    while (true) {
        val event = awaitPointerEvent()
        val pressed = event.changes.count { it.pressed }
        if (pressed > 1) valid = false // a second finger → it's a pinch, not a tap
        // Single-finger drags at identity zoom are left unconsumed, so outer handlers can take
        // them.
        if (pressed > 1 || zoom.isZoomed) {
            val centroid = event.calculateCentroid()
            if (centroid.isValid()) zoom.zoomBy(event.calculateZoom(), centroid)
            zoom.panBy(event.calculatePan())
            // Only moved changes are consumed, so other handlers don't also act on this pan or
            // pinch.
            event.changes.forEach { if (it.positionChanged()) it.consume() }
        }
        // Still a tap only while the first finger stays inside slop.
        if (valid) {
            // Slop is measured from the first finger's down position, not from its previous
            // position.
            val tracked = event.changes.firstOrNull { it.id == first.id }
            if (tracked != null && (tracked.position - first.position).getDistance() > viewConfiguration.touchSlop) {
                valid = false
            }
        }
        if (event.changes.all { !it.pressed }) break
    }
    if (!valid) return
    // Double-tap: a second tap close by in time and space toggles zoom about that point.
    val upTime = currentEvent.changes.firstOrNull()?.uptimeMillis ?: first.uptimeMillis
    // Nearness allows three touch slops, e.g. a slop of 8px means within 24px of the previous tap.
    val near = (first.position - Offset(lastTapPosition.element)).getDistance() <= viewConfiguration.touchSlop * 3
    if (upTime - lastTapAt.element <= viewConfiguration.doubleTapTimeoutMillis && near) {
        zoom.toggle(first.position)
        lastTapAt.element = 0L // consume: a third tap starts a fresh double-tap
    } else {
        lastTapAt.element = upTime
        lastTapPosition.element = first.position.packedValue
    }
}
