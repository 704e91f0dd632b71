package online.renlenex.app.feature.parent

import androidx.compose.foundation.ScrollState
import kotlinx.coroutines.flow.FlowCollector

/**
 * Scrolls to the emitted position when it is positive.
 */
private class ParentThreadScrollCollector(
    private val scroll: ScrollState,
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        // Zero or negative values are ignored, leaving the current scroll untouched.
        if (value > 0) scroll.scrollTo(value)
    }
}
