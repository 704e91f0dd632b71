/*
 * Builds the Compose content for the promotion screen's setup and result steps from a
 * PromotionState and reports every user action as a PromotionIntent through the onIntent callback.
 * setupStepBody picks one branch from the state: no source class chosen, students loading, no
 * rows, or a counts item followed by student rows. SessionCard holds the From and Into pickers and
 * the controls for creating the next year's classes. resultStepContent lists each promotion
 * outcome with an Undo action. Apart from SessionCard's local flag for the year dialog, these
 * functions keep no state of their own and only read what the state passes in.
 */
package online.renlenex.app.feature.students.promote

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.outlined.School
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import online.renlenex.app.domain.model.PromoteResult
import online.renlenex.app.domain.model.RolledForwardClasses
import online.renlenex.app.domain.model.SchoolClass
import online.renlenex.app.domain.model.StudentSummary
import online.renlenex.app.ui.component.AppButton
import online.renlenex.app.ui.component.AppButtonVariant
import online.renlenex.app.ui.component.AppFlatCard
import online.renlenex.app.ui.component.AppRowsShimmer
import online.renlenex.app.ui.component.AppSelect
import online.renlenex.app.ui.component.AppShimmerBlock
import online.renlenex.app.ui.component.AppShimmerHost
import online.renlenex.app.ui.component.AppSwitchRow
import online.renlenex.app.ui.component.appLinkColor

// Shimmer placeholder shown while the promotion data loads.
@Composable
internal fun LoadingBlock() {
    Column(Modifier.padding(top = 4.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
        // The first block and six rows share one AppShimmerHost, while the five rows on the next
        // line sit outside it.
        AppShimmerHost { AppShimmerBlock(340.dp, 130.dp); AppRowsShimmer(6) }
        AppRowsShimmer(5)
    }
}

// Centered title and subtitle shown when there is nothing to list.
@Composable
internal fun EmptyLine(title: String, subtitle: String) {
    val scheme = MaterialTheme.colorScheme
    Column(
        Modifier.fillMaxWidth().padding(vertical = 48.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Text(title, color = scheme.onSurface,
            style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.ExtraBold,
            textAlign = TextAlign.Center)
        // widthIn caps the subtitle at 380dp, so long text wraps into a narrow centred column on
        // wide screens instead of spanning the full width.
        Text(subtitle, color = scheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium, textAlign = TextAlign.Center,
            modifier = Modifier.widthIn(max = 380.dp))
    }
}

// Builds the lazy-list content of the setup step: session card, roll-forward notice,
// then either a prompt, a loading spinner, an empty line, or the counts and student rows.
internal fun LazyListScope.setupStepBody(
    state: PromotionState,
    onIntent: (PromotionIntent) -> Unit,
) {
    // The session item and the optional banner are emitted before the branch, so they show
    // whatever the loading or selection state is.
    SetupSessionItem(state, onIntent)
    // The roll-forward banner appears only while rollForwardSummary is non-null.
    state.rollForwardSummary?.let { summary -> SetupResultBanner(summary) }
    // The order of checks matters: with no source class selected, the prompt shows even if
    // isLoadingStudents is set, and the empty case is reached only after loading has finished.
    if (state.selectedSourceClassId == null) {
        // The string keys "pick", "loading" and "counts" never equal the Long student-id keys used
        // for rows, so they cannot clash with those rows.
        item(key = "pick") { setupStepPickItem(state) }
    } else if (state.isLoadingStudents) {
        item(key = "loading") {
            Box(Modifier.fillMaxWidth().padding(48.dp), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
        }
    } else if (state.rows.isEmpty()) {
        SetupEmptyItem(state)
    } else {
        item(key = "counts") { setupStepCountsItem(state, onIntent) }
        // Rows are keyed by student.id, so Compose keeps each row's item state when the list
        // changes; two rows with the same id would break the unique-key rule of lazy lists.
        itemsIndexed(
            state.rows,
            key = { _, row -> row.student.id },
        ) { _, row ->
            Row(
                Modifier.fillMaxWidth().padding(vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) { StudentRowContent(row, onIntent) }
        }
    }
}

/**
 * The session card: From → Into class pickers, with a small link to edit the years.
 */
@Composable
internal fun SessionCard(
    state: PromotionState,
    onIntent: (PromotionIntent) -> Unit,
    modifier: Modifier = Modifier,
) {
    val scheme = MaterialTheme.colorScheme
    // destination is null when targetClassId is null or matches none of targetClasses, which makes
    // the Into picker fall back to "Pick a class".
    val destination = state.targetClasses.firstOrNull { it.id == state.targetClassId }
    // The dialog flag is local remembered state, not part of PromotionState, so it is lost if the
    // card leaves composition.
    var showYears by remember { mutableStateOf(false) }
    AppFlatCard(modifier) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // From / Into pickers.
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // The shown value joins the source class label and fromYear with " · "; for
                // example, label "Blue" with fromYear 7 reads "Blue · 7". With no source class it
                // reads "Pick a class".
                ClassPick(
                    label = "From", value = state.sourceClass?.label?.let { "$it · ${state.fromYear}" } ?: "Pick a class",
                    classes = state.sourceClasses, enabled = state.sourceClasses.isNotEmpty(),
                    modifier = Modifier.weight(1f),
                    onPick = { onIntent(PromotionIntent.SourceClassChanged(it)) },
                )
                Icon(Icons.AutoMirrored.Filled.ArrowForward, contentDescription = "into",
                    modifier = Modifier.size(18.dp), tint = scheme.onSurfaceVariant)
                // The Into picker stays disabled until a source class is chosen and there is at
                // least one target class.
                ClassPick(
                    label = "Into",
                    value = when {
                        // This case is checked first, so "No … classes yet" wins even when a
                        // destination class id still matches.
                        state.targetYearHasNoClasses -> "No ${state.toYear} classes yet"
                        destination != null -> "${destination.label} · ${state.toYear}"
                        else -> "Pick a class"
                    },
                    classes = state.targetClasses,
                    enabled = state.selectedSourceClassId != null && state.targetClasses.isNotEmpty(),
                    modifier = Modifier.weight(1f),
                    onPick = { onIntent(PromotionIntent.TargetClassChanged(it)) },
                )
            }
            // Editable years.
            Text(
                "Change year", style = MaterialTheme.typography.labelLarge,
                color = appLinkColor(), fontWeight = FontWeight.ExtraBold,
                modifier = Modifier
                    .clip(RoundedCornerShape(8.dp))
                    .clickable(role = Role.Button) { showYears = true }
                    .padding(vertical = 4.dp),
            )
            // The fee-copy switch and the create button appear only when the target year has no
            // classes; the switch sends CopyFeesToggled with its new value.
            if (state.targetYearHasNoClasses) {
                HorizontalDivider(color = scheme.surfaceVariant)
                AppSwitchRow(
                    title = "Copy the fee plan too",
                    subtitle = "${state.toYear} classes start with this year's fees",
                    checked = state.copyFeesOnRoll,
                    onCheckedChange = { onIntent(PromotionIntent.CopyFeesToggled(it)) },
                )
                // While isRollingForward is true, the button shows "Creating classes…" as its
                // loading text.
                AppButton(
                    text = "Create ${state.toYear} classes",
                    onClick = { onIntent(PromotionIntent.RollForwardClicked) },
                    variant = AppButtonVariant.Secondary,
                    isLoading = state.isRollingForward,
                    loadingText = "Creating classes…",
                    fullWidth = false,
                    compact = true,
                )
            }
        }
    }
    // Each year picked is sent at once; Done closes the dialog.
    if (showYears) {
        // onDismiss only clears the local flag; the year changes have already been sent through
        // onIntent.
        YearDialog(state, onIntent, onDismiss = { showYears = false })
    }
}

@Composable
private fun setupStepPickItem(state: PromotionState) {
    // The subtitle tells the user to add a class first when sourceClasses is empty, and otherwise
    // asks them to pick one.
    EmptyLine(
        title = "Choose a class to promote from",
        subtitle = if (state.sourceClasses.isEmpty()) {
            "There are no classes yet. Add a class first, then come back to promote its students."
        } else {
            "Pick the class whose students you want to move forward."
        },
    )
}

@Composable
private fun setupStepCountsItem(state: PromotionState, onIntent: (PromotionIntent) -> Unit,) {
    // This wrapper only forwards the state and callback to CountsLine, so the "counts" item has
    // its own composable.
    CountsLine(state, onIntent)
}

// Lazy list content for the promotion results: a banner item followed by one row per
// outcome, keyed by student id.
internal fun LazyListScope.resultStepContent(
    result: PromoteResult,
    state: PromotionState,
    studentsById: Map<Long, StudentSummary>,
    onIntent: (PromotionIntent) -> Unit,
) {
    // The "banner" string key cannot clash with the Long student-id keys of the outcome rows
    // below.
    item(key = "banner") {
        resultStepItem(result, state)
    }
    // Outcomes are keyed by studentId, so each result must name a different student.
    itemsIndexed(result.results, key = { _, outcome -> outcome.studentId }) { _, outcome ->
        Row(Modifier.fillMaxWidth().padding(vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
            // When studentsById has no entry for the id, the row shows the numeric id as text
            // instead of a name.
            Text(studentsById[outcome.studentId]?.fullName ?: outcome.studentId.toString(), Modifier.weight(1f), fontWeight = FontWeight.Bold)
            // A student already in undoneStudentIds gets a static "Undone" label instead of a
            // button, so undo cannot be requested twice from this row.
            when {
                // Every other row's Undo button is disabled while undoingStudentId is non-null, so
                // only one undo can be in progress at a time across the whole list.
                outcome.studentId in state.undoneStudentIds -> Text("Undone", color = MaterialTheme.colorScheme.onSurfaceVariant)
                else -> TextButton(
                    onClick = { onIntent(PromotionIntent.UndoStudent(outcome.studentId)) },
                    enabled = state.undoingStudentId == null,
                ) { Text("${pastTense(outcome.result)} · Undo") }
            }
        }
    }
}
