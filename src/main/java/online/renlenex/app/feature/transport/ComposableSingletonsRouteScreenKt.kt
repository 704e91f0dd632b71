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
   * The error colour is read from MaterialTheme each time this composes, so theme changes still
   * apply even though the lambda is created only once.
   */
  internal val `lambda$-415351529`: @Composable RowScope.() -> Unit =
      @Composable {
        Text("Take off", color = MaterialTheme.colorScheme.error)
      }

  /**
   * A RowScope receiver lets this be passed straight in as a Material 3 button's content. The
   * other "Cancel" label is a separate value, so editing one leaves the other unchanged.
   */
  internal val `lambda$-131365991`: @Composable RowScope.() -> Unit =
      @Composable {
        Text("Cancel")
      }

  internal val `lambda$1175332298`: @Composable RowScope.() -> Unit =
      @Composable {
        Text("Discard")
      }

  internal val `lambda$1561194700`: @Composable RowScope.() -> Unit =
      @Composable {
        Text("Keep editing")
      }

  internal val `lambda$-522291908`: @Composable () -> Unit =
      @Composable {
        Text("The route stays as it was before you started editing.")
      }

  internal val `lambda$-566242445`: @Composable RowScope.() -> Unit =
      @Composable {
        Text("Delete", color = MaterialTheme.colorScheme.error)
      }

  internal val `lambda$880338421`: @Composable RowScope.() -> Unit =
      @Composable {
        Text("Cancel")
      }

  internal val `lambda$104468069`: @Composable () -> Unit =
      @Composable {
        Text("Its stops go with it. A route with students on it can't be deleted — move them first.")
      }

  /**
   * This content description differs from "Stop options" so screen readers can tell the two
   * overflow menus apart.
   */
  internal val `lambda$-457962008`: @Composable () -> Unit =
      @Composable {
        Icon(Icons.Filled.MoreVert,"More")
      }

  internal val `lambda$-1605778964`: @Composable () -> Unit =
      @Composable {
        Text("Edit stops")
      }

  internal val `lambda$1309459683`: @Composable () -> Unit =
      @Composable {
        Text("Print route list")
      }

  internal val `lambda$-1866583535`: @Composable () -> Unit =
      @Composable {
        Text("Rename or change vehicle")
      }

  internal val `lambda$-215629880`: @Composable () -> Unit =
      @Composable {
        Text("Delete route", color = MaterialTheme.colorScheme.error)
      }

  internal val `lambda$351703543`: @Composable () -> Unit =
      @Composable {
        Icon(Icons.Filled.Close,"Stop editing")
      }

  internal val `lambda$-152839725`: @Composable () -> Unit =
      @Composable {
        Icon(Icons.Filled.MoreVert,"Stop options")
      }

  internal val `lambda$1187528906`: @Composable () -> Unit =
      @Composable {
        Text("Move up")
      }

  internal val `lambda$1805755379`: @Composable () -> Unit =
      @Composable {
        Text("Move down")
      }

  /**
   * The empty lambdas make the preview's callbacks do nothing, so interacting with it changes no
   * state.
   */
  internal val `lambda$1542076300`: @Composable () -> Unit =
      @Composable {
        RouteContent(sampleRouteState(), { }, { })
      }

  internal val `lambda$-913334109`: @Composable () -> Unit =
      @Composable {
        RouteContent(sampleRouteState(), { }, { })
      }

  internal val `lambda$1227885090`: @Composable () -> Unit =
      @Composable {
        // Only the arguments to sampleRouteState differ between these previews.
        RouteContent(
            sampleRouteState(true, true),
            { },
            { },
          )
      }

  internal val `lambda$-994389472`: @Composable () -> Unit =
      @Composable {
        RouteContent(sampleRouteState(true), { }, { })
      }
}
