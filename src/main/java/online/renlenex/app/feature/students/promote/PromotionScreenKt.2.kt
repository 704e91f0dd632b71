package online.renlenex.app.feature.students.promote

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.School
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import online.renlenex.app.domain.model.RolledForwardClasses

// Builds the lazy-list content of the setup step: session card, roll-forward notice,
// then either a prompt, a loading spinner, an empty line, or the counts and student rows.
private fun LazyListScope.setupStepBody(
    state: PromotionState,
    onIntent: (PromotionIntent) -> Unit,
) {
    // The fixed keys must stay distinct from each other and from the student-id keys below, or the
    // lazy list rejects the duplicate.
    item(key = "session") { setupStepSessionItem(state, onIntent) }
    // The roll-forward notice appears only while a summary is present, and its key sits ahead of
    // the class-dependent items.
    state.rollForwardSummary?.let { summary ->
        item(key = "rolled") { setupStepRolledItem(summary) }
    }
    // Branch order matters. With no source class chosen the prompt wins even if a load is running,
    // and loading hides any old rows so the empty message only shows once a load has finished.
    if (state.selectedSourceClassId == null) {
        item(key = "pick") { setupStepPickItem(state) }
    } else if (state.isLoadingStudents) {
        item(key = "loading") {
            Box(Modifier.fillMaxWidth().padding(48.dp), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
        }
    } else if (state.rows.isEmpty()) {
        item(key = "empty") {
            setupStepEmptyItem(state)
        }
    } else {
        item(key = "counts") { setupStepCountsItem(state, onIntent) }
        // Rows are keyed by student id, so each row keeps its Compose state when the list reorders
        // or changes. Duplicate ids would make the lazy list throw.
        itemsIndexed(
            state.rows,
            key = { _, row -> row.student.id },
        ) { _, row ->
            PromotionRowItem(state, onIntent, row)
        }
    }
}

/**
 * The session card — From/To class pickers and the carry-over-fees toggle.
 */
@Composable
private fun SessionCard(
    state: PromotionState,
    onIntent: (PromotionIntent) -> Unit,
) {

    SectionCard(
        leadingIcon = { Icon(Icons.Outlined.School, null, tint = VioletAccent, modifier = Modifier.size(18.dp)) },
        title = "Session",
        subtitle = "From one class to the next — students, subjects, fees, receipt numbers.",
        accent = VioletAccent,
        modifier = Modifier.padding(horizontal = 20.dp),
        contentPadding = PaddingValues(
            start = Spacing.l, end = Spacing.l, top = Spacing.l, bottom = Spacing.xl,
        ),
    ) {
        Column(Modifier.fillMaxWidth()) {
            // From + To classes, stacked for tap-target sanity.
            Column(Modifier.fillMaxWidth()) {
                ClassPickerAdapter(
                    label = "From class",
                    options = state.sourceClassOptions,
                    selectedId = state.selectedSourceClassId,
                    onSelect = { onIntent(PromotionIntent.SourceClassChanged(it)) },
                    modifier = Modifier.fillMaxWidth(),
                )
                Spacer(Modifier.height(Spacing.m))
                ClassPickerAdapter(
                    label = "To class",
                    options = state.targetClassOptions,
                    selectedId = state.selectedTargetClassId,
                    onSelect = { onIntent(PromotionIntent.TargetClassChanged(it)) },
                    modifier = Modifier.fillMaxWidth(),
                )
            }

            // Carry-over fees toggle.
            Spacer(Modifier.height(Spacing.m))
            CopyFeesToggle(
                checked = state.copyFees,
                onCheckedChange = { onIntent(PromotionIntent.CopyFeesToggled(it)) },
            )
        }
    }
}

@Composable
private fun setupStepSessionItem(state: PromotionState, onIntent: (PromotionIntent) -> Unit,) {
    SessionCard(
        state = state,
        onIntent = onIntent,
    )
}

@Composable
private fun setupStepRolledItem(summary: RolledForwardClasses) {
    RolledForwardNotice(
        sourceLabel = summary.sourceClassLabel,
        targetLabel = summary.targetClassLabel,
        feesCarriedOver = summary.feesCarriedOver, createdTargetClass = summary.createdTargetClass,
    )
}

@Composable
private fun setupStepPickItem(state: PromotionState) {
    // The subtitle tells apart having no classes at all from having classes but none picked yet.
    EmptyLine(
        title = "Choose a class to promote from",
        subtitle = if (state.sourceClassOptions.isEmpty()) {
            "There are no classes yet. Add a class first, then come back to promote its students."
        } else {
            "Pick the class whose students you want to move forward."
        },
    )
}

@Composable
private fun setupStepEmptyItem(state: PromotionState,) {
    // The selected id can be set while sourceClass resolves to null, so the title falls back to a
    // generic phrase instead of failing.
    val src = state.sourceClass?.label ?: "this class"
    EmptyLine(
        title = "No students in $src",
        subtitle = "Nobody is enrolled there yet. Try another class.",
    )
}

@Composable
private fun setupStepCountsItem(state: PromotionState, onIntent: (PromotionIntent) -> Unit,) {
    CountsLine(state, onIntent)
}
