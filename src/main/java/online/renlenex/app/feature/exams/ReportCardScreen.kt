/*
 * Renders one student's report card from a view model keyed by "report-card-" plus the student id,
 * so each student gets a separate instance built with that id. ReportCardScreen reads the view
 * model's state and sends each user action back as a ReportCardIntent. PreviewBody draws the card
 * from a ReportCard alone and holds no state. The remark card switches between a read view and an
 * editor, driven by state flags. Printing is only requested through an intent, and previewCard
 * supplies a two-exam, two-subject sample.
 */
package online.renlenex.app.feature.exams

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import online.renlenex.app.domain.model.ReportCard
import online.renlenex.app.domain.model.asMark
import online.renlenex.app.domain.model.ReportCardExam
import online.renlenex.app.domain.model.ReportCardSubject
import online.renlenex.app.domain.model.ReportCardSubjectMark
import online.renlenex.app.ui.component.AppButton
import online.renlenex.app.ui.component.AppButtonVariant
import online.renlenex.app.ui.component.AppPageTopBar
import online.renlenex.app.ui.component.AppTextField
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.parameter.parametersOf

/** A student's report card for the year: each exam, each subject, the verdict and the remark. */
@Composable
fun ReportCardScreen(
    studentId: Long,
    onBack: () -> Unit,
    viewModel: ReportCardViewModel = koinViewModel(key = "report-card-$studentId") { parametersOf(studentId) },
) {
    // Collecting with the lifecycle stops reading state while the screen is below the started
    // state, and picks up the latest value when it resumes.
    val state by viewModel.state.collectAsStateWithLifecycle()
    val onIntent = viewModel::onIntent
    val scheme = MaterialTheme.colorScheme
    Scaffold(
        topBar = {
            AppPageTopBar(title = state.card?.studentName ?: "Report card", onBack = onBack, subtitle = state.academicYear.ifBlank { null }, eyebrow = "Report card")
        },
    ) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            val card = state.card
            when {
                // The skeleton shows only on a first load; once a card exists, a reload keeps the
                // card on screen instead of blanking it.
                state.isLoading && card == null -> ComposableSingletonsReportCardScreenKt.loadingSkeleton()
                // With no card and no load running, only the error is shown, if there is one; with
                // neither, the body stays empty.
                card == null -> state.errorMessage?.let { Text(it, color = scheme.error) }
                else -> {
                    // Errors that arrive after a card has loaded, such as a failed save, appear
                    // above the card rather than replacing it.
                    state.errorMessage?.let { Text(it, color = scheme.error) }
                    PreviewBody(card)
                    Card {
                        Text("Remark", fontWeight = FontWeight.SemiBold)
                        // editingRemark picks the editor. The draft lives in state.remarkDraft, so
                        // each keystroke goes out through RemarkChanged and comes back as new
                        // state.
                        if (state.editingRemark) {
                            // The error text appears once remarkTooLong is set and names
                            // ReportCardState.MAX_REMARK as the limit.
                            AppTextField(
                                value = state.remarkDraft,
                                onValueChange = { onIntent(ReportCardIntent.RemarkChanged(it)) },
                                errorText = if (state.remarkTooLong) "Keep it under ${ReportCardState.MAX_REMARK} characters" else null,
                                singleLine = false,
                            )
                            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                AppButton("Cancel", { onIntent(ReportCardIntent.CancelRemark) }, variant = AppButtonVariant.Secondary, fullWidth = false)
                                // Saving is gated by canSaveRemark, and the button shows a spinner
                                // while savingRemark is true.
                                AppButton("Save remark", { onIntent(ReportCardIntent.SaveRemark) }, enabled = state.canSaveRemark, loading = state.savingRemark, fullWidth = false)
                            }
                        } else {
                            // A null remark shows a placeholder in the muted colour; a present
                            // remark shows in the normal text colour.
                            Text(card.remark ?: "No remark yet.", color = if (card.remark == null) scheme.onSurfaceVariant else scheme.onSurface)
                            // The write button appears only when canEditRemark allows it;
                            // otherwise the remark stays read-only.
                            if (state.canEditRemark) {
                                AppButton("Write a remark", { onIntent(ReportCardIntent.EditRemark) }, variant = AppButtonVariant.Secondary, fullWidth = false)
                            }
                        }
                    }
                    // Printing goes through OpenPrintable, and the opening flag drives the
                    // button's loading state.
                    AppButton("Print report card", { onIntent(ReportCardIntent.OpenPrintable) }, variant = AppButtonVariant.Secondary, loading = state.opening)
                }
            }
        }
    }
}

/** The card itself: who, each exam's share, each subject with its marks and grade, then the verdict. */
@Composable
fun PreviewBody(card: ReportCard) {
    val scheme = MaterialTheme.colorScheme
    Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
        Card {
            Text(card.studentName, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
            // Class and section join with a space first. Then roll, admission number and year join
            // with " · ", and each null is dropped; a roll of 7 shows as "Roll 7".
            Text(
                listOfNotNull(listOfNotNull(card.className, card.section).joinToString(" "), card.rollNo?.let { "Roll $it" }, card.admissionNo, card.academicYear)
                    .joinToString(" · "),
                style = MaterialTheme.typography.bodySmall,
                color = scheme.onSurfaceVariant,
            )
            if (card.exams.isNotEmpty()) {
                // Each exam shows its name, then its weight and its score, both passed through
                // asMark, with an arrow between them. In the sample, the first exam's weight is
                // "40.00" and its score is "81.5".
                Text(
                    card.exams.joinToString(" · ") { "${it.name} ${it.weightPercent.asMark()}% → ${it.percentage.asMark()}%" },
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
        Card {
            // With no subjects a note stands in, but the co-scholastic rows below still render.
            if (card.subjects.isEmpty()) EmptyNote("No marks yet.")
            card.subjects.forEachIndexed { index, subject ->
                if (index > 0) Rule()
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        Text(subject.name, fontWeight = FontWeight.SemiBold)
                        // termsLine and partsLine both receive the card's exam list; a null from
                        // partsLine skips that exam's extra line.
                        Text(subject.termsLine(card.exams), style = MaterialTheme.typography.bodySmall, color = scheme.onSurfaceVariant)
                        subject.perExam.mapNotNull { it.partsLine(card.exams) }.forEach {
                            Text(it, style = MaterialTheme.typography.bodySmall, color = scheme.onSurfaceVariant)
                        }
                    }
                    // The percentage appears only when card.percentageShown is set, and the grade
                    // follows it. In the sample, the English line is its asMark percentage and
                    // "%", then " · A2". Only a result of exactly "FAIL" turns the line red.
                    Text(
                        listOfNotNull(if (card.percentageShown) "${subject.percentage.asMark()}%" else null, subject.grade).joinToString(" · "),
                        fontWeight = FontWeight.SemiBold,
                        color = if (subject.result == "FAIL") scheme.error else scheme.onSurface,
                    )
                }
            }
            // Every co-scholastic row is preceded by a rule, including the first, and a missing
            // grade shows as a dash.
            card.coScholastic.forEach { co ->
                Rule()
                Row { Text(co.name, Modifier.weight(1f)); Text(co.grade ?: "—", fontWeight = FontWeight.SemiBold) }
            }
        }
        Card {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    // Percentage (when shown), grade and CGPA join with " · "; when all three are
                    // absent, the blank result becomes a dash.
                    Text(
                        listOfNotNull(if (card.percentageShown) "${card.percentage.asMark()}%" else null, card.grade, card.cgpa?.let { "CGPA $it" })
                            .joinToString(" · ").ifBlank { "—" },
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.Bold,
                    )
                    // Rank falls back to a dash when classSize is missing, so rank 3 in a class of
                    // 32 reads "Rank 3 of 32". Attendance and the aggregate note follow, and nulls
                    // are dropped.
                    Text(
                        listOfNotNull(card.rank?.let { "Rank $it of ${card.classSize ?: "—"}" }, card.attendancePercent?.let { "Attendance $it%" }, card.aggregateNote)
                            .joinToString(" · "),
                        style = MaterialTheme.typography.bodySmall,
                        color = scheme.onSurfaceVariant,
                    )
                }
                // The verdict shows only when showsVerdict is set. isIncomplete replaces the
                // result text, but the colour still depends on whether result is "FAIL".
                if (card.showsVerdict) {
                    Text(
                        if (card.isIncomplete) "Not complete yet" else card.result,
                        fontWeight = FontWeight.Bold,
                        color = if (card.result == "FAIL") scheme.error else scheme.primary,
                    )
                }
            }
        }
    }
}

/**
 * The defaults weight the two exams 40 and 60. Callers can set remark to null, or status to
 * another result, to preview the other branches.
 */
internal fun previewCard(
    exams: List<ReportCardExam> = listOf(ReportCardExam(1L, "Half Yearly", "40.00", "81.5"), ReportCardExam(2L, "Annual", "60.00", "88")),
    subjects: List<ReportCardSubject> = listOf(
        ReportCardSubject(1L, "English", listOf(ReportCardSubjectMark(1L, "78", "100"), ReportCardSubjectMark(2L, "85", "100")), "82.2", "A2", "PASS"),
        ReportCardSubject(2L, "Mathematics", listOf(ReportCardSubjectMark(1L, "85", "100"), ReportCardSubjectMark(2L, "91", "100")), "88.6", "A2", "PASS"),
    ),
    remark: String? = "Steady work all year.",
    status: String = "PASS",
) = ReportCard(
    1L, "Asha Verma", "A-102", "7", "Class 5", "A", "2026-27", exams, subjects,
    percentage = "85.4", grade = "A2", result = status, remark = remark, rank = 3, classSize = 32,
)
