package online.renlenex.app.ui.component

import androidx.compose.runtime.Stable
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.geometry.isUnspecified
import kotlin.math.min

/**
 * Holds the pinch-zoom transform: the current [scale], the pan [offset], and the [viewport] +
 * [contentSize] needed to clamp panning so the content can't be dragged past its edges.
 *
 * The two sizes are set by the caller; changing either re-clamps the current offset.
 */
@Stable
class ZoomState(
    private val maxScale: Float = MAX_SCALE,
) {
    var scale: Float by mutableFloatStateOf(1f)
        private set

    var offset: Offset by mutableStateOf(Offset.Zero)
        private set

    /** The on-screen region the content is fitted into (`ContentScale.Fit` inside this). */
    var viewport: Size = Size.Zero
        set(value) {
            // The offset is re-clamped so that a resize cannot leave it past the new edges.
            field = value
            offset = clamp(offset, scale)
        }

    /** The content's intrinsic size. Used to compute the fitted rect. */
    var contentSize: Size = Size.Unspecified
        set(value) {
            field = value
            offset = clamp(offset, scale)
        }

    val isZoomed: Boolean get() = scale > 1f

    val canZoomIn: Boolean get() = scale < maxScale
    val canZoomOut: Boolean get() = isZoomed

    private val center: Offset get() = Offset(viewport.width / 2f, viewport.height / 2f)

    /** Multiplies the scale by [factor], keeping [anchor] fixed under the pointer/centre. */
    fun zoomBy(
        factor: Float,
        anchor: Offset = center,
    ) {
        val newScale = (scale * factor).coerceIn(1f, maxScale)
        // At the limits nothing changes. Stepping in at maxScale or out at 1 returns without
        // touching the offset.
        if (newScale == scale) return
        // Keep the image point under `anchor` stationary: shift the offset by how far that point
        // would otherwise drift, scaled by the factor.
        val anchorFromCenter = anchor - center
        // The anchor's offset from centre grows by newScale / scale, and the pan is shifted to
        // cancel that growth. Example: anchor 100 px right of centre, offset 0, scale 1 to 2 gives
        // moved = 100 - 100 * 2 = -100.
        val moved = anchorFromCenter - (anchorFromCenter - offset) * (newScale / scale)
        // Snapping applies only when zooming out. Example: 1.28 / 1.25 = 1.024, which snaps to 1.
        scale = if (newScale < scale) newScale.snapOut() else newScale
        // Clamping uses the snapped scale, so a snap to 1 also resets the offset to zero.
        offset = clamp(moved, scale)
    }

    /** Pans by [delta] (dragging). A no-op at 1.0 so the content never drifts when un-zoomed. */
    fun panBy(delta: Offset) {
        if (!isZoomed) return
        offset = clamp(offset + delta, scale)
    }

    /** Zooms in/out by [STEP] about the viewport centre. */
    fun step(zoomingIn: Boolean) {
        zoomBy(if (zoomingIn) STEP else 1f / STEP)
    }

    /**
     * Zooms in to [TOGGLE_SCALE] about [anchor], or snaps back to 1.0 if already zoomed.
     */
    fun toggle(anchor: Offset) {
        if (isZoomed) reset() else zoomBy(TOGGLE_SCALE, anchor)
    }

    fun reset() {
        scale = 1f
        offset = Offset.Zero
    }

    /**
     * Limits [target] so the scaled, fitted content can't be panned past its edges. The maximum
     * pan on each axis is half of how far the scaled content exceeds the viewport; on an axis
     * where it doesn't exceed it, the content stays centred.
     */
    private fun clamp(
        target: Offset,
        s: Float,
    ): Offset {
        if (s <= 1f) return Offset.Zero
        val fitted = fitted()
        // Example: viewport 1000x800 and content 2000x1000 fit to 1000x500. At s = 2, maxX = (2000
        // - 1000) / 2 = 500 and maxY = (1000 - 800) / 2 = 100.
        val maxX = ((s * fitted.width - viewport.width) / 2f).coerceAtLeast(0f)
        val maxY = ((s * fitted.height - viewport.height) / 2f).coerceAtLeast(0f)
        return Offset(
            x = target.x.coerceIn(-maxX, maxX),
            y = target.y.coerceIn(-maxY, maxY),
        )
    }

    /** The content's size once `ContentScale.Fit`-ed into [viewport], preserving aspect. */
    private fun fitted(): Size {
        val c = contentSize
        // Unknown or non-positive sizes fall back to the viewport, so the division below never
        // sees zero.
        if (c.isUnspecified || c.width <= 0f || c.height <= 0f || viewport.width <= 0f || viewport.height <= 0f) {
            return viewport
        }
        val k = min(viewport.width / c.width, viewport.height / c.height)
        return Size(c.width * k, c.height * k)
    }

    /** Scales less than 3% above 1 snap back to fit. */
    private fun Float.snapOut(): Float = if (this - 1f < 0.03f) 1f else this

    companion object {
        const val MAX_SCALE = 4f
        const val TOGGLE_SCALE = 2.5f
        const val STEP = 1.25f
    }
}
