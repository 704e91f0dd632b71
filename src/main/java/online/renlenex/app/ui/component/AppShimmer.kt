/*
 * Draws loading-placeholder skeletons: a modifier fills a clipped shape with a base colour and
 * sweeps a lighter gradient band across it. The band's position comes from a 0-to-1 progress
 * value, shared through a composition local when a host provides it and otherwise created per
 * element. Each element subtracts its own left edge in the root from the band's position, so
 * separate placeholders show one continuous band. The block, circle and text helpers differ only
 * in how they size the box.
 */
package online.renlenex.app.ui.component

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.State
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.time.Duration.Companion.milliseconds
import online.renlenex.app.theme.AppTheme

/**
 * One sweep period: with linear easing and Restart, progress climbs from 0 to 1 over this time,
 * then jumps back to 0.
 */
private val shimmerDuration = 1300.milliseconds

/**
 * A null default means no host sits above, which makes each shimmer start its own loop.
 */
private val LocalShimmerProgress = compositionLocalOf<State<Float>?> { null }

/**
 * Drives one shared shimmer animation for every [shimmer] below it. Optional —
 * without it each shimmer runs its own loop, costing battery on screens full of
 * skeletons. Wrap the app root once to keep it to a single animation.
 */
@Composable
fun AppShimmerHost(content: @Composable () -> Unit) {
    // The transition belongs to the host's composition, so every descendant reads the same State
    // and stays in phase.
    val progress = shimmerProgress()
    CompositionLocalProvider(LocalShimmerProgress provides progress, content = content)
}

@Composable
private fun shimmerProgress(): State<Float> {
    val transition = rememberInfiniteTransition(label = "shimmer")
    // Returns the State rather than its value, so readers inside drawBehind read progress.value at
    // draw time and each frame only redraws, without recomposing.
    return transition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = shimmerDuration.inWholeMilliseconds.toInt(), easing = LinearEasing),
            repeatMode = RepeatMode.Restart,
        ),
        label = "shimmer-progress",
    )
}

@Composable
private fun shimmerColors(): Pair<Color, Color> {
    val scheme = MaterialTheme.colorScheme
    // A background luminance below 0.5 selects the dark palette.
    val dark = scheme.background.luminance() < 0.5f
    val base = if (dark) {
        lerp(scheme.surface, scheme.onSurface, 0.10f)
    } else {
        lerp(scheme.background, scheme.onSurface, 0.07f)
    }
    // In both palettes the band mixes further from the base surface than the base does: 18% toward
    // onSurface against 10% in dark, and 60% toward white in light.
    val band = if (dark) {
        lerp(scheme.surface, scheme.onSurface, 0.18f)
    } else {
        lerp(scheme.background, Color.White, 0.60f)
    }
    return base to band
}

/**
 * A calm side-to-side highlight sweep, clipped to [shape]. The screen-space
 * origin keeps the band moving in one direction across an entire list. Uses one
 * shared [AppShimmerHost] animation when available, an own loop otherwise.
 */
fun Modifier.shimmer(shape: Shape = RoundedCornerShape(8.dp)): Modifier = composed {
    val (base, band) = shimmerColors()
    val progress = LocalShimmerProgress.current ?: shimmerProgress()
    // A one-element array can be written from onGloballyPositioned without triggering
    // recomposition; the draw lambda reads the latest value on each frame.
    val originX = remember { floatArrayOf(0f) }
    // the screen width in px
    val screen = LocalWindowInfo.current.containerSize.width.toFloat()
    // The empty block removes this node's semantics, including the transparent sample Text, from
    // accessibility services.
    clearAndSetSemantics { }
        .onGloballyPositioned { originX[0] = it.boundsInRoot().left }
        .clip(shape)
        .drawBehind {
            val bandPx = 600f
            // Example: screen 1080 px, element 300 px wide at left 400. Travel is 1080 + 1200 =
            // 2280. At progress 0.5, x = -600 + 1140 - 400 = 140, so the band spans 140..740 in
            // local pixels and overlaps the element's 0..300.
            val travel = screen.coerceAtLeast(size.width) + bandPx * 2
            val x = -bandPx + progress.value * travel - originX[0]
            // The base fill comes first. The gradient clamps at its ends, so everything outside
            // the band also shows the base colour.
            drawRect(color = base)
            drawRect(
                brush = Brush.linearGradient(
                    colors = listOf(base, band, base),
                    start = Offset(x, 0f),
                    end = Offset(x + bandPx, 0f),
                ),
            )
        }
}

@Composable
fun AppShimmerBlock(
    width: Dp,
    height: Dp,
    modifier: Modifier = Modifier,
    shape: Shape = RoundedCornerShape(8.dp),
) {
    // Sizing before shimmer gives the clip and the drawing the fixed width and height.
    Box(modifier = modifier.size(width, height).shimmer(shape))
}

@Composable
fun AppShimmerCircle(
    size: Dp,
    modifier: Modifier = Modifier,
) {
    Box(modifier = modifier.size(size).shimmer(CircleShape))
}

/**
 * A pill sized to [sample] with the same [style] — drop it where a real text
 * will load, and it shrinks to that text once loaded.
 */
@Composable
fun AppShimmerText(
    sample: String,
    style: TextStyle,
    modifier: Modifier = Modifier,
) {
    Box(modifier = modifier.shimmer(RoundedCornerShape(6.dp))) {
        // Transparent text still measures, so the pill takes the width and one-line height of the
        // sample in this style.
        Text(text = sample, style = style, color = Color.Transparent, maxLines = 1)
    }
}

@Preview(widthDp = 360, heightDp = 200)
@Composable
private fun AppShimmerPreview() {
    AppTheme(darkTheme = false) { Specimen() }
}

@Preview(widthDp = 360, heightDp = 200)
@Composable
private fun AppShimmerDarkPreview() {
    AppTheme(darkTheme = true) { Specimen() }
}

@Composable
internal fun Specimen() {
    // The host makes all four placeholders share one animation.
    AppShimmerHost {
        Row(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            AppShimmerCircle(size = 48.dp)
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                AppShimmerText(sample = "Jane Austen", style = MaterialTheme.typography.titleMedium)
                AppShimmerText(sample = "3 books", style = MaterialTheme.typography.bodyMedium)
                AppShimmerBlock(width = 200.dp, height = 14.dp)
            }
        }
    }
}
