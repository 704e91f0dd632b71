package online.renlenex.app.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import online.renlenex.app.ui.preview.FONT_SCALE_LARGE
import online.renlenex.app.ui.preview.FONT_SCALE_MAX

/** The user's text scale, as the enclosing density reports it. */
@Composable
@ReadOnlyComposable
private fun fontScale(): Float = LocalDensity.current.fontScale

/** True while a row's text and its trailing chip still fit on one line (text up to 130%). */
@Composable
@ReadOnlyComposable
fun rowChipFitsInline(): Boolean = fontScale() <= FONT_SCALE_LARGE

/** True while a label and its value can share one line (text up to 130%). */
@Composable
@ReadOnlyComposable
fun labelValueFitsInline(): Boolean = fontScale() <= FONT_SCALE_LARGE

/** True while navigation bar items have room for their labels (text up to 130%). */
@Composable
@ReadOnlyComposable
fun navigationLabelsFit(): Boolean = fontScale() <= FONT_SCALE_LARGE

/** [size] grown with the text scale (never shrunk), capped at [maxScale]. */
@Composable
@ReadOnlyComposable
fun scaledByFont(size: Dp, maxScale: Float = FONT_SCALE_MAX): Dp = size * fontScale().coerceIn(1f, maxScale)

@Composable
@ReadOnlyComposable
fun Dp.scaledByFont(): Dp = scaledByFont(this)
