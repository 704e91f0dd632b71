// Stand-in for the phosphor icons library (com.adamglin:phosphor-icon, served by no registry here),
// not part of the product: a plain placeholder shape (a left-pointing triangle) for ArrowLeft.
package com.adamglin.phosphoricons.regular

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp
import com.adamglin.phosphoricons.RegularGroup

val RegularGroup.ArrowLeft: ImageVector
    get() = arrowLeft

private val arrowLeft: ImageVector by lazy {
    ImageVector.Builder("ArrowLeft", 24.dp, 24.dp, 24f, 24f).apply {
        path(fill = SolidColor(Color.Black)) {
            moveTo(6f, 12f)
            lineTo(18f, 5f)
            lineTo(18f, 19f)
            close()
        }
    }.build()
}
