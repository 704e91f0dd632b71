/*
 * Draws one message thread as a grouped row in a lazy list. In pane mode a click stores the
 * thread's studentId in the shared openThread state, which also marks that row as selected;
 * otherwise the id goes to onOpenThread.
 */
package online.renlenex.app.feature.messaging

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import online.renlenex.app.domain.model.MessageThread
import online.renlenex.app.ui.component.AppGroupedSlice

/** One conversation row inside an [AppGroupedSlice], for `itemsIndexed()`. */
internal class ItemContent(
    private val items: List<Any?>,
    private val threads: List<MessageThread>,
    private val panes: Boolean,
    private val openThread: MutableState<Long?>,
    private val onOpenThread: (Long) -> Unit,
) {
    @Composable
    fun LazyItemScope.Item(index: Int) {
        // Throws ClassCastException if the item at this index is not a MessageThread.
        val thread = items[index] as MessageThread
        val size = threads.size
        val onClick = remember(panes, openThread, thread, onOpenThread) {
            { if (panes) openThread.value = thread.studentId else onOpenThread(thread.studentId) }
        }
        AppGroupedSlice(index, size, onClick = onClick) {
            // Outside pane mode no row is ever shown as selected.
            val selected = panes && openThread.value == thread.studentId
            ThreadRow(thread = thread, selected = selected)
        }
    }
}
