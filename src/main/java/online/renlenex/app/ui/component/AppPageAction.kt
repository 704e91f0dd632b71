/*
 * Describes one page action: label, icon and click callback, with an optional primary flag and
 * badge count.
 */
package online.renlenex.app.ui.component

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Equality includes onClick, and lambdas compare by reference, so two fresh lambdas differ.
 */
data class AppPageAction(
    val label: String,
    val icon: ImageVector,
    val onClick: () -> Unit,
    val primary: Boolean = false,
    val badge: Int = 0
)
