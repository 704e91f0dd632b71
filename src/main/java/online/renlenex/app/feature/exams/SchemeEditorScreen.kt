package online.renlenex.app.feature.exams

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Tune
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Scope and result-rule cards for a scheme, followed by a note on who the scheme applies to.
 * On wider panes the actions are shown here as well.
 */
@Composable
private fun ColumnScope.ScopePanel(
    state: SchemeEditorState,
    onIntent: (SchemeEditorIntent) -> Unit,
    pane: ExamPane,
) {
    val scheme = MaterialTheme.colorScheme
    // The error text is drawn only when errorMessage is non-null.
    state.errorMessage?.let { Text(it, color = scheme.error, style = MaterialTheme.typography.bodyMedium) }
    Text("Applies to", style = MaterialTheme.typography.labelLarge, fontWeight = FontWeight.SemiBold)
    Card {
        // Pressing Done on the keyboard sends Save straight away, so the form can be saved from
        // this field without leaving it.
        RenlenexNumberField(
            value = state.maxSubjectTotal,
            onValueChange = { onIntent(SchemeEditorIntent.SetMaxSubjectTotal(it)) },
            label = "One subject's full marks, as a whole number (e.g. 100)",
            error = state.maxSubjectTotalError,
            supportingText =
                "Every subject's raw marks are scaled to fit out of this before the result is worked out.",
            keyboardActions = KeyboardActions(onDone = { onIntent(SchemeEditorIntent.Save) }),
        )
    }
    Text("Result rule", style = MaterialTheme.typography.labelLarge, fontWeight = FontWeight.SemiBold)
    Card {
        RenlenexNumberField(
            value = state.qualifyingPercent,
            onValueChange = { onIntent(SchemeEditorIntent.SetQualifyingPercent(it)) },
            label = "A student passes when their overall % is at least…",
            error = state.qualifyingPercentError,
            supportingText =
                "A whole number between 0 and 100 — 35 means 35%.",
            keyboardActions = KeyboardActions(onDone = { onIntent(SchemeEditorIntent.Save) }),
        )
    }
    // Modifier order matters: clip comes before background so the fill gets rounded corners, and
    // padding comes after it so the inset stays inside the coloured area.
    Row(
        modifier =
            Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp)).background(scheme.secondaryContainer).padding(14.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // The icon has no content description because the "Who gets this" text beside it carries
        // the meaning.
        Icon(
            Icons.Outlined.Tune,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = scheme.onSecondaryContainer,
        )
        Spacer(Modifier.size(12.dp))
        Column {
            Text(
                "Who gets this",
                style = MaterialTheme.typography.bodyMedium,
                color = scheme.onSecondaryContainer,
                fontWeight = FontWeight.SemiBold,
            )
            // Only the first character is uppercased, so a lowercase scopeLabel can start this
            // sentence while the rest of the label keeps its own casing.
            Text(
                "${state.scopeLabel.replaceFirstChar { it.uppercase() }}, unless a more specific scheme covers it.",
                style = MaterialTheme.typography.bodySmall,
                color = scheme.onSecondaryContainer,
            )
        }
    }
    // Actions appear here only on non-Compact panes, so a Compact pane gets no actions from this
    // panel.
    if (pane != ExamPane.Compact) Actions(state, onIntent, pane)
}
