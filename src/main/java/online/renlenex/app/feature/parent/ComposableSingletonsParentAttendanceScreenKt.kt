/*
 * Holds composable preview lambdas for ParentAttendanceScreen: two show the same filled
 * ChildAttendance, one sets attendance to null, and each has a Surface wrapper using the theme
 * background colour. Every screen gets a no-op onIntent, so interactions change nothing.
 */
package online.renlenex.app.feature.parent

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import online.renlenex.app.domain.model.ChildAttendance

@Suppress("FunctionName")
object ComposableSingletonsParentAttendanceScreenKt {
  /**
   * Same state as attendanceContent2; each one is wrapped by a different Surface below.
   */
  internal var attendanceContent: @Composable () -> Unit = @Composable {
    // Only tab and attendance differ from previewState; the ChildAttendance arguments are
    // positional, so their meaning follows the constructor's parameter order.
    val value = previewState.copy(
      tab = ParentTab.ATTENDANCE,
      attendance = ChildAttendance(
        1,
        "2026-08-01",
        "2026-08-23",
        20,
        2,
        0,
        91,
        previewDays
      )
    )
    ParentAttendanceScreen(
      state = value,
      onIntent = {  }
    )
  }

  internal var noAttendanceContent: @Composable () -> Unit = @Composable {
    ParentAttendanceScreen(
      state = previewState.copy(tab = ParentTab.ATTENDANCE, attendance = null),
      onIntent = {  }
    )
  }

  /**
   * Reads attendanceContent2 only when invoked, so the property declared below is already set by
   * then, and reassigning it changes what this wrapper shows.
   */
  internal var attendanceSurface2: @Composable () -> Unit = @Composable {
    Surface(color = MaterialTheme.colorScheme.background, content = attendanceContent2)
  }

  internal var attendanceSurface: @Composable () -> Unit = @Composable {
    Surface(color = MaterialTheme.colorScheme.background, content = attendanceContent)
  }

  internal var noAttendanceSurface: @Composable () -> Unit = @Composable {
    Surface(color = MaterialTheme.colorScheme.background, content = noAttendanceContent)
  }

  internal var attendanceContent2: @Composable () -> Unit = @Composable {
    val value = previewState.copy(
      tab = ParentTab.ATTENDANCE,
      attendance = ChildAttendance(
        1,
        "2026-08-01",
        "2026-08-23",
        20,
        2,
        0,
        91,
        previewDays
      )
    )
    ParentAttendanceScreen(
      state = value,
      onIntent = {  }
    )
  }
}
