package online.renlenex.app.feature.students.promote

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import online.renlenex.app.domain.model.PromotionResult
import online.renlenex.app.ui.component.PersonAvatar

/**
 * The RowScope receiver is needed for Modifier.weight, so this must be called inside a Row.
 */
@Composable
private fun RowScope.StudentRowContent(
    row: PromotionRow,
    onIntent: (PromotionIntent) -> Unit,
) {
    val scheme = MaterialTheme.colorScheme
    // Rows left out of the promotion are drawn faded.
    val dim = if (row.included) 1f else 0.5f
    PersonAvatar(name = row.student.fullName, photoUrl = row.student.photoUrl, size = 40.dp, alpha = dim)
    // Weight takes the width left after the avatar and tag, so long names wrap or ellipsize
    // instead of pushing the tag aside.
    Column(Modifier.weight(1f)) {
        Text(
            row.student.fullName,
            style = MaterialTheme.typography.titleSmall,
            fontWeight = FontWeight.ExtraBold,
            color = scheme.onSurface.copy(alpha = dim),
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
        Text(
            "Adm ${row.student.displayRegNo}",
            style = MaterialTheme.typography.bodySmall,
            color = scheme.onSurfaceVariant,
            maxLines = 1, overflow = TextOverflow.Ellipsis,
        )
    }
    // Keyed on onIntent and row, so OutcomeTag receives the same lambda instance across
    // recompositions until either changes, rather than a new one each time.
    val onPick = remember(onIntent, row) {
        { toggleTarget: PromotionResult -> onIntent(PromotionIntent.ToggleResult(row.student.id, toggleTarget)) }
    }
    OutcomeTag(row = row, onPick = onPick)
}
