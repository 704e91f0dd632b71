/*
 * Shows a teacher's exam papers grouped by exam, and sends a tapped paper on to mark entry.
 * TeacherExamsScreen gets its view model from Koin, collects that model's state, and passes it to
 * the stateless TeacherExamsContent. TeacherExamsContent chooses one of four views: a loading
 * shimmer, one of two empty-state notes, or the grouped list. The list can be topped by an amber
 * card that counts the unfinished papers. Each row reports its examId, classId and paperId through
 * onEnterMarks, and the preview feeds hand-built state into the same content function.
 */
package online.renlenex.app.feature.exams

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AssignmentTurnedIn
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import online.renlenex.app.core.session.RefreshOnRequest
import online.renlenex.app.domain.model.ReviewPaper
import online.renlenex.app.feature.subjects.subjectInitials
import online.renlenex.app.theme.AppTheme
import online.renlenex.app.theme.extendedColors
import online.renlenex.app.ui.component.AppBanner
import online.renlenex.app.ui.component.AppBannerType
import online.renlenex.app.ui.component.AppFlatCard
import online.renlenex.app.ui.component.AppCardHeading
import online.renlenex.app.ui.component.AppGroupedRow
import online.renlenex.app.ui.component.AppRowsShimmer
import online.renlenex.app.ui.component.AppTag
import online.renlenex.app.ui.component.SectionBody
import online.renlenex.app.ui.component.SectionPageHeader
import online.renlenex.app.ui.component.AuthBadge
import org.koin.compose.viewmodel.koinViewModel

/**
 * Stateful entry point: it owns the view-model lookup and the refresh hook and leaves drawing to
 * TeacherExamsContent. Because of that split, the preview can call the content directly without
 * Koin.
 */
@Composable
fun TeacherExamsScreen(
    onEnterMarks: (examId: Long, classId: Long, paperId: Long) -> Unit,
    viewModel: TeacherExamsViewModel = koinViewModel(),
) {
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, so the
    // screen stops observing while it is in the background.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // The lambda only dispatches TeacherExamsIntent.Load; RefreshOnRequest decides when it runs.
    RefreshOnRequest { viewModel.onIntent(TeacherExamsIntent.Load) }

    TeacherExamsContent(state = state, onEnterMarks = onEnterMarks)
}

/**
 * What is waiting on the teacher: the mark sheets, by exam.
 */
@Composable
fun TeacherExamsContent(
    state: TeacherExamsState,
    onEnterMarks: (examId: Long, classId: Long, paperId: Long) -> Unit,
) {
    // Read once here and used for both the amber summary card and the teal Published tag further
    // down.
    val tints = MaterialTheme.extendedColors.tints
    Column(
        Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(bottom = 24.dp),
    ) {
        SectionPageHeader(title = "Exams", subtitle = "Your papers")

        SectionBody {
            // The error banner sits outside the when below, so it shows above the shimmer, the
            // notes or the list alike.
            state.errorMessage?.let {
                AppBanner(message = it, type = AppBannerType.Error)
            }

            when {
                // The order of the branches matters. While loading, the shimmer hides everything
                // else. A teacher with no classes gets the assignment note even though papers is
                // then presumably empty too. Only after those checks does an empty list give
                // "Nothing to mark".
                state.isLoading -> AppRowsShimmer(4, false)
                !state.hasClasses ->
                    Note("You don't teach any class or subject yet. Ask the office to assign you one.")
                state.papers.isEmpty() ->
                    Note("Nothing to mark. Papers for the subjects you teach appear here.")
                else -> {
                    // The amber card appears only when the state reports unfinished work. For
                    // example, outstanding = 1 reads "1 paper to finish" and outstanding = 3 reads
                    // "3 papers to finish".
                    if (state.outstanding > 0) {
                        AppFlatCard(modifier = Modifier.fillMaxWidth(), tint = tints.amber) {
                            Row(
                                modifier = Modifier.padding(16.dp),
                                horizontalArrangement = Arrangement.spacedBy(12.dp),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                AuthBadge(
                                    icon = Icons.Outlined.AssignmentTurnedIn,
                                    tint = tints.amber,
                                    size = 36.dp,
                                )
                                Column {
                                    androidx.compose.material3.Text(
                                        "${state.outstanding} ${if (state.outstanding == 1) "paper" else "papers"} to finish",
                                        color = tints.amber.onColorContainer,
                                        style = MaterialTheme.typography.titleSmall,
                                        fontWeight = FontWeight.ExtraBold,
                                    )
                                    androidx.compose.material3.Text(
                                        "Enter every mark, then submit it for review",
                                        color = tints.amber.onColorContainer,
                                        style = MaterialTheme.typography.bodySmall,
                                    )
                                }
                            }
                        }
                    }

                    // Each byExam entry breaks down into an exam name and that exam's papers, and
                    // headings appear in whatever order byExam yields.
                    state.byExam.forEach { (examName, papers) ->
                        AppCardHeading(text = examName)
                        Column {
                            // The click lambda is remembered with onEnterMarks and paper as keys.
                            // It therefore stays the same object across recompositions and is
                            // rebuilt only when the callback or the paper changes.
                            papers.forEachIndexed { index, paper ->
                                val onClick = remember(onEnterMarks, paper) {
                                    { onEnterMarks(paper.examId, paper.classId, paper.paperId) }
                                }
                                // Passing the row's index and papers.size tells AppGroupedRow
                                // where this row falls within its exam's group.
                                AppGroupedRow(index = index, count = papers.size, onClick = onClick) {
                                    SubjectInitials(paper.subjectName)
                                    Column(Modifier.weight(1f)) {
                                        androidx.compose.material3.Text(
                                            "${paper.subjectName} · ${paper.className}",
                                            color = MaterialTheme.colorScheme.onSurface,
                                            style = MaterialTheme.typography.titleSmall,
                                            fontWeight = FontWeight.ExtraBold,
                                        )
                                        // The subtitle's branches are checked top to bottom, so
                                        // published wins over any status value. A SENT_BACK paper
                                        // shows the office's note in quotes when one exists, and
                                        // otherwise a generic prompt to resubmit.
                                        androidx.compose.material3.Text(
                                            when {
                                                paper.published ->
                                                    "Published ${dayMonth(paper.submittedAt).orEmpty()}".trim()
                                                paper.status == "SENT_BACK" ->
                                                    paper.sentBackNote?.let { "Office: “$it”" }
                                                        ?: "Sent back — check and submit again"
                                                paper.status == "SUBMITTED" ->
                                                    "Submitted ${dayMonth(paper.submittedAt).orEmpty()}".trim()
                                                // Unsubmitted papers fall through to progress text.
                                                // With entered = 28 and total = 34 the line reads
                                                // "28 of 34 entered".
                                                paper.entered == 0 -> "0 of ${paper.total} entered"
                                                else -> "${paper.entered} of ${paper.total} entered"
                                            },
                                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                                            style = MaterialTheme.typography.bodySmall,
                                        )
                                    }
                                    // Published papers get a fixed teal tag. For any other paper,
                                    // a ReviewPaper is built from this paper's id, subject, status
                                    // and counts, because PaperStatusTag takes that type.
                                    if (paper.published) {
                                        AppTag(
                                            "Published",
                                            tints.teal.colorContainer,
                                            tints.teal.onColorContainer,
                                        )
                                    } else {
                                        PaperStatusTag(
                                            ReviewPaper(
                                                paper.paperId,
                                                paper.subjectId,
                                                paper.subjectName,
                                                "",
                                                "",
                                                paper.status,
                                                paper.entered,
                                                paper.total,
                                            ),
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * A 36 dp rounded navy tile with the short form that subjectInitials derives from the subject
 * name. It sits at the start of every paper row.
 */
@Composable
private fun SubjectInitials(subjectName: String) {
    val navy = MaterialTheme.extendedColors.tints.navy
    Box(
        modifier = Modifier
            .size(36.dp)
            .background(navy.colorContainer, RoundedCornerShape(10.dp)),
        contentAlignment = Alignment.Center,
    ) {
        androidx.compose.material3.Text(
            subjectInitials(subjectName),
            color = navy.onColorContainer,
            style = MaterialTheme.typography.labelMedium,
            fontWeight = FontWeight.ExtraBold,
        )
    }
}

/**
 * Muted body text used for the two empty-state messages.
 */
@Composable
private fun Note(text: String) {
    androidx.compose.material3.Text(
        text,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodyMedium,
    )
}

/**
 * Light-theme preview at a phone-sized frame. Its four papers cover a row still being marked, one
 * sent back with a note, one submitted and one not started.
 */
@Preview(widthDp = 390, heightDp = 860)
@Composable
fun TeacherExamsPreview() {
    // AppTheme(false) supplies the extendedColors tints that the content reads; without this
    // wrapper the preview would not have them.
    AppTheme(false) {
        Box(Modifier.background(MaterialTheme.colorScheme.background), contentAlignment = Alignment.TopStart) {
            TeacherExamsContent(
                state = TeacherExamsState(
                    false,
                    listOf(
                        previewPaper(1, "Mathematics", "Class 7-A", "MARKING", 28),
                        previewPaper(2, "Mathematics", "Class 8-A", "SENT_BACK", 31, sentBackNote = "Check roll 12"),
                        previewPaper(3, "Mathematics", "Class 7-B", "SUBMITTED", 34),
                        previewPaper(4, "Science", "Class 8-A", "NOT_STARTED", 0),
                    ),
                ),
                onEnterMarks = { _, _, _ -> },
            )
        }
    }
}

/**
 * Builds a TeacherPaper for the preview from positional arguments. Every paper gets the same exam
 * values and timestamp, and the given id is repeated in three positions so that each preview row
 * stays distinct.
 */
private fun previewPaper(
    id: Long,
    subject: String,
    klass: String,
    status: String,
    entered: Int,
    sentBackNote: String? = null,
    published: Boolean = false,
) = TeacherPaper(
    2,
    "Half Yearly",
    id,
    klass,
    id,
    id,
    subject,
    entered,
    34,
    status,
    sentBackNote,
    "2026-10-11T08:00:00Z",
    published,
)
