package online.renlenex.app.ui.component

import androidx.compose.foundation.pager.PagerState

// Reset every page's ZoomState back to its identity, except the settled page.
private fun resetZoomsExceptSettled(
    zooms: List<ZoomState>,
    pager: PagerState,
) {
    // Only the settled page keeps its zoom, so other pages start reset when revisited.
    zooms.forEachIndexed { i, z ->
        if (i != pager.settledPage) z.reset()
    }
}
