/*
 * Supplies fixed button labels, day-navigation arrow icons and design-time previews for the staff
 * attendance screen. The previews render StaffAttendanceContent from sampleState with no-op
 * callbacks, so nothing in them triggers real navigation or intents.
 */
package online.renlenex.app.feature.attendance

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.tooling.preview.Preview

/**
 * The RowScope receiver lets these labels be used inside a Button's content slot.
 */
@Composable
private fun RowScope.SetButtonText() {
    Text(text = "Set")
}

@Composable
private fun RowScope.ClearButtonText() {
    Text(text = "Clear")
}

@Composable
private fun RowScope.CancelButtonText() {
    Text(text = "Cancel")
}

@Composable
private fun PreviousDayIcon() {
    // The auto-mirrored arrow flips in right-to-left layouts, and the description is what screen
    // readers announce.
    Icon(
        imageVector = Icons.AutoMirrored.Filled.KeyboardArrowLeft,
        contentDescription = "Previous day",
    )
}

@Composable
private fun NextDayIcon() {
    Icon(
        imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
        contentDescription = "Next day",
    )
}

@Preview(showBackground = true)
@Composable
private fun StaffAttendanceContentPreview() {
    // Passing false for isEffectivelyOffline renders the online state; remember keeps a single
    // SnackbarHostState across recompositions.
    StaffAttendanceContent(
        state = sampleState(),
        isEffectivelyOffline = false,
        onIntent = {},
        onBack = {},
        snackbarHostState = remember { SnackbarHostState() },
    )
}

@Preview(showBackground = true)
@Composable
private fun StaffAttendanceContentPreviewAlt() {
    StaffAttendanceContent(
        state = sampleState(),
        isEffectivelyOffline = false,
        onIntent = {},
        onBack = {},
        snackbarHostState = remember { SnackbarHostState() },
    )
}
