package online.renlenex.app.feature.dashboard

import androidx.compose.runtime.Composable

/** One wide card slot: its height, its side and its visual. */
internal class WideCard(
    val height: Int,
    val side: WideSide = WideSide.People,
    val content: @Composable () -> Unit,
)
