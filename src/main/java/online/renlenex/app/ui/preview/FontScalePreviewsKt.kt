/*
 * Font scale factors shared by both preview annotations; JvmName keeps the generated facade class
 * named FontScalePreviewsKt.
 */
@file:JvmName("FontScalePreviewsKt")

package online.renlenex.app.ui.preview

/**
 * These stay const because annotation arguments must be compile-time constants.
 */
const val FONT_SCALE_DEFAULT: Float = 1f

const val FONT_SCALE_LARGE: Float = 1.3f

const val FONT_SCALE_MAX: Float = 2f

private const val PREVIEW_WIDTH_DP: Int = 400

private const val PREVIEW_HEIGHT_DP: Int = 860

private const val WIDE_PREVIEW_WIDTH_DP: Int = 1100

private const val WIDE_PREVIEW_HEIGHT_DP: Int = 800
