/*
 * Pairs a menu label and icon with the action to run on click.
 */
package online.renlenex.app.feature.students.detail

import androidx.compose.ui.graphics.vector.ImageVector

data class DetailMenuItem(
    val label: String,
    val icon: ImageVector,
    val onClick: () -> Unit,
)
