package online.renlenex.app.feature.store

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Checkroom
import androidx.compose.material.icons.outlined.Inventory2
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import online.renlenex.app.core.util.formatInrFull
import online.renlenex.app.domain.model.StoreItem
import online.renlenex.app.theme.ColorFamily
import online.renlenex.app.ui.component.AuthBadge

// Hero card content: the stock summary, the sale price and either the cost
// breakdown or a notice for users who may not see costs.
@Composable
private fun ColumnScope.HeroContent(
    scheme: ColorScheme,
    canCost: Boolean,
    item: StoreItem,
    navy: ColorFamily,
) {
    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
            AuthBadge(if (item.hasSizes) Icons.Outlined.Checkroom else Icons.Outlined.Inventory2, navy, size = 48.dp)
            Column(Modifier.weight(1f)) {
                Text(if (item.hasSizes) "In stock, all sizes" else "In stock",
                    color = scheme.onSurfaceVariant, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelLarge)
                // Negative stock is shown with a typographic minus sign instead of a hyphen, so -3
                // displays as −3.
                Text(
                    item.stockQty.toString().replace("-", "−"),
                    fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.headlineMedium,
                )
            }
            Column(horizontalAlignment = Alignment.End) {
                Text("Sells for", color = scheme.onSurfaceVariant, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelLarge)
                Text(priceText(item), fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.titleMedium)
            }
        }
        HorizontalDivider(color = scheme.surfaceVariant)
        // Cost, stock value and margin appear only when canCost is true.
        if (canCost) {
            // Variants with no cost, or a cost that does not parse, are skipped rather than
            // counted as zero. The mean is not weighted by quantity: costs of 100 and 200 average
            // to 150 whatever each variant holds.
            val costs = item.variants.mapNotNull { it.avgCost?.toDoubleOrNull() }
            // An empty list gives null, which shows "Not entered", instead of calling average(),
            // which would give NaN.
            val avg = if (costs.isNotEmpty()) costs.average() else null
            // An unparseable sale price leaves the margin as "—".
            val sale = item.salePrice.toDoubleOrNull()
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
                Fact("Average cost", avg?.let { formatInrFull(it.toString()) } ?: "Not entered", Modifier.weight(1f))
                Fact(
                    "Stock value",
                    item.stockValue?.let { formatInrFull(it) } ?: "—",
                    Modifier.weight(1f),
                )
                Fact(
                    "Margin",
                    if (avg != null && sale != null) formatInrFull((sale - avg).toString()) + " each" else "—",
                    Modifier.weight(1f),
                )
            }
        } else {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Outlined.Lock, contentDescription = null, modifier = Modifier.size(14.dp), tint = scheme.onSurfaceVariant)
                Text(
                    "Cost and profit are shown to admins and the accountant",
                    color = scheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }
}
