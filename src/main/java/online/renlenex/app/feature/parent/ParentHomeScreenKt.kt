/*
 * Turns a ChildFees value into the balance card body: the balance formatted in full rupees goes to
 * ParentAmount, and a bill-count phrase plus an optional latest-due phrase go to BalanceDates with
 * the fees-opening callback. As a ColumnScope extension it can only be called inside a Column.
 */
package online.renlenex.app.feature.parent

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import online.renlenex.app.core.util.formatInrFull
import online.renlenex.app.core.util.isoToDisplayDate
import online.renlenex.app.domain.model.ChildFees
import online.renlenex.app.theme.BadgeTints
import kotlin.text.substringBeforeLast

// Card body of BalanceCard: amount still to pay, then a wrapping row with the
// unpaid bill count and the latest due date.
@Composable
internal fun ColumnScope.BalanceCardContent(
    fees: ChildFees,
    scheme: ColorScheme,
    tints: BadgeTints,
    onOpenFees: () -> Unit,
) {
    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
        Text(
            "TO PAY",
            color = tints.amber.onColorContainer,
            fontWeight = FontWeight.ExtraBold,
            style = MaterialTheme.typography.labelMedium,
        )
        // The whole balance is shown through formatInrFull rather than a shortened form.
        ParentAmount(formatInrFull(fees.balance))
        // Only a count of exactly 1 is singular, so 0 gives "0 unpaid bills" and 3 gives "3 unpaid
        // bills". latestDue stays null when there is no latest invoice or it has no due date.
        val count = if (fees.unpaidInvoiceCount == 1) "1 unpaid bill"
            else "${fees.unpaidInvoiceCount} unpaid bills"
        // The display date's last word is dropped from the "latest due" text.
        val latestDue = fees.latestInvoice?.dueDate?.let { isoToDisplayDate(it) }
            ?.let { "latest due " + it.substringBeforeLast(' ') }

        // Items that do not fit on one line wrap onto a new line, 8dp below.
        FlowRow(
            Modifier.fillMaxWidth().padding(top = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp, Alignment.Start),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            itemVerticalAlignment = Alignment.CenterVertically,
        ) {
            // BalanceDates also receives a latestDue that may be null.
            BalanceDates(count, latestDue, scheme, onOpenFees)
        }
    }
}
