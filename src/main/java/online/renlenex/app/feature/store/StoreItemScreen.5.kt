package online.renlenex.app.feature.store

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import online.renlenex.app.domain.model.StoreMovement
import online.renlenex.app.theme.AppTheme
import online.renlenex.app.ui.component.AppCardHeading
import online.renlenex.app.ui.component.AppGroupedRow

@Composable
private fun Register(movements: List<StoreMovement>) {
    val scheme = MaterialTheme.colorScheme
    AppCardHeading("Stock register", Modifier.padding(start = 4.dp, top = 4.dp))
    if (movements.isEmpty()) {
        Text(
            "Nothing yet. Receive stock to start the register.",
            style = MaterialTheme.typography.bodyMedium, color = scheme.onSurfaceVariant,
            modifier = Modifier.padding(start = 4.dp),
        )
        return
    }
    // At most 40 movements are listed.
    val shown = movements.take(40)
    Column {
        // AppGroupedRow receives the truncated size, not movements.size, so its position count
        // matches the rows actually drawn.
        shown.forEachIndexed { i, m ->
            AppGroupedRow(i, shown.size) {
                Column(Modifier.fillMaxWidth()) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(m.when12h, style = LMonoRow, color = scheme.onSurfaceVariant,
                            modifier = Modifier.width(52.dp))
                        Text(movementTitle(m), style = LRowTitle, color = scheme.onSurface,
                            modifier = Modifier.weight(1f).padding(end = 8.dp), maxLines = 1)
                        // Positive amounts get an explicit "+" and negatives already carry "-": 5
                        // shows "+5" and -3 shows "-3". Zero shows "0" in the error colour because
                        // only values above zero count as positive.
                        Text((if (m.signed > 0) "+" else "") + m.signed,
                            style = LCaption, fontWeight = FontWeight.ExtraBold,
                            color = if (m.signed > 0) scheme.onBackground else scheme.error)
                    }
                    // The 52.dp start padding equals the time column width, so the day lines up
                    // under the title.
                    Row(Modifier.fillMaxWidth().padding(start = 52.dp)) {
                        Text(m.day, style = LMicro, color = scheme.onSurfaceVariant,
                            modifier = Modifier.weight(1f))
                        // Empty recordedBy draws nothing, leaving the weighted day text the full
                        // row.
                        if (m.recordedBy.isNotEmpty()) Text(m.recordedBy, style = LMicro, color = scheme.onSurfaceVariant,
                            maxLines = 1, overflow = TextOverflow.Ellipsis)
                    }
                }
            }
        }
    }
}

/**
 * Optional parts are left out when null; a PURCHASE with no supplier reads just "Delivery". An
 * unknown type shows its raw type string.
 */
fun movementTitle(m: StoreMovement): String = when (m.type) {
    "OPENING" -> "Opening stock"
    "PURCHASE" -> "Delivery" + (m.supplier?.let { " · $it" } ?: "")
    "SALE" -> "Sold" + (m.studentName?.let { " to $it" } ?: "")
    "RETURN" -> "Returned" + (m.studentName?.let { " by $it" } ?: "") + (m.reason?.let { " — $it" } ?: "")
    "CORRECTION" -> "Counted again" + (m.reason?.let { " — $it" } ?: "")
    "EXCHANGE" -> "Size swap" + (m.studentName?.let { " · $it" } ?: "")
    else -> m.type
}

@Preview(widthDp = 390, heightDp = 1000)
@Composable
fun StoreItemPreview() { AppTheme(dark = false) { StoreItemScreen(RoleArgs("office", "store", "u1", null, "o1", admin = true), itemId = 1) } }

@Preview(widthDp = 390, heightDp = 1000)
@Composable
fun StoreItemClerkPreview() { AppTheme(dark = true) { StoreItemScreen(RoleArgs("helper", "store", "u2", null, "o1", admin = false, storeAccess = "FULL"), itemId = 1) } }
