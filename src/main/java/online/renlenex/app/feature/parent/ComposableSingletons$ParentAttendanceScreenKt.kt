package online.renlenex.app.feature.parent

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import online.renlenex.app.domain.model.ChildAttendance

@Suppress("FunctionName")
object ComposableSingletonsParentAttendanceScreenKt {
  /**
   * Same state as lambda$-2090554792; each one is wrapped by a different Surface below.
   */
  internal var `lambda$204254363`: @Composable () -> Unit = @Composable {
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

  /**
   * Null attendance exercises the screen's path for missing attendance data.
   */
  internal var `lambda$-404892855`: @Composable () -> Unit = @Composable {
    ParentAttendanceScreen(
      state = previewState.copy(tab = ParentTab.ATTENDANCE, attendance = null),
      onIntent = {  }
    )
  }

  /**
   * The content lambda is read each time this runs, not at object initialisation, so referring to
   * the property declared further down works.
   */
  internal var `lambda$-860314755`: @Composable () -> Unit = @Composable {
    Surface(color = MaterialTheme.colorScheme.background, content = `lambda$-2090554792`)
  }

  internal var `lambda$1306406166`: @Composable () -> Unit = @Composable {
    Surface(color = MaterialTheme.colorScheme.background, content = `lambda$204254363`)
  }

  internal var `lambda$-1606366908`: @Composable () -> Unit = @Composable {
    Surface(color = MaterialTheme.colorScheme.background, content = `lambda$-404892855`)
  }

  internal var `lambda$-2090554792`: @Composable () -> Unit = @Composable {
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
