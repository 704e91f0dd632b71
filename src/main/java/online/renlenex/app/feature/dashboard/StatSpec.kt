package online.renlenex.app.feature.dashboard

import androidx.compose.ui.graphics.vector.ImageVector

/** Data-side description of a stat card. */
internal data class StatSpec(
    val label: String,
    val value: String?,
    val icon: ImageVector,
    val tone: StatTone,
    val caption: String? = null,
    val captionWarns: Boolean = false,
)
