/*
 * Renders CoverTodayBody in five Compose previews, each wrapped in AppTheme and fed a state built
 * by sampleCoverNeeded. The group label names the scenario, but only the arguments to
 * sampleCoverNeeded change the state the body receives.
 */
package online.renlenex.app.feature.timetable

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import online.renlenex.app.theme.AppTheme

/**
 * Each preview passes empty lambdas for onDismiss and onArrangeCover, so the sheet renders but taps
 * do nothing.
 */
@Preview(group = "cover-today-sheet — loading", showBackground = true)
@Composable
private fun CoverTodayBodyPreview1() = AppTheme {
    val s = sampleCoverNeeded()
    CoverTodayBody(s, onDismiss = {}, onArrangeCover = {})
}

/**
 * heightDp = 600 fixes the preview canvas height for this preview and the later ones, but not for
 * the first.
 */
@Preview(group = "cover-today-sheet — spoken list", showBackground = true, heightDp = 600)
@Composable
private fun CoverTodayBodyPreview2() = AppTheme {
    // The positional true binds to the first parameter of sampleCoverNeeded.
    val s = sampleCoverNeeded(true)
    CoverTodayBody(s, onDismiss = {}, onArrangeCover = {})
}

@Preview(group = "cover-today-sheet — full success", showBackground = true, heightDp = 600)
@Composable
private fun CoverTodayBodyPreview3() = AppTheme {
    // The named argument sets nobodyAway, and the other parameters keep their defaults.
    val s = sampleCoverNeeded(nobodyAway = true)
    CoverTodayBody(s, onDismiss = {}, onArrangeCover = {})
}

@Preview(group = "cover-today-sheet — success with skipped questions", showBackground = true, heightDp = 600)
@Composable
private fun CoverTodayBodyPreview4() = AppTheme {
    val s = sampleCoverNeeded()
    CoverTodayBody(s, onDismiss = {}, onArrangeCover = {})
}

@Preview(group = "cover-today-sheet — every voice question skipped", showBackground = true, heightDp = 600)
@Composable
private fun CoverTodayBodyPreview5() = AppTheme {
    val s = sampleCoverNeeded()
    CoverTodayBody(s, onDismiss = {}, onArrangeCover = {})
}
