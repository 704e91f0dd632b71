package online.renlenex.app.feature.students

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import online.renlenex.app.feature.attendance.monthToDateWindow

/**
 * The object creates the preview lambda once, and every use shares that instance.
 */
internal object ComposableSingletonsStudentListScreenKt {

    // Student list content over a sample state, with every handler a no-op.
    @JvmField
    val studentListPreview: @Composable () -> Unit = {
        Box(
            modifier = Modifier.background(MaterialTheme.colorScheme.background),
            contentAlignment = Alignment.TopStart,
        ) {
            // The copy sets a batch, status filter, absent-from start and sort on top of the
            // sample state, so the preview shows them all active at once.
            val state = sampleState().copy(
                totalCount = 42L,
                selectedBatchId = 1L,
                statusFilter = "ACTIVE",
                absentFrom = monthToDateWindow().first,
                sort = StudentSort.NEWEST,
            )
            // Arguments are positional, so this order must match StudentListContent's parameters:
            // the flag, then the eight no-op handlers.
            StudentListContent(
                state,
                false,
                {}, {}, {}, {},
                {}, {}, {}, {},
            )
        }
    }
}
