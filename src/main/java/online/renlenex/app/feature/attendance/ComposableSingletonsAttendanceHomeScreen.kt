package online.renlenex.app.feature.attendance

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import online.renlenex.app.ui.component.AppShimmerText

/**
 * Skeleton placeholder for the attendance-count line, shimmered until the
 * real count is available.
 */
@Composable
private fun AttendanceCountLabel() {
    // Fixed sample text, not a live count; no count is passed in, so every placeholder looks the
    // same.
    AppShimmerText(
        sample = "3 of 12 classes not taken yet",
        style = MaterialTheme.typography.bodyMedium,
    )
}
