/*
 * Holds composable lambdas as properties of an internal object, so each lambda is built once when
 * the object initializes and the same instance is reused by every caller. One draws a close icon;
 * the other layers arrows and zoom controls over a full-size background box.
 */
package online.renlenex.app.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ChevronLeft
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Holder for singleton composable lambdas used by the photo strip. */
internal object ComposableSingletons {

    // Close icon tinted with the viewer's text colour.
    internal val closeIconLambda: @Composable () -> Unit =
        @Composable {
            Icon(
                imageVector = Icons.Outlined.Close,
                contentDescription = "Close",
                tint = ViewerText,
            )
        }

    // Full-screen viewer with navigation arrows and zoom controls, zoomed in to 1.5x.
    internal val viewerLambda: @Composable () -> Unit =
        @Composable {
            // Box stacks its children in order, so later children draw over earlier ones.
            Box(Modifier
                .fillMaxSize()
                .background(ViewerGround)) {
                // CenterStart follows layout direction, so in right-to-left layouts this arrow
                // sits on the right edge.
                ViewerArrow(Icons.Outlined.ChevronLeft, "Previous photo", Modifier.align(Alignment.CenterStart)) {}
                ViewerArrow(Icons.Outlined.ChevronRight, "Next photo", Modifier.align(Alignment.CenterEnd)) {}
                // Because of remember, zoomBy(1.5f) runs only on first composition; without it
                // each recomposition would build a fresh ZoomState.
                val zoom = remember { ZoomState().apply { zoomBy(1.5f) } }
                // The 12.dp bottom padding keeps the controls off the box's lower edge.
                ZoomControls(zoom, Modifier.align(Alignment.BottomCenter).padding(bottom = 12.dp))
            }
        }
}
