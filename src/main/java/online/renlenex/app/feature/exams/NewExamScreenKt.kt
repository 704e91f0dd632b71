package online.renlenex.app.feature.exams

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Tune
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import online.renlenex.app.ui.component.AppDropdownField

// Row showing the assessment scheme in use, with a picker to change it.
// Draws nothing when there are no schemes to choose from.
@Composable
private fun ColumnScope.SchemeLine(
    state: NewExamState,
    onIntent: (NewExamIntent) -> Unit,
) {
    if (state.schemes.isEmpty()) return

    val colors = MaterialTheme.colorScheme
    val scheme = state.commonScheme

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(colors.secondaryContainer)
            .padding(horizontal = 14.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon is decorative because the text beside it carries the meaning.
        Icon(
            Icons.Outlined.Tune,
            contentDescription = null,
            tint = colors.onSecondaryContainer,
            modifier = Modifier.size(20.dp),
        )
        Spacer(Modifier.size(12.dp))
        // The weight lets the text fill the leftover width, so the 150.dp picker keeps its size.
        Column(Modifier.weight(1f)) {
            Text(
                when {
                    // schemesDiffer is tested before commonScheme, so the per-subject wording wins
                    // even when a common scheme is also set.
                    state.schemesDiffer -> "Schemes: one per subject"
                    scheme != null -> "Scheme: ${scheme.name}"
                    else -> "No scheme — these totals are the form's own"
                },
                style = MaterialTheme.typography.bodyMedium,
                fontWeight = FontWeight.SemiBold,
                color = colors.onSecondaryContainer,
            )
            // Follows the same order as the heading, so the two lines always describe the same
            // case.
            Text(
                when {
                    state.schemesDiffer -> "Each subject keeps the scheme written for it"
                    scheme != null -> scheme.scopeLabel
                    else -> "Pick one to mark these papers the way the school does"
                },
                style = MaterialTheme.typography.bodySmall,
                color = colors.onSecondaryContainer,
            )
        }
        Spacer(Modifier.size(10.dp))
        // The field always reads "Change" instead of the current scheme, because the heading
        // already names it. A scheme with totalMarks 100 is listed as "<name> · 100", and its id
        // is what gets sent.
        AppDropdownField(
            label = "",
            value = "Change",
            options = state.schemes.map { "${it.name} · ${it.totalMarks}" to it.id },
            onSelected = remember(onIntent) { { id: Long -> onIntent(NewExamIntent.SchemeChanged(id)) } },
            modifier = Modifier.width(150.dp),
        )
    }
}
