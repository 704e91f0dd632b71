/*
 * These composables draw parts of the new-exam form from a NewExamState and report what the user
 * does through the onIntent callback, without changing any state themselves. SchemeLine shows
 * which assessment scheme applies and sends SchemePicked with the chosen scheme's id.
 * ClassPickerCardContent lists the classes and sends ClassToggled or AllClassesToggled. Both only
 * read the state, so the screen changes only when the caller handles an intent and passes a new
 * state back in.
 */
package online.renlenex.app.feature.exams

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CheckBox
import androidx.compose.material.icons.outlined.CheckBoxOutlineBlank
import androidx.compose.material.icons.outlined.Tune
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import online.renlenex.app.ui.component.AppDropdownField
import online.renlenex.app.ui.component.AppLoadingBlock

// Row showing the assessment scheme in use, with a picker to change it.
// Draws nothing when there are no schemes to choose from.
@Composable
internal fun ColumnScope.SchemeLine(
    state: NewExamState,
    onIntent: (NewExamIntent) -> Unit,
) {
    // The return comes before any layout is emitted, so the row takes no space at all rather than
    // showing an empty picker.
    if (state.schemes.isEmpty()) return

    val colors = MaterialTheme.colorScheme
    // commonScheme can be null; the else branches of both texts below cover that case.
    val scheme = state.commonScheme

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(colors.secondaryContainer)
            .padding(horizontal = 14.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            Icons.Outlined.Tune,
            contentDescription = null,
            tint = colors.onSecondaryContainer,
            modifier = Modifier.size(20.dp),
        )
        Spacer(Modifier.size(12.dp))
        Column(Modifier.weight(1f)) {
            Text(
                when {
                    // schemesDiffer is checked before the scheme, so the per-subject wording wins
                    // even when commonScheme is not null.
                    state.schemesDiffer -> "Schemes: one per subject"
                    scheme != null -> "Scheme: ${scheme.name}"
                    else -> "No scheme — these totals are the form's own"
                },
                style = MaterialTheme.typography.bodyMedium,
                fontWeight = FontWeight.SemiBold,
                color = colors.onSecondaryContainer,
            )
            Text(
                when {
                    state.schemesDiffer -> "Each subject keeps the scheme written for it"
                    // The subtitle shows the scheme's scopeLabel under its name.
                    scheme != null -> scheme.scopeLabel
                    else -> "Pick one to mark these papers the way the school does"
                },
                style = MaterialTheme.typography.bodySmall,
                color = colors.onSecondaryContainer,
            )
        }
        Spacer(Modifier.size(10.dp))
        // With an empty label and the fixed value "Change", the field reads like a button. Each
        // option pairs the text shown, such as "Term · 100" for a scheme with 100 total marks,
        // with the scheme id that is sent back. remember(onIntent) keeps the same selection lambda
        // across recompositions until onIntent itself changes.
        AppDropdownField(
            label = "",
            value = "Change",
            options = state.schemes.map { "${it.name} · ${it.totalMarks}" to it.id },
            onSelected = remember(onIntent) { { id: Long -> onIntent(NewExamIntent.SchemePicked(id)) } },
            modifier = Modifier.width(150.dp),
        )
    }
}

// Content of the card listing the classes: bulk clear/select-all buttons and a checkbox row per class.
@Composable internal fun ClassPickerCardContent(state: NewExamState, scheme: ColorScheme, onIntent: (NewExamIntent) -> Unit) {
        when {
            // The selection controls appear only once at least one class exists; until then the
            // card shows a loading block while loading and the empty note otherwise.
            state.classes.isEmpty() -> if (state.isLoading) AppLoadingBlock() else EmptyNote("No classes for this year yet.")

            else -> {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // For example, with 5 classes and 2 ids selected this reads "2 of 5 selected".
                    Text(
                        text = "${state.selectedClassIds.size} of ${state.classes.size} selected",
                        style = MaterialTheme.typography.bodySmall,
                        color = scheme.onSurfaceVariant,
                        modifier = Modifier.weight(1f),
                    )
                    // Clear sends AllClassesToggled(false) and is disabled when nothing is
                    // selected.
                    TextButton(
                        onClick = { onIntent(NewExamIntent.AllClassesToggled(false)) },
                        enabled = state.selectedClassIds.isNotEmpty(),
                    ) { Text("Clear") }
                    // Select all is enabled only while fewer ids are selected than there are
                    // classes, so with 5 of 5 selected it is disabled.
                    TextButton(
                        onClick = { onIntent(NewExamIntent.AllClassesToggled(true)) },
                        enabled = state.selectedClassIds.size < state.classes.size,
                    ) { Text("Select all") }
                }
                Rule()
                // The index check puts a spacer only between rows, never before the first one.
                state.classes.forEachIndexed { index, klass ->
                    if (index > 0) Spacer(Modifier.height(2.dp))
                    // Membership in selectedClassIds decides both the checkbox icon and its tint.
                    val selected = klass.id in state.selectedClassIds
                    // The whole row is the tap target and sends only the class id; the caller
                    // decides whether that adds or removes the class.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { onIntent(NewExamIntent.ClassToggled(klass.id)) }
                            .padding(vertical = 8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Icon(
                            imageVector = if (selected) Icons.Outlined.CheckBox else Icons.Outlined.CheckBoxOutlineBlank,
                            contentDescription = null,
                            tint = if (selected) scheme.primary else scheme.onSurfaceVariant,
                            modifier = Modifier.size(20.dp),
                        )
                        Spacer(Modifier.size(10.dp))
                        Text(klass.label, style = MaterialTheme.typography.bodyMedium)
                    }
                }
            }
        }
}
