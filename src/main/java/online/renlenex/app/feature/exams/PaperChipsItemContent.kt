/*
 * Draws the paper chip for one lazy-list index. Its label shows the subject name and the filled
 * count over the total, and the chip is on when its paper is the selected one. Tapping it sends
 * PaperSelected with that paper's id.
 */
package online.renlenex.app.feature.exams

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import online.renlenex.app.domain.model.ExamPaper
import online.renlenex.app.ui.component.AppToggleChip

private class PaperChipsItemContent(
    private val items: List<ExamPaper>,
    private val state: MarksEntryState,
    private val onIntent: (MarksEntryIntent) -> Unit,
) {

    @Composable
    fun invoke(scope: LazyItemScope, it: Int) {
        val paper = items[it]
        val filled = state.enteredIn(paper.id)
        // The total is studentCount times paper.slots, so 30 students and 2 slots with 12 filled
        // shows "12/60". The click lambda is remembered per onIntent and paper.
        AppToggleChip(
            "${paper.subjectName} $filled/${state.studentCount * paper.slots}",
            paper.id == state.paper?.id,
            remember(onIntent, paper) { { onIntent(MarksEntryIntent.PaperSelected(paper.id)) } },
        )
    }
}
