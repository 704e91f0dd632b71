/*
 * Renders one invoice as a single register row built from weighted text cells, a fixed-width
 * status chip and fixed-width print actions. Tapping anywhere on the row hands the invoice to
 * onStudent, while the two buttons send print intents through onIntent. The buttons read only the
 * shared printing flag from InvoiceListState. A VOID invoice is drawn in muted colours and shows a
 * dash instead of its outstanding amount.
 */
package online.renlenex.app.feature.fees.invoices

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import online.renlenex.app.core.util.formatInrFull
import online.renlenex.app.domain.model.Invoice
import online.renlenex.app.domain.model.InvoiceStatus
import online.renlenex.app.ui.component.AppButton
import online.renlenex.app.ui.component.AppButtonVariant

/** One row of the wide invoice register, followed by a divider. */
@Composable
internal fun LazyItemScope.WideRegisterItemContent(
    invoice: Invoice,
    state: InvoiceListState,
    scheme: ColorScheme,
    onIntent: (InvoiceListIntent) -> Unit,
    onStudent: (Invoice) -> Unit,
) {
    // VOID is the only status that triggers the muted styling, and it also changes the outstanding
    // cell's text and colour further down.
    val faded = invoice.status == InvoiceStatus.VOID
    // The status Box and the action Row have fixed widths, so the weighted Column (2.6) shares
    // only the width left after those fixed cells and the COLUMN_GAP spacing between children.
    Row(
        Modifier
            .fillMaxWidth()
            .clickableRow { onStudent(invoice) }
            .padding(start = 20.dp, top = 10.dp, end = 12.dp, bottom = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(COLUMN_GAP),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        BodyCell(invoice.invoiceNo, 2f, mono = true, color = if (faded) scheme.onSurfaceVariant else scheme.onSurface)
        Column(
            Modifier.weight(2.6f),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                invoice.studentName,
                style = MaterialTheme.typography.bodyMedium,
                fontWeight = FontWeight.Medium,
                color = if (faded) scheme.onSurfaceVariant else scheme.onSurface,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // listOfNotNull drops a null admission number or class, so the separator appears only
            // when both are present; if both are null the line is empty.
            Text(
                listOfNotNull(invoice.admissionNo, invoice.className).joinToString(" · "),
                style = MaterialTheme.typography.bodySmall,
                color = scheme.onSurfaceVariant,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        BodyCell(invoice.periodLabel, 1.4f)
        BodyCell(formatInrFull(invoice.totalAmount), 1.4f, align = TextAlign.End)
        BodyCell(
            if (faded) "—" else formatInrFull(invoice.outstanding),
            1.6f,
            align = TextAlign.End,
            color = when {
                faded -> scheme.onSurfaceVariant
                invoice.status != InvoiceStatus.PAID -> scheme.error
                else -> scheme.onSurfaceVariant
            },
        )
        // The fixed width keeps the status column aligned across rows whatever the chip's text
        // length.
        Box(Modifier.width(STATUS_WIDTH)) { InvoiceStatusChip(invoice.status) }
        Row(
            Modifier.width(ACTIONS_WIDTH),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Both buttons are disabled while state.printing is true. Print is keyed by the
            // invoice id, whereas PrintDues below uses the student id, so it covers the student
            // rather than this one invoice.
            AppButton(
                "Bill",
                { onIntent(InvoiceListIntent.Print(invoice.id)) },
                variant = AppButtonVariant.Text,
                enabled = !state.printing,
                fullWidth = false,
            )
            AppButton(
                "All dues",
                { onIntent(InvoiceListIntent.PrintDues(invoice.studentId)) },
                variant = AppButtonVariant.Text,
                enabled = !state.printing,
                fullWidth = false,
            )
        }
    }
    // The divider sits outside the Row, so it spans the full item width without the row's padding
    // and is not part of the clickable area.
    HorizontalDivider(color = scheme.outlineVariant.copy(alpha = 0.35f))
}
