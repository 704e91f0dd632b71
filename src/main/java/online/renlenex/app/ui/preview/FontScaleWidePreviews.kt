/*
 * Wide-canvas counterpart of FontScalePreviews that renders a tagged composable at 1100 by 800 dp
 * for each of the three font scales. The previews share the "Font scale" group with the narrow
 * ones, so they are listed together.
 */
package online.renlenex.app.ui.preview

import androidx.compose.ui.tooling.preview.Preview

@Preview(
	name = "Wide \u00b7 Text 100%",
	group = "Font scale",
	widthDp = 1100,
	heightDp = 800,
	fontScale = FONT_SCALE_DEFAULT
)
@Preview(
	name = "Wide \u00b7 Text 130%",
	group = "Font scale",
	widthDp = 1100,
	heightDp = 800,
	fontScale = FONT_SCALE_LARGE
)
@Preview(
	name = "Wide \u00b7 Text 200%",
	group = "Font scale",
	widthDp = 1100,
	heightDp = 800,
	fontScale = FONT_SCALE_MAX
)
annotation class FontScaleWidePreviews
