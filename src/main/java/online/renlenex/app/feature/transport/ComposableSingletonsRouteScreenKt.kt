/*
 * Holds fixed Compose UI pieces for a route screen: the labels for the confirm and dismiss buttons
 * of the take-off, discard and delete prompts, the texts and icons of the overflow menus, and four
 * renderings of RouteContent with sample data. Each val is set once, when the object is first
 * used, so callers get the same lambda instance on every recomposition. None of these pieces reads
 * state or takes parameters.
 */
package online.renlenex.app.feature.transport

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Composable lambdas from RouteScreen that capture nothing, so each is created only once.
 */
object ComposableSingletonsRouteScreenKt {
  /**
   * The RowScope receiver lets this go into a RowScope content slot, such as a Material3 button's
   * content. The error colour marks it as the destructive choice.
   */
  internal val takeOffText: @Composable RowScope.() -> Unit =
      @Composable {
        Text("Take off", color = MaterialTheme.colorScheme.error)
      }

  internal val cancelTakeOffText: @Composable RowScope.() -> Unit =
      @Composable {
        Text("Cancel")
      }

  internal val discardText: @Composable RowScope.() -> Unit =
      @Composable {
        Text("Discard")
      }

  internal val keepEditingText: @Composable RowScope.() -> Unit =
      @Composable {
        Text("Keep editing")
      }

  /**
   * Without a receiver, this fits plain composable slots, such as a dialog's body text.
   */
  internal val discardDialogText: @Composable () -> Unit =
      @Composable {
        Text("The route stays as it was before you started editing.")
      }

  internal val deleteText: @Composable RowScope.() -> Unit =
      @Composable {
        Text("Delete", color = MaterialTheme.colorScheme.error)
      }

  internal val cancelDeleteText: @Composable RowScope.() -> Unit =
      @Composable {
        Text("Cancel")
      }

  internal val deleteDialogText: @Composable () -> Unit =
      @Composable {
        Text("Its stops go with it. A route with students on it can't be deleted — move them first.")
      }

  /**
   * The content description gives screen readers a label, because the icon shows no text.
   */
  internal val routeMenuIcon: @Composable () -> Unit =
      @Composable {
        Icon(Icons.Filled.MoreVert,"More")
      }

  internal val editStopsText: @Composable () -> Unit =
      @Composable {
        Text("Edit stops")
      }

  internal val printRouteListText: @Composable () -> Unit =
      @Composable {
        Text("Print route list")
      }

  internal val renameOrChangeVehicleText: @Composable () -> Unit =
      @Composable {
        Text("Rename or change vehicle")
      }

  internal val deleteRouteText: @Composable () -> Unit =
      @Composable {
        Text("Delete route", color = MaterialTheme.colorScheme.error)
      }

  internal val stopEditingIcon: @Composable () -> Unit =
      @Composable {
        Icon(Icons.Filled.Close,"Stop editing")
      }

  internal val stopOptionsIcon: @Composable () -> Unit =
      @Composable {
        Icon(Icons.Filled.MoreVert,"Stop options")
      }

  internal val moveUpText: @Composable () -> Unit =
      @Composable {
        Text("Move up")
      }

  internal val moveDownText: @Composable () -> Unit =
      @Composable {
        Text("Move down")
      }

  /**
   * Passes empty lambdas for both callbacks, so interacting with the preview does nothing.
   * routePreview2 makes exactly the same call.
   */
  internal val routePreview: @Composable () -> Unit =
      @Composable {
        RouteContent(sampleRouteState(), { }, { })
      }

  internal val routePreview2: @Composable () -> Unit =
      @Composable {
        RouteContent(sampleRouteState(), { }, { })
      }

  /**
   * Differs from editingRoutePreview only in the second true passed to sampleRouteState.
   */
  internal val changedEditingRoutePreview: @Composable () -> Unit =
      @Composable {
        RouteContent(
            sampleRouteState(true, true),
            { },
            { },
          )
      }

  internal val editingRoutePreview: @Composable () -> Unit =
      @Composable {
        RouteContent(sampleRouteState(true), { }, { })
      }
}
