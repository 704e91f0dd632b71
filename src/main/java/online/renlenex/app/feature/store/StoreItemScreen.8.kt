package online.renlenex.app.feature.store

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import online.renlenex.app.domain.model.StoreMovement

// Content of a single movement row in the register: title, date and size on the left,
// signed quantity and remaining balance on the right.
@Composable
private fun RowScope.MovementRow(m: StoreMovement, scheme: ColorScheme) {
    // weight(1f) gives the left column the leftover width, keeping the right column at its natural
    // size.
    Column(modifier = Modifier.weight(1f)) {
        Text(movementTitle(m), fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodyLarge)
        // listOfNotNull drops a missing size, so no dangling " · " follows the date.
        Text(
            listOfNotNull(
                shortDay(m.movedOn),
                m.sizeLabel?.let { "Size $it" },
            ).joinToString(" · "),
            color = scheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
    }
    Column(horizontalAlignment = Alignment.End) {
        // Zero shows as plain "0" and positives get an explicit "+". Negatives keep their own "-",
        // which is swapped for the typographic minus sign, e.g. -3 becomes "−3".
        Text(
            "${if (m.qty > 0) "+${m.qty}" else m.qty}".replace("-", "−"),
            fontWeight = FontWeight.ExtraBold,
            style = MaterialTheme.typography.titleSmall,
        )
        // A negative balance gets the same minus swap.
        Text(
            "left ${m.balanceAfter}".replace("-", "−"),
            color = scheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelSmall,
        )
    }
}
