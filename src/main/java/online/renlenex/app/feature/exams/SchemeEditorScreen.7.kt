package online.renlenex.app.feature.exams

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
private fun ColumnScope.StructurePanel(
    state: SchemeEditorState,
    onIntent: (SchemeEditorIntent) -> Unit,
    pane: ExamPane,
) {
    val scheme = MaterialTheme.colorScheme
    Card {
        PartHeaderRow(pane)
        // Every part row, the first one included, is set off from what comes before it.
        state.parts.forEachIndexed { i, part ->
            Rule()
            PartRow(part, i, state.types, onIntent, pane)
        }
        // This divider closes the last part row. With no parts it sits right under the header.
        Rule()
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                "＋ Add part",
                modifier = Modifier.clickable { onIntent(SchemeEditorIntent.PartAdded) }.padding(vertical = 6.dp),
                style = MaterialTheme.typography.labelMedium,
                color = scheme.primary,
            )
            // The weighted spacer takes all spare width, pushing SumBadge to the far end, away
            // from the add link.
            Spacer(Modifier.weight(1f))
            SumBadge(state)
        }
    }
}

/**
 * Lets a scheme set its own result rule, or keep the campus rule by sending null.
 */
@Composable
private fun ColumnScope.ScopePanel(
    state: SchemeEditorState,
    onIntent: (SchemeEditorIntent) -> Unit,
    pane: ExamPane,
) {
    val scheme = MaterialTheme.colorScheme
    Card {
        // Null means the campus rule applies. A choice shows as selected only when resultRule
        // equals its own value, so at most one is chosen and any other value selects none.
        RuleChoice("Follow campus", state.resultRule == null) {
            onIntent(SchemeEditorIntent.ResultRuleChanged(null))
        }
        RuleChoice("Every subject must pass", state.resultRule == "ALL_SUBJECTS") {
            onIntent(SchemeEditorIntent.ResultRuleChanged("ALL_SUBJECTS"))
        }
        RuleChoice("No detention", state.resultRule == "NO_DETENTION") {
            onIntent(SchemeEditorIntent.ResultRuleChanged("NO_DETENTION"))
        }
        RuleChoice("Compartment allowed", state.resultRule == "ALLOW_COMPARTMENT") {
            onIntent(SchemeEditorIntent.ResultRuleChanged("ALLOW_COMPARTMENT"))
        }
        Rule()
        Text(
            "Set it here to give one class its own rule. A scheme for a single subject " +
                "leaves the rule to the campus — the rule decides the year, not one paper.",
            style = MaterialTheme.typography.bodySmall,
            color = scheme.onSurfaceVariant,
        )
    }
}
