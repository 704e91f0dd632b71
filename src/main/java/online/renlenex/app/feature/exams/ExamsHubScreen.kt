/*
 * Renders the exams hub page, with a final-result card, the current year's exam list and, for
 * users who can manage, a settings group with a class-rank switch. ExamsHubScreen collects state
 * from two Koin view models and passes it, along with navigation callbacks, into the stateless
 * ExamsHubContent. Rank visibility is read from and written to ExamsViewModel, while everything
 * else comes from ExamsHubViewModel and goes back to it as ExamsHubIntent values. FinalCard draws
 * the share summary, and previewHub feeds both previews.
 */
package online.renlenex.app.feature.exams

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.KeyboardArrowRight
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.AssignmentTurnedIn
import androidx.compose.material.icons.outlined.Grade
import androidx.compose.material.icons.outlined.Layers
import androidx.compose.material.icons.outlined.Rule
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import org.koin.compose.viewmodel.koinViewModel

import online.renlenex.app.core.session.RefreshOnRequest
import online.renlenex.app.domain.model.Exam
import online.renlenex.app.domain.model.ExamStage
import online.renlenex.app.domain.model.ExamStatus
import online.renlenex.app.domain.model.FinalResultExam
import online.renlenex.app.domain.model.FinalResultSetup
import online.renlenex.app.domain.model.ResultRule
import online.renlenex.app.theme.extendedColors
import online.renlenex.app.theme.AppTheme
import online.renlenex.app.ui.component.AppBanner
import online.renlenex.app.ui.component.AppBannerType
import online.renlenex.app.ui.component.AppButton
import online.renlenex.app.ui.component.AppButtonVariant
import online.renlenex.app.ui.component.AppCardHeading
import online.renlenex.app.ui.component.AppFlatCard
import online.renlenex.app.ui.component.AppGroupedRow
import online.renlenex.app.ui.component.AppNavGroup
import online.renlenex.app.ui.component.AppNavItem
import online.renlenex.app.ui.component.AppPageAction
import online.renlenex.app.ui.component.AppRowsShimmer
import online.renlenex.app.ui.component.AppSwitchRow
import online.renlenex.app.ui.component.AuthBadge
import online.renlenex.app.ui.component.SectionBody
import online.renlenex.app.ui.component.SectionPageHeader

/** The exams hub: this year's exams, the final result and, for managers, the exam settings. */
@Composable
fun ExamsHubScreen(
    onExamClick: (Long) -> Unit, onNewExam: () -> Unit, onFinalResult: () -> Unit,
    onPassRule: () -> Unit, onGradeScales: () -> Unit, onSubjects: () -> Unit,
    viewModel: ExamsHubViewModel = koinViewModel(),
    settings: ExamsViewModel = koinViewModel(),
) {
    // Collection is lifecycle-aware, so updates are not collected while the screen is below the
    // started state.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // The hub's own view model only reads the exam settings; the rank switch is ExamsViewModel's.
    val ranks by settings.state.collectAsStateWithLifecycle()
    // The block calls reload on the hub view model each time RefreshOnRequest invokes it.
    RefreshOnRequest { viewModel.reload() }
    // Arguments are passed by position, and ExamsHubContent takes onGradeScales and onSubjects
    // before onPassRule. Because these callbacks share one type, reordering either parameter list
    // would silently swap navigation targets rather than fail to compile.
    ExamsHubContent(
        state, viewModel::onIntent, onExamClick, onNewExam,
        onFinalResult, onGradeScales, onSubjects, onPassRule,
        ranks.showRank, { settings.onIntent(ExamsIntent.ShowRankChanged(it)) },
    )
}

/**
 * Stateless body: it only reads the given state and reports through callbacks. The defaults for
 * onPassRule, showRank and onShowRank let the previews omit them, which leaves the rank switch off
 * and inert.
 */
@Composable
fun ExamsHubContent(
    state: ExamsHubState, onIntent: (ExamsHubIntent) -> Unit,
    onExamClick: (Long) -> Unit, onNewExam: () -> Unit, onFinalResult: () -> Unit,
    onGradeScales: () -> Unit, onSubjects: () -> Unit, onPassRule: () -> Unit = {},
    showRank: Boolean = false, onShowRank: (Boolean) -> Unit = {},
) {
    // Read once so the exam rows and the settings items draw from the same tint set.
    val tints = MaterialTheme.extendedColors.tints
    // The bottom safe-drawing inset is added inside the scroll, so the last row can scroll clear
    // of the system bars.
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(bottom = 24.dp)
            .windowInsetsPadding(WindowInsets.safeDrawing.only(WindowInsetsSides.Bottom)),
    ) {
        // The "New exam" action appears only when canManage is true; otherwise the header gets an
        // empty action list.
        SectionPageHeader(
            "Exams",
            if (state.canManage) listOf(AppPageAction("New exam", Icons.Outlined.Add, onNewExam, true)) else emptyList(),
            "Session ${state.year}",
        )
        SectionBody {
            // The card is skipped entirely when no final-result setup has loaded.
            state.final?.let { FinalCard(it, onFinalResult) }
            AppCardHeading("This year's exams")
            // Branch order matters. Loading wins over everything, so stale exams are hidden behind
            // the shimmer. An error shows the banner only when there are no exams to fall back on,
            // so an error with existing exams still shows the list.
            when {
                state.loading -> AppRowsShimmer(3, false)
                state.error != null && state.exams.isEmpty() -> Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    AppBanner(state.error, AppBannerType.Error)
                    AppButton(
                        "Retry", { onIntent(ExamsHubIntent.Refresh) },
                        variant = AppButtonVariant.Secondary, fullWidth = false,
                    )
                }
                // The emptiness check uses ordered while the error branch above checks exams, and
                // the rows below are also drawn from ordered.
                state.ordered.isEmpty() -> Text(
                    if (state.canManage) "No exams this year yet. Create one — call it anything, pick the classes and subjects, and set the marks."
                    else "No exams this year yet.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                )
                else -> Column {
                    // Index and total size let AppGroupedRow shape each row by its position in the
                    // group.
                    state.ordered.forEachIndexed { index, exam ->
                        AppGroupedRow(index, state.ordered.size, { onExamClick(exam.id) }) {
                            // There is no else branch, so any new ExamStage value must get a tone
                            // here for this when to compile.
                            val tone = when (exam.stage) {
                                ExamStage.PUBLISHED -> tints.teal
                                ExamStage.MARKING -> tints.amber
                                ExamStage.NOT_STARTED -> tints.navy
                            }
                            // With large text the badge is dropped and the stage moves under the name.
                            val big = largeText()
                            // At large text sizes the badge and the right-hand stage column are
                            // both dropped, giving the name column the full width.
                            if (!big) AuthBadge(Icons.Outlined.AssignmentTurnedIn, tone, size = 36.dp)
                            // The first matching case wins. A published stage always reads "All
                            // classes". Half Yearly in the preview, with 2 of its 10 classes
                            // published, reads "2 of 10 classes published". An exam with no
                            // published class, 41 submitted and 56 papers reads "41 of 56 papers
                            // in".
                            val stateLine = when {
                                exam.stage == ExamStage.PUBLISHED -> "All classes"
                                exam.publishedClasses > 0 ->
                                    "${exam.publishedClasses} of ${exam.classCount} classes published"
                                else -> "${exam.papersSubmitted} of ${exam.papers} papers in"
                            }
                            Column(verticalArrangement = Arrangement.spacedBy(2.dp), modifier = Modifier.weight(1f)) {
                                Text(
                                    exam.name, color = MaterialTheme.colorScheme.onSurface,
                                    fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.titleSmall,
                                )
                                // The class count is pluralised only on exactly one: 1 gives "1
                                // class", while 0 or 10 give "classes".
                                Text(
                                    examLine(exam.weightPercent, exam.resultFormat) +
                                        " · ${exam.classCount} ${if (exam.classCount == 1) "class" else "classes"}",
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    style = MaterialTheme.typography.bodySmall,
                                )
                                // This is the large-text placement of the same tag and state line
                                // that the right-hand column shows otherwise, so exactly one of
                                // the two blocks renders.
                                if (big) {
                                    ExamStageTag(exam.stage)
                                    Text(stateLine, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
                                }
                            }
                            if (!big) Column(
                                verticalArrangement = Arrangement.spacedBy(2.dp),
                                horizontalAlignment = Alignment.End,
                            ) {
                                ExamStageTag(exam.stage)
                                Text(stateLine, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
                            }
                        }
                    }
                }
            }

            // The settings headings, links and rank switch are hidden from users who cannot
            // manage.
            if (state.canManage) {
                AppCardHeading("Settings")
                // The pass-rule subtitle shows the rule summary once settings are present, and
                // falls back to fixed text while they are null.
                AppNavGroup(null, listOf(
                    AppNavItem(
                        Icons.Outlined.Rule, tints.teal, "Pass rule",
                        state.settings?.let { ResultRule.summary(it) } ?: "Who passes, for every exam",
                        onClick = onPassRule,
                    ),
                    AppNavItem(
                        Icons.Outlined.Grade, tints.plum, "Grade scales",
                        "For results shown as grades", onClick = onGradeScales,
                    ),
                    AppNavItem(
                        Icons.Outlined.Layers, tints.navy, "Subjects",
                        "Now its own section — what each class is taught", onClick = onSubjects,
                    ),
                ))
                // The switch state lives in ExamsViewModel, not the hub state, so toggling it
                // never touches ExamsHubState.
                AppSwitchRow("Class rank", showRank, onShowRank, subtitle = "Show each child's rank in the class on the report card")
            }
        }
    }
}

/**
 * The final-result card: how far the exams' shares add up, with a bar
 * that fills towards 100%.
 */
@Composable
private fun FinalCard(setup: FinalResultSetup, onClick: () -> Unit) {
    val tints = MaterialTheme.extendedColors.tints
    // One tone drives the card, badge, texts and bar: teal when the setup is complete, amber
    // otherwise.
    val tone = if (setup.isComplete) tints.teal else tints.amber
    AppFlatCard(Modifier.fillMaxWidth(), tone, onClick) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                AuthBadge(Icons.Outlined.Layers, tone, size = 36.dp)
                Column(Modifier.weight(1f)) {
                    Text(
                        "Final result ${setup.academicYear}",
                        color = tone.onColorContainer, fontWeight = FontWeight.ExtraBold,
                        style = MaterialTheme.typography.titleSmall,
                    )
                    Text(
                        text = when {
                            // Checked in order. An empty exam list never shows a percentage, and
                            // completeness is tested before the over-100 case. For example, a
                            // total of 120 shows the over-100 message, and a total of 50 falls
                            // through to "needs 100%".
                            setup.exams.isEmpty() -> "Exams you create add up to it"
                            setup.isComplete -> "Exams add up to 100% · shows once all are published"
                            setup.total > 100.0 -> "Exams add up to ${setup.total.trimShare()}% · over 100%, fix the shares"
                            else -> "Exams add up to ${setup.total.trimShare()}% · needs 100%"
                        },
                        color = tone.onColorContainer, style = MaterialTheme.typography.bodySmall,
                    )
                }
                Icon(Icons.AutoMirrored.Outlined.KeyboardArrowRight, null, tint = tone.onColorContainer)
            }
            // How much of 100% the exam shares cover.
            Box(Modifier.fillMaxWidth().height(6.dp).clip(RoundedCornerShape(3.dp))
                .background(MaterialTheme.colorScheme.surface)) {
                // The fill fraction is total divided by 100, clamped to 0..1. A total of 50 fills
                // half the track, while 120 fills it fully instead of overflowing, and a negative
                // total draws nothing.
                Box(Modifier.fillMaxWidth((setup.total / 100.0).toFloat().coerceIn(0f, 1f))
                    .height(6.dp).clip(RoundedCornerShape(3.dp)).background(tone.onColorContainer))
            }
        }
    }
}

/**
 * Sample state used only by the two previews. Its exams mix published and draft status with
 * different paper counts, and its final setup lists shares of 10, 30 and 10, which sum to 50.
 */
internal val previewHub = ExamsHubState(
    year = "2026-27", canManage = true, loading = false,
    exams = listOf(
        Exam(
            id = 1L, name = "Unit Test 1", academicYear = "2026-27", type = "OTHER",
            status = ExamStatus.PUBLISHED, weightPercent = "10.00",
            classCount = 10,
            publishedClasses = 10, papers = 56, papersSubmitted = 56,
        ),
        Exam(
            id = 2L, name = "Half Yearly", academicYear = "2026-27", type = "OTHER",
            status = ExamStatus.DRAFT, weightPercent = "30.00",
            classCount = 10, resultFormat = "MARKS_GRADE",
            publishedClasses = 2, papers = 56, papersSubmitted = 41,
        ),
        Exam(
            id = 3L, name = "Unit Test 2", academicYear = "2026-27", type = "OTHER",
            status = ExamStatus.DRAFT, weightPercent = "10.00",
            classCount = 10, papers = 56,
        ),
    ),
    final = FinalResultSetup(
        "2026-27",
        listOf(
            FinalResultExam(1L, "Unit Test 1", "10"),
            FinalResultExam(2L, "Half Yearly", "30"),
            FinalResultExam(3L, "Unit Test 2", "10"),
        ),
        "50",
    ),
)

/**
 * Phone-width preview at 390dp, with AppTheme given false and the default rank switch.
 */
@Preview(widthDp = 390, heightDp = 900)
@Composable
fun ExamsHubPhonePreview() { AppTheme(false) { ExamsHubContent(previewHub, {}, {}, {}, {}, {}, {}, {}) } }

/**
 * The same content at a 1200dp width, with AppTheme given true, to check the wide layout.
 */
@Preview(widthDp = 1200, heightDp = 800)
@Composable
fun ExamsHubWidePreview() { AppTheme(true) { ExamsHubContent(previewHub, {}, {}, {}, {}, {}, {}, {}) } }
