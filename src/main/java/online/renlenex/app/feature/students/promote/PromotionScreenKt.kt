package online.renlenex.app.feature.students.promote

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import online.renlenex.app.ui.component.AppRowsShimmer
import online.renlenex.app.ui.component.AppShimmerHost

// Shimmer placeholder shown while the promotion data loads.
@Composable
private fun LoadingBlock() {
    Column(Modifier.padding(top = 4.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
        AppShimmerHost { AppCardPlaceholder(height = 130.dp); AppRowsShimmer(6) }
        AppRowsShimmer(5)
    }
}

// Centered title and subtitle shown when there is nothing to list.
@Composable
private fun EmptyLine(title: String, subtitle: String) {
    val scheme = MaterialTheme.colorScheme
    // Filling the width lets CenterHorizontally center both texts across the whole screen, not
    // just within their own width.
    Column(
        Modifier.fillMaxWidth().padding(vertical = 48.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // The explicit fontWeight overrides the weight from titleMedium.
        Text(title, color = scheme.onSurface,
            style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.ExtraBold,
            textAlign = TextAlign.Center)
        Text(subtitle, color = scheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium, textAlign = TextAlign.Center,
            modifier = Modifier.widthIn(max = 380.dp))
    }
}
