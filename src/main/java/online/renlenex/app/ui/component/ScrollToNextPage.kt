package online.renlenex.app.ui.component

import androidx.compose.foundation.pager.PagerState

// Animates the pager one page forward.
private suspend fun scrollToNextPage(pager: PagerState) {
    // Target is currentPage + 1, e.g. page 3 → 4; suspends until the animation ends.
    pager.animateScrollToPage(pager.currentPage + 1)
}
