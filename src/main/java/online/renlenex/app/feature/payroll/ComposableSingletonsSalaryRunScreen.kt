/*
 * Holds the fixed composable content for the salary run screen: icons, table cells, button labels,
 * dialog text and two previews. Each cell lambda takes one SalaryRunLine and draws a single column
 * for it, and the money cells render a dash instead of a figure when the line is excluded. The
 * previews build a SalaryRunState from PayrollSamples and hand it to SalaryRunContent with
 * callbacks that do nothing, so they render without a view model.
 */
package online.renlenex.app.feature.payroll

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import online.renlenex.app.core.util.designationLabel
import online.renlenex.app.core.util.formatInrFull
import online.renlenex.app.domain.model.SalaryRunLine
import online.renlenex.app.domain.model.daysLabel
import online.renlenex.app.ui.component.PersonAvatar

/**
 * Because these are vals on an object, each lambda is built once and the same instance is passed
 * wherever it is used.
 */
object ComposableSingletonsSalaryRunScreen {

  internal val moreIcon: @Composable () -> Unit = {
      Icon(imageVector = Icons.Outlined.MoreVert, contentDescription = "More")
  }

  internal val bottomSpacerItem: @Composable LazyItemScope.() -> Unit = {
      Spacer(Modifier.height(16.dp))
  }

  internal val closeIcon: @Composable () -> Unit = {
      Icon(imageVector = Icons.Outlined.Close, contentDescription = "Close")
  }

  /**
   * Shows a 36dp avatar beside a column of the name and the designation label, each held to one
   * line and cut off with an ellipsis.
   */
  internal val personCell: @Composable RowScope.(SalaryRunLine) -> Unit = { l ->
      Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp), content = {
          PersonAvatar(l.name, null, size = 36.dp)
          Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start, content = {
              Text(l.name, fontWeight = FontWeight.ExtraBold, overflow = TextOverflow.Ellipsis, maxLines = 1, style = MaterialTheme.typography.bodyMedium)
              Text(designationLabel(l.designation), overflow = TextOverflow.Ellipsis, maxLines = 1, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
          })
      })
  }

  /**
   * For a line that is not excluded, the text joins daysLabel(paidDays), a slash and eligibleDays,
   * so 22 eligible days gives "<daysLabel result> / 22"; an excluded line shows only a dash.
   */
  internal val daysCell: @Composable RowScope.(SalaryRunLine) -> Unit = { l ->
      Text(text = if (l.excluded) "—" else "${daysLabel(l.paidDays)} / ${l.eligibleDays}", style = MaterialTheme.typography.bodyMedium)
  }

  /**
   * Gross and deductions share MoneyCell, which receives the whole line as well as the amount to
   * show.
   */
  internal val grossCell: @Composable RowScope.(SalaryRunLine) -> Unit = { l ->
      MoneyCell(l, l.gross)
  }

  internal val deductionsCell: @Composable RowScope.(SalaryRunLine) -> Unit = { l ->
      MoneyCell(l, l.deductions)
  }

  /**
   * An excluded line shows a dash instead of its net amount, but the error colour follows
   * isNegative alone, so it is checked even when the amount is hidden.
   */
  internal val netCell: @Composable RowScope.(SalaryRunLine) -> Unit = { l ->
      val text = if (l.excluded) "—" else formatInrFull(l.net)
      val color = if (l.isNegative) MaterialTheme.colorScheme.error else Color.Unspecified
      Text(text, fontWeight = FontWeight.ExtraBold, color = color, style = MaterialTheme.typography.bodyMedium)
  }

  /**
   * The action labels below sit in RowScope because button content slots take that receiver.
   */
  internal val useAttendanceAgainText: @Composable RowScope.() -> Unit = {
      Text("Use attendance again")
  }

  internal val finalizeText: @Composable RowScope.() -> Unit = {
      Text("Finalize")
  }

  /**
   * The finalize and reopen dialogs each get their own Cancel label, even though the text is the
   * same.
   */
  internal val cancelFinalizeText: @Composable RowScope.() -> Unit = {
      Text("Cancel")
  }

  internal val reopenText: @Composable RowScope.() -> Unit = {
      Text("Reopen")
  }

  internal val cancelReopenText: @Composable RowScope.() -> Unit = {
      Text("Cancel")
  }

  /**
   * Body of the reopen confirmation, telling the user that payslips are blocked until the run is
   * finalized again.
   */
  internal val reopenDialogText: @Composable () -> Unit = {
      Text("It goes back to a draft so you can change it. Payslips can't be printed until you finalize again.")
  }

  /**
   * The Discard label is tinted with the theme's error colour to mark it as the destructive
   * choice.
   */
  internal val discardText: @Composable RowScope.() -> Unit = {
      Text("Discard", color = MaterialTheme.colorScheme.error)
  }

  internal val cancelDiscardText: @Composable RowScope.() -> Unit = {
      Text("Cancel")
  }

  internal val discardDialogTitle: @Composable () -> Unit = {
      Text("Discard this draft?")
  }

  /**
   * Draft preview with both canManage and canPay set, so actions behind those flags appear;
   * remember keeps the no-op callbacks and the SnackbarHostState stable across recompositions.
   */
  internal val draftRunPreview: @Composable () -> Unit = {
      val ui = SalaryRunState(runId = 4L, loading = false, run = PayrollSamples.draftRun, canManage = true, canPay = true)
      SalaryRunContent(ui, remember { {} }, remember { SnackbarHostState() }, remember { { _: SalaryRunIntent -> } })
  }

  /**
   * Same setup as the draft preview, but it uses the finalized sample run and sets the filter to
   * PayFilter.ALL explicitly.
   */
  internal val finalizedRunPreview: @Composable () -> Unit = {
      val ui = SalaryRunState(runId = 4L, loading = false, run = PayrollSamples.finalizedRun, canManage = true, canPay = true, filter = PayFilter.ALL)
      SalaryRunContent(ui, remember { {} }, remember { SnackbarHostState() }, remember { { _: SalaryRunIntent -> } })
  }
}
