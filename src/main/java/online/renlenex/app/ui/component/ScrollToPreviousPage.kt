package online.renlenex.app.ui.component

import androidx.compose.foundation.pager.PagerState

// Animates the pager one page back.
private suspend fun scrollToPreviousPage(pager: PagerState) {
    // Target is currentPage − 1, e.g. page 3 → 2; suspends until the animation ends.
    pager.animateScrollToPage(pager.currentPage - 1)
}
