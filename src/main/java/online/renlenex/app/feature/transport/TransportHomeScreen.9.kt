package online.renlenex.app.feature.transport

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import online.renlenex.app.theme.AppTheme
import online.renlenex.app.ui.preview.FontScalePreviews
import online.renlenex.app.ui.preview.FontScaleWidePreviews

// Sample state for previews; `empty` clears the overview's lists and trip count.
fun sampleHomeState(empty: Boolean = false): TransportHomeState = TransportHomeState(
    isLoading = false,
    overview = if (empty) sampleOverview(0).let {
        // Clears every list and the trip count, whatever sampleOverview returns, so this preview
        // shows the empty state.
        it.copy(latestTrips = emptyList(), todaysTripCount = 0, fareRules = emptyList(), vehicles = emptyList())
    } else sampleOverview(),
    canManageFares = true,
    canManageVehicles = true,
)

/**
 * Adds font-scale variants on top of the compact phone size.
 */
@FontScalePreviews
@Preview(widthDp = 400, heightDp = 860) // compact phone
@Composable
private fun TransportHomeCompactPreview() {
    // The callbacks do nothing; the preview only renders the content.
    AppTheme(darkTheme = false) { TransportHomeContent(sampleHomeState(), { _, _ -> }, {}, {}) }
}

@FontScaleWidePreviews
@Preview(widthDp = 1100, heightDp = 760) // wide tablet
@Composable
private fun TransportHomeWidePreview() {
    AppTheme(darkTheme = false) { TransportHomeContent(sampleHomeState(), { _, _ -> }, {}, {}) }
}

@Preview(widthDp = 400, heightDp = 700)
@Composable
private fun TransportHomeEmptyPreview() {
    AppTheme(darkTheme = false) { TransportHomeContent(sampleHomeState(empty = true), { _, _ -> }, {}, {}) }
}

@Preview(widthDp = 400, heightDp = 860)
@Composable
private fun TransportHomeDarkPreview() {
    // Same sample state as the compact preview, rendered with the dark theme.
    AppTheme(darkTheme = true) { TransportHomeContent(sampleHomeState(), { _, _ -> }, {}, {}) }
}
