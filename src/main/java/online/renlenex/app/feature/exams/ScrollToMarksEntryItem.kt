/*
 * Animates to index modulo perColumn (7 with 5 per column goes to 2), or to item 0 when perColumn
 * is zero.
 */
package online.renlenex.app.feature.exams

import androidx.compose.foundation.lazy.LazyListState

suspend fun scrollToMarksEntryItem(listState: LazyListState, perColumn: Int, index: Int) {
    listState.animateScrollToItem(if (perColumn == 0) 0 else index % perColumn)
}
