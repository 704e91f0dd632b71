package online.renlenex.app.feature.homework

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import online.renlenex.app.ui.component.AppBanner
import online.renlenex.app.ui.component.AppBannerType
import online.renlenex.app.ui.component.AppButton
import online.renlenex.app.ui.component.AppButtonVariant
import online.renlenex.app.ui.component.AppPageAction
import online.renlenex.app.ui.component.SectionPageHeader

@Composable
fun HomeworkContent(
    state: HomeworkState,
    onIntent: (HomeworkIntent) -> Unit,
) {
    // Post is offered only once loading has finished, the user has something to teach, and at
    // least one class exists; otherwise the header gets no actions.
    val canPost = !state.loading && !state.nothingToTeach && state.options.classes.isNotEmpty()

    Column(modifier = Modifier.fillMaxSize()) {
        val actions = if (canPost) {
            // Keyed on state so the captured selectedClass is current; a lambda kept from an
            // earlier state would post to a stale class. classId is null when no class is
            // selected.
            val postAction = remember(state, onIntent) {
                {
                    onIntent(
                        HomeworkIntent.NewPost(classId = state.selectedClass?.classId),
                    )
                }
            }
            listOf(AppPageAction("Post", Icons.Filled.Add, postAction, true))
        } else {
            emptyList()
        }

        SectionPageHeader(title = "Homework", actions = actions)

        BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
            // From 840dp wide, subjects sit in a fixed side panel beside the list; narrower
            // screens show them as tabs above it.
            if (maxWidth >= 840.dp) {
                Row(modifier = Modifier.fillMaxSize()) {
                    // The list takes whatever width the 320dp panel leaves, e.g. 680dp on a 1000dp
                    // screen.
                    Box(modifier = Modifier.weight(1f).fillMaxSize()) {
                        PostList(
                            state = state,
                            onIntent = onIntent,
                            modifier = Modifier.fillMaxSize(),
                        )
                    }
                    Box(
                        modifier = Modifier
                            .width(320.dp)
                            .fillMaxSize()
                            .background(MaterialTheme.colorScheme.surfaceContainerLow),
                    ) {
                        SubjectPanel(
                            subjects = state.subjects,
                            selectedSubjectId = state.selectedSubject?.subjectId,
                            onSelectSubject = { onIntent(HomeworkIntent.SelectSubject(it)) },
                            loading = state.loadingSubjects,
                            modifier = Modifier.fillMaxSize(),
                        )
                    }
                }
            } else {
                Column(modifier = Modifier.fillMaxSize()) {
                    // Tabs appear only while a class is selected, unlike the wide panel, which is
                    // always shown.
                    state.selectedClass?.let { cls ->
                        SubjectTabs(
                            subjects = state.subjects,
                            selectedSubjectId = state.selectedSubject?.subjectId,
                            onSelectSubject = { onIntent(HomeworkIntent.SelectSubject(it)) },
                            loading = state.loadingSubjects,
                        )
                    }
                    // weight(1f) gives the list all height left below the tabs.
                    Box(modifier = Modifier.weight(1f).fillMaxWidth()) {
                        PostList(
                            state = state,
                            onIntent = onIntent,
                            modifier = Modifier.fillMaxSize(),
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun ErrorBlock(message: String, onIntent: (HomeworkIntent) -> Unit) {
    // Scrolls so the banner and Retry stay reachable when a long message outgrows the screen.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        AppBanner(message = message, type = AppBannerType.Error)
        Spacer(Modifier.height(16.dp))
        val retry = remember(onIntent) { { onIntent(HomeworkIntent.Refresh) } }
        AppButton(text = "Retry", variant = AppButtonVariant.Secondary, onClick = retry, fullWidth = false)
    }
}
