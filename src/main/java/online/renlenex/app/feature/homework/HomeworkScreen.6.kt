package online.renlenex.app.feature.homework

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.MenuBook
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import online.renlenex.app.core.navigation.fitsHomeworkPanes
import online.renlenex.app.theme.AppTheme
import online.renlenex.app.ui.component.AppNoticePanel
import online.renlenex.app.ui.component.AppRowsShimmer
import org.koin.compose.viewmodel.koinViewModel

// Members used here, declared in other parts:
// private fun ErrorBlock(message: String, onIntent: (HomeworkIntent) -> Unit)
// private fun PhoneHomework(state: HomeworkState, onIntent: (HomeworkIntent) -> Unit)
// private fun WideHomework(state: HomeworkState, onIntent: (HomeworkIntent) -> Unit)
/**
 * The homework screen. It shows a stacked phone layout or a wide two-pane layout, both off the
 * one [HomeworkState] collected from its [HomeworkViewModel].
 */
@Composable
fun HomeworkScreen(initialClassId: Long? = null, viewModel: HomeworkViewModel = koinViewModel()) {
    // Collection pauses while the lifecycle is below STARTED and resumes with the latest state.
    val state by viewModel.state.collectAsStateWithLifecycle()

    HomeworkContent(state, viewModel::onIntent)
}

@Composable
fun HomeworkContent(state: HomeworkState, onIntent: (HomeworkIntent) -> Unit) {
    // maxWidth here is the width this composable is given, not the screen's, so the pane choice
    // follows the space the parent gives it.
    BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
        // Measured up front so the layout choice is read on every composition.
        val panes = fitsHomeworkPanes(maxWidth)
        // Branch order is the precedence. Loading hides everything else, then a blocking error,
        // then the empty notice, and only then the width decides the layout.
        when {
            state.loading -> {
                Column(modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp)) {
                    AppRowsShimmer(4, false)
                }
            }
            // An error replaces the whole screen only when no classes came back. With classes
            // present, the layouts below are still drawn.
            state.error != null && state.options.classes.isEmpty() -> {
                ErrorBlock(state.error, onIntent)
            }
            state.nothingToTeach -> {
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .verticalScroll(rememberScrollState())
                        .padding(16.dp),
                ) {
                    AppNoticePanel(
                        title = "Nothing to post to yet",
                        body =
                            "You're not down to teach any subject. Ask the office to add you under " +
                                "Exams → Subjects, or to make you a class teacher.",
                        icon = Icons.AutoMirrored.Outlined.MenuBook,
                    )
                }
            }
            // The width only matters once the screen has loaded and none of the branches above
            // apply.
            panes -> WideHomework(state, onIntent)
            else -> PhoneHomework(state, onIntent)
        }
    }
}

@Preview(widthDp = 400, heightDp = 900)
@Composable
private fun HomeworkSheetPreview() {
    AppTheme(false) { HomeworkContent(HomeworkState(), {}) }
}

@Preview(widthDp = 400, heightDp = 860)
@Composable
private fun HomeworkEmptyPreview() {
    AppTheme(false) { HomeworkContent(HomeworkState(), {}) }
}
