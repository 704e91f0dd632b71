/*
 * Holds four named ColorFamily tints for categorical badges and chips.
 */
package online.renlenex.app.theme

import androidx.compose.runtime.Immutable

/**
 * Promises Compose the values never change, so recomposition can be skipped.
 */
@Immutable
data class BadgeTints(
    val navy: ColorFamily,
    val teal: ColorFamily,
    val plum: ColorFamily,
    val amber: ColorFamily,
)
