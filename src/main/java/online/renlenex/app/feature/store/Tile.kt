package online.renlenex.app.feature.store

import androidx.compose.ui.graphics.Color

/** A labelled value with an optional [note] shown in [noteColor]. */
data class Tile(
    val label: String, val value: String,
    val note: String?, val noteColor: Color?,
)
