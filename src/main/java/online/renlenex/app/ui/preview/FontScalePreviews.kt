/*
 * Multipreview annotation that renders a tagged composable three times on the same 400 by 860 dp
 * canvas, once for each shared font scale.
 */
package online.renlenex.app.ui.preview

import androidx.compose.ui.tooling.preview.Preview

@Preview(
	name = "Text 100%",
	group = "Font scale",
	widthDp = 400,
	heightDp = 860,
	fontScale = FONT_SCALE_DEFAULT
)
@Preview(
	name = "Text 130%",
	group = "Font scale",
	widthDp = 400,
	heightDp = 860,
	fontScale = FONT_SCALE_LARGE
)
@Preview(
	name = "Text 200%",
	group = "Font scale",
	widthDp = 400,
	heightDp = 860,
	fontScale = FONT_SCALE_MAX
)
annotation class FontScalePreviews
