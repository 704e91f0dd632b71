package online.renlenex.app.feature.exams

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.parameter.parametersOf

/**
 * The three ids reach the view model positionally through parametersOf, so their order here must
 * match the order its definition reads them in. The paperId default is -1.
 */
@Composable
fun MarksEntryScreen(
    examId: Long,
    classId: Long,
    paperId: Long = -1L,
    onBack: () -> Unit,
    viewModel: MarksEntryViewModel = koinViewModel { parametersOf(examId, classId, paperId) },
) {
    // Collection pauses while the lifecycle is below STARTED, so state may lag until the screen is
    // visible again.
    val state by viewModel.state.collectAsStateWithLifecycle()
    val roster = state.roster
    val klass = roster?.let {
        // listOfNotNull drops a missing section, so the label reads "Class 8" with no trailing
        // space.
        listOfNotNull(it.className, it.section).joinToString(" ")
    }
    // Without a roster the title is just "Marks". With a single paper the screen names it:
    // "Maths · Class 8 A"; otherwise it reads as the class alone.
    val title = when {
        klass == null -> "Marks"
        state.paper != null && state.papers.size == 1 ->
            "${state.paper!!.subjectName} · $klass"
        else -> klass
    }
    val subtitle = state.paper
        ?.let { paper ->
        // A part replaces the paper's "out of N · pass M" with its own name and ceiling.
        val part = state.component
        val exam = state.roster?.examName
        // A lone paper is already the screen's title, so only when there are several papers
        // does the subject lead here.
        val head = if (state.papers.size == 1) exam
            else listOfNotNull(paper.subjectName, exam).joinToString(" · ")
        when {
            paper.gradedOnly -> "$head · graded"
            // gradedOnly is checked first, so a graded paper never shows a part's ceiling, even
            // when a part is set.
            part != null -> "$head · ${part.name} out of ${part.maxMarks.trimZeroes()}"
            else -> "$head · out of ${paper.maxMarks.trimZeroes()} · pass ${paper.passMarks.trimZeroes()}"
        }
    }

    // Both BACK and the top-bar arrow route here. A dirty sheet stops for one prompt; a clean one
    // simply leaves.
    val leave: () -> Unit = {
        if (state.dirty) {
            // This does not leave. It only raises the discard prompt, and onBack runs from that
            // dialog's confirm button.
            viewModel.onIntent(MarksEntryIntent.BackRequested)
        } else {
            onBack()
        }
    }

    BoxWithConstraints(Modifier.fillMaxSize()) {
        ScreenBody(
            state = state,
            title = title,
            subtitle = subtitle,
            onLeave = leave,
            onIntent = viewModel::onIntent,
        )
    }

    // Each dialog has its own flag, so nothing here stops two of them from showing at once.
    if (state.confirmDiscard) {
        AlertDialog(
            onDismissRequest = remember(viewModel) {
                { viewModel.onIntent(MarksEntryIntent.DiscardDismissed) }
            },
            confirmButton = {
                DiscardConfirmButton(viewModel, onBack)
            },
            dismissButton = {
                DiscardDismissButton(viewModel)
            },
            title = {
                Text("Leave without saving")
            },
            text = {
                DiscardText(state)
            },
        )
    }
    if (state.askReason) {
        AlertDialog(
            onDismissRequest = remember(viewModel) {
                { viewModel.onIntent(MarksEntryIntent.ReasonDismissed) }
            },
            confirmButton = {
                ReasonConfirmButton(viewModel, state)
            },
            dismissButton = {
                ReasonDismissButton(viewModel)
            },
            title = {
                Text("Sending back a verified sheet")
            },
            text = {
                ReasonText(viewModel, state)
            },
        )
    }
    if (state.askSendBack) {
        AlertDialog(
            onDismissRequest = remember(viewModel) {
                { viewModel.onIntent(MarksEntryIntent.SendBackDismissed) }
            },
            confirmButton = {
                SendBackConfirmButton(viewModel)
            },
            dismissButton = {
                SendBackDismissButton(viewModel)
            },
            title = {
                SendBackTitle(state)
            },
            text = {
                SendBackText(viewModel, state)
            },
        )
    }
    // Dismissing asks grace for no one, which closes the dialog.
    if (state.graceFor != null) {
        AlertDialog(
            onDismissRequest = remember(viewModel) {
                { viewModel.onIntent(MarksEntryIntent.GraceRequested(null)) }
            },
            confirmButton = {
                GraceConfirmButton(viewModel, state)
            },
            dismissButton = {
                GraceDismissButton(viewModel)
            },
            title = {
                Text("Give grace marks")
            },
            text = {
                GraceText(viewModel, state)
            },
        )
    }
}
