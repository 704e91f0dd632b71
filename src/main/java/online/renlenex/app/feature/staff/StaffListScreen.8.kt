package online.renlenex.app.feature.staff

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import online.renlenex.app.ui.component.AppShimmerBlock
import online.renlenex.app.ui.component.AppShimmerCircle
import online.renlenex.app.ui.component.AppShimmerText

// Shimmer placeholder row for the staff table, drawn while the list is loading.
@Composable
private fun ShimmerTableRow(index: Int) {
    // Column weights total 6.6, so the name cell takes 2.2/6.6, about a third of the row width,
    // and the other four cells share the rest. Changing one weight resizes every column.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // Name + phone
        Row(
            modifier = Modifier.weight(2.2f),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            AppShimmerCircle(40.dp)
            Spacer(modifier = Modifier.width(12.dp))
            Column(
                verticalArrangement = Arrangement.spacedBy(4.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // Even and odd rows get sample names of different lengths, so neighbouring
                // placeholder rows differ instead of repeating one identical line.
                AppShimmerText(
                    if (index % 2 == 0) "Jane Example" else "John Example Doe",
                    MaterialTheme.typography.bodyMedium,
                )
                AppShimmerText(
                    "12345 67890",
                    MaterialTheme.typography.bodySmall,
                )
            }
        }

        // Role
        Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
            AppShimmerText(
                "Teacher",
                MaterialTheme.typography.bodyMedium,
            )
        }

        // Code
        Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
            AppShimmerText(
                "EMP-014",
                MaterialTheme.typography.bodyMedium,
            )
        }

        // Subjects
        Box(modifier = Modifier.weight(1.3f), contentAlignment = Alignment.TopStart) {
            AppShimmerText(
                "Maths, Science",
                MaterialTheme.typography.bodyMedium,
            )
        }

        // This cell holds a fixed 72×20 dp block rather than sized text, so its width doesn't
        // follow the column's 1.1 weight.
        Box(modifier = Modifier.weight(1.1f), contentAlignment = Alignment.TopStart) {
            AppShimmerBlock(72.dp, 20.dp)
        }
    }
}
