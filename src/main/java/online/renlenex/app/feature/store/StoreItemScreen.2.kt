package online.renlenex.app.feature.store

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import online.renlenex.app.domain.model.StoreItem
import online.renlenex.app.domain.model.StoreVariant
import online.renlenex.app.theme.extendedColors
import online.renlenex.app.ui.component.AppFlatCard
import online.renlenex.app.ui.component.AppPageTopBar
import online.renlenex.app.ui.component.SectionBody

@Composable
fun StoreItemContent(
    state: StoreItemState,
    onBack: () -> Unit,
    onEdit: () -> Unit,
    onReceive: (Long) -> Unit,
    onCount: (StoreVariant) -> Unit,
    onDelete: () -> Unit,
    onRetry: () -> Unit,
) {
    val item = state.item
    Column(modifier = Modifier.fillMaxSize()) {
        AppPageTopBar(
            item?.name ?: "Item",
            onBack,
            // Subtitle: category, low-stock level and active flag, or nothing when all are absent.
            item?.let {
                listOfNotNull(
                    it.category,
                    it.lowStockLevel?.let { level -> "Low-stock warning at $level" },
                    if (!it.active) "Switched off" else null,
                ).joinToString(" \u00b7 ").takeIf { text -> text.isNotEmpty() }
            },
        ) {
            // Editing needs a loaded item, so the action is left out while item is null.
            if (item != null) {
                IconButton(onClick = onEdit) {
                    Icon(Icons.Filled.Edit, contentDescription = "Edit")
                }
            }
        }
        Column(
            modifier =
                Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(bottom = 24.dp)
                    .windowInsetsPadding(WindowInsets.safeDrawing.only(WindowInsetsSides.Bottom)),
        ) {
            SectionBody { _ ->
                if (item == null) {
                    // With no item and no error, the body stays empty; Retry appears only
                    // alongside an error message.
                    state.error?.let { message ->
                        Text(message, color = MaterialTheme.colorScheme.error)
                        TextButton(onClick = onRetry) { Text("Retry") }
                    }
                } else {
                    Hero(item, state.canCost)
                    TextButton(onClick = { onReceive(item.id) }) { Text("Receive stock") }
                    // One count button per variant; an item with no variants offers none.
                    item.variants.forEach { variant ->
                        TextButton(onClick = { onCount(variant) }) { Text("Count ${variant.name}") }
                    }
                    TextButton(onClick = onDelete) { Text("Delete item") }
                }
            }
        }
    }
}

@Composable
private fun Hero(item: StoreItem, canCost: Boolean) {
    val scheme = MaterialTheme.colorScheme
    val navy = MaterialTheme.extendedColors.tints.navy
    AppFlatCard(modifier = Modifier.fillMaxWidth()) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconSquare(
                icon = AppIcons.Pouch,
                bg = navy.c600,
                fg = scheme.surface,
                size = 56.dp,
                shape = RoundedCornerShape(16.dp),
                iconSize = 28.dp,
            )
            Spacer(Modifier.width(14.dp))
            // weight(1f) lets the text take the width left after the 56 dp icon and 14 dp spacer.
            Column(modifier = Modifier.weight(1f), horizontalAlignment = Alignment.Start) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(item.name, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                    // A non-empty phantom collection marks the item as tracked. It adds both the
                    // badge and the "Item count only" part of the line below.
                    if (item.phantom.isNotEmpty()) {
                        Spacer(Modifier.width(8.dp))
                        AppBadge("Tracked", BadgePalette.Slate)
                    }
                }
                // Unlike the top bar subtitle, this line is never blank: with no category, no
                // phantom entries, no low-stock level and an active item it reads "Notebook".
                val sub =
                    listOfNotNull(
                        item.category,
                        if (item.phantom.isNotEmpty()) "Item count only" else null,
                        item.lowStockLevel?.let { "Alert under $it" },
                        if (!item.active) "Switched off" else null,
                    ).joinToString(" · ").ifEmpty { "Notebook" }
                Text(
                    sub,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                // The lifetime line needs some valued quantity above zero. It then shows if the
                // viewer can see costs, or if money is already recorded. With lifetimeValued = 0
                // it stays hidden even when canCost is true.
                if (item.lifetimeValued > 0 && (canCost || item.lifetimeMoney != 0L)) {
                    Text(
                        "Ever +${item.lifetimeValued.fmtKg()} · ${formatRupees(item.lifetimeMoney)}",
                        style =
                            MaterialTheme.typography.labelSmall.copy(
                                fontSize = androidx.compose.ui.unit.TextUnit.Unspecified,
                            ),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
        }
    }
}
