package online.renlenex.app.feature.store

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import online.renlenex.app.core.util.formatInrFull
import online.renlenex.app.domain.model.StoreVariant

// One size line of the Sizes group: label and price details on the left, stock tag on the right.
@Composable
private fun RowScope.SizeRow(variant: StoreVariant, scheme: ColorScheme) {
    // Weight takes the leftover width, keeping the stock tag pinned to the right edge.
    Column(modifier = Modifier.weight(1f)) {
        // Throws if sizeLabel is null, so only variants with a size label may be passed here.
        Text(
            variant.sizeLabel!!,
            color = if (variant.active) scheme.onSurface else scheme.onSurfaceVariant,
            fontWeight = FontWeight.ExtraBold,
            style = MaterialTheme.typography.titleSmall,
        )
        // Null entries are dropped before joining, so separators appear only between parts that
        // exist; an active variant without its own price shows just the price.
        val meta = listOfNotNull(
            formatInrFull(variant.salePrice),
            if (variant.ownPrice) "own price" else null,
            if (!variant.active) "switched off" else null,
        ).joinToString(" · ")
        Text(meta, style = MaterialTheme.typography.bodySmall, color = scheme.onSurfaceVariant)
    }
    StockTag(variant.stockQty, variant.stockStatus)
}
