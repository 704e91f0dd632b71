package online.renlenex.app.feature.exams

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import online.renlenex.app.domain.model.SchoolClass
import online.renlenex.app.ui.component.AppTextField

// Totals card for one school class: its label, whether it has its own totals,
// a toggle button and, when it does, each paper's name with its max and pass
// mark fields.
@Composable
private fun ClassTotalsCard(klass: SchoolClass, state: NewExamState, onIntent: (NewExamIntent) -> Unit) {
    // A class has its own totals only while its id is in state.ownTotals; otherwise the subtitle
    // reads "Same as above" and no paper rows are drawn.
    val own = state.ownTotals.contains(klass.id)

    val scheme = MaterialTheme.colorScheme
    Card(modifier = Modifier.fillMaxWidth()) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(klass.label, style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.SemiBold)
                Text(
                    if (own) "Its own totals" else "Same as above",
                    style = MaterialTheme.typography.bodySmall,
                    color = if (own) scheme.primary else scheme.onSurfaceVariant
                )
            }
            // Keyed on onIntent and klass, so the same click lambda is reused across
            // recompositions and rebuilt only when either of them changes.
            val toggle = remember(onIntent, klass) {
                { onIntent(NewExamIntent.ClassOverrideToggled(klass.id)) }
            }
            TextButton(onClick = toggle) {
                ClassTotalsCardToggleLabel(own)
            }
        }
        if (own) {
            state.papersFor(klass.id).forEach { paper ->
                Rule()
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    Text(paper.name, modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium)
                    Spacer(Modifier.size(8.dp))
                    // Keyed on paper as well, so each new paper value gets a fresh callback that
                    // never reports against an older copy of the paper.
                    val maxChange = remember(onIntent, klass, paper) {
                        { text: String -> ClassTotalsCardMaxChanged(onIntent, klass, paper, text) }
                    }
                    AppTextField(
                        value = paper.max,
                        onValueChange = maxChange,
                        modifier = Modifier.width(MARK_FIELD_WIDTH),
                        keyboardType = KeyboardType.Number,
                        isError = paper.maxProblem
                    )
                    Spacer(Modifier.size(6.dp))
                    // Same keys as the max callback, for the same reason.
                    val passChange = remember(onIntent, klass, paper) {
                        { text: String -> ClassTotalsCardPassChanged(onIntent, klass, paper, text) }
                    }
                    AppTextField(
                        value = paper.pass,
                        onValueChange = passChange,
                        modifier = Modifier.width(MARK_FIELD_WIDTH),
                        keyboardType = KeyboardType.Number,
                        isError = paper.passProblem
                    )
                }
            }
        }
    }
}

/**
 * Max and pass fields on every row share this width, so their columns line up from row to row.
 */
private val MARK_FIELD_WIDTH = 110.dp
