package online.renlenex.app.feature.store

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import online.renlenex.app.domain.model.StoreItem
import online.renlenex.app.domain.model.StoreVariant
import online.renlenex.app.ui.component.AppCardHeading
import online.renlenex.app.ui.component.AppGroupedRow

// The Sizes section: lists the variants that carry a size label and lets the user
// count one again by tapping it. Shows nothing when no variant has a size label.
@Composable
private fun Sizes(item: StoreItem, onCount: (StoreVariant) -> Unit) {
    val sizes = item.variants.filter { it.sizeLabel != null }
    // Returning here also drops the heading, so no empty section appears.
    if (sizes.isEmpty()) return
    val scheme = MaterialTheme.colorScheme
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        AppCardHeading(
            "Sizes · tap one to count it again",
            modifier = Modifier.padding(start = 4.dp),
        )
        Column(verticalArrangement = Arrangement.Top) {
            // Index and count come from the filtered list, not item.variants, so they match the
            // rows actually shown.
            sizes.forEachIndexed { i, v ->
                AppGroupedRow(index = i, count = sizes.size, onClick = { onCount(v) }) {
                    Row(
                        modifier = Modifier.weight(1f),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // Every v here has a non-null sizeLabel because of the filter, but the
                        // filter does not narrow its type; orEmpty only satisfies the String
                        // parameter.
                        Text(
                            v.sizeLabel.orEmpty(),
                            color = scheme.onSurface,
                        )
                    }
                }
            }
        }
    }
}
