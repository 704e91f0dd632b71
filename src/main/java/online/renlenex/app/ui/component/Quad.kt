package online.renlenex.app.ui.component

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

// Border colour and width, fill and ink colours.
internal data class Quad(val border: Color, val width: Dp, val fill: Color, val ink: Color)
