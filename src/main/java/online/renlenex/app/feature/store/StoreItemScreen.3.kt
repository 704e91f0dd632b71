package online.renlenex.app.feature.store

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material.icons.outlined.LocalShipping
import androidx.compose.material.icons.outlined.Numbers
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import online.renlenex.app.domain.model.StoreItem
import online.renlenex.app.domain.model.StoreVariant
import online.renlenex.app.ui.component.AppButton
import online.renlenex.app.ui.component.AppButtonVariant

/**
 * The modifier has no default, so each caller sets this fact's layout.
 */
@Composable
private fun Fact(label: String, value: String, modifier: Modifier) {
    Column(modifier = modifier) {
        Text(label, style = MaterialTheme.typography.labelMedium, color = androidx.compose.material3.MaterialTheme.colorScheme.onSurfaceVariant)
        Text(value, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.ExtraBold)
    }
}

/**
 * Receive stock is always shown, while the count action depends on the variant check below.
 */
@Composable
private fun Actions(item: StoreItem, onReceive: (Long) -> Unit, onCount: (StoreVariant) -> Unit) {
    // The only active variant without a size, or null when there is none or more than one.
    val single = item.variants.singleOrNull { it.active && it.sizeLabel == null }
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Without a single unsized variant the receive action gets -1 as the variant id.
        AppButton("Receive stock", { onReceive(single?.id ?: -1L) }, icon = androidx.compose.material.icons.Icons.Outlined.LocalShipping)
        // Count again appears only when one active unsized variant exists, because onCount needs a
        // concrete variant and items with sizes or several variants have no single one to pass.
        if (single != null) AppButton("Count again", { onCount(single) }, variant = AppButtonVariant.Secondary, icon = androidx.compose.material.icons.Icons.Outlined.Numbers)
    }
}
