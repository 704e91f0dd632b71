/*
 * Shows one statement entry in a modal bottom sheet, picking an invoice body or a receipt body by
 * the StatementDetail variant. Both bodies begin with a centred SheetHeading, then pass label and
 * value pairs to ParentSheetRow. Amounts go through formatInrFull and ISO dates through
 * isoToDisplayDate. An invoice line whose amount string starts with a minus is shown as a
 * concession. Specimen and the preview data let the bodies render outside a real sheet, in light,
 * dark and font-scale previews.
 */
package online.renlenex.app.feature.parent

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import online.renlenex.app.core.util.formatInrFull
import online.renlenex.app.core.util.isoToDisplayDate
import online.renlenex.app.domain.model.ChildInvoice
import online.renlenex.app.domain.model.ChildReceipt
import online.renlenex.app.domain.model.InvoiceLine
import online.renlenex.app.theme.AppTheme
import online.renlenex.app.theme.extendedColors
import online.renlenex.app.ui.component.ModalBottomSheetV2
import online.renlenex.app.ui.preview.FontScalePreviews

/**
 * Bottom sheet showing the details of a statement entry: a fee bill or a receipt.
 */
@Composable
fun StatementDetailSheet(
    detail: StatementDetail,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // skipPartiallyExpanded = true opens the sheet straight to full height rather than stopping at
    // a half-expanded state.
    ModalBottomSheetV2(
        onDismissRequest = onDismiss,
        modifier = modifier,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
    ) {
        // verticalScroll lets long bills with many lines scroll inside the sheet.
        // navigationBarsPadding keeps the last rows above the system navigation bar, and the 24.dp
        // bottom padding is added after that inset.
        Column(
            Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .navigationBarsPadding()
                .padding(horizontal = 20.dp)
                .padding(bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // Each body emits its children directly into this Column, with no wrapper of its own,
            // so the 16.dp spacing here also separates the heading, the row groups and the
            // dividers.
            when (detail) {
                is StatementDetail.Invoice -> InvoiceBody(detail.invoice)
                is StatementDetail.Receipt -> ReceiptBody(detail.receipt)
            }
        }
    }
}

/** The invoice number as heading, then the bill's dates and status, its line items and the total. */
@Composable
internal fun InvoiceBody(invoice: ChildInvoice) {
    SheetHeading("Fee bill", invoice.invoiceNo)
    Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
        ParentSheetRow("Period", invoice.periodLabel)
        ParentSheetRow("Raised on", isoToDisplayDate(invoice.raisedOn))
        ParentSheetRow("Due by", isoToDisplayDate(invoice.dueDate))
        // The raw status is turned into sentence case, so "UNPAID" becomes "unpaid" and then
        // "Unpaid". An empty status stays empty.
        ParentSheetRow("Status", invoice.status.lowercase().replaceFirstChar { it.uppercaseChar() })
    }
    HorizontalDivider(color = MaterialTheme.colorScheme.surfaceVariant)
    Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
        invoice.items.forEach { line ->
            // Negative amounts are concessions: shown with a minus sign and in teal.
            val concession = line.amount.startsWith("-")
            // The label prefers discountLabel, so the preview's concession line reads "Sibling
            // 10%" rather than "Sibling concession". For "-200.00" the ASCII hyphen is stripped,
            // "200.00" is formatted, and a typographic minus (U+2212) is put in front. A null
            // valueColor leaves the colour choice to ParentSheetRow.
            ParentSheetRow(
                label = line.discountLabel ?: line.name,
                value = if (concession) "−" + formatInrFull(line.amount.removePrefix("-"))
                    else formatInrFull(line.amount),
                valueColor = if (concession) MaterialTheme.extendedColors.tints.teal.onColorContainer
                    else null,
            )
        }
    }
    HorizontalDivider(color = MaterialTheme.colorScheme.surfaceVariant)
    // The total is invoice.totalAmount as given and is not summed from the lines. In the preview
    // the lines do agree: 2000 + 250 + 150 − 200 = 2200.
    ParentSheetRow("Total", formatInrFull(invoice.totalAmount), emphasized = true)
}

/** The receipt number as heading, then payment date, mode and amount. */
@Composable
internal fun ReceiptBody(receipt: ChildReceipt) {
    SheetHeading("Receipt", receipt.receiptNo)
    Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
        ParentSheetRow("Paid on", isoToDisplayDate(receipt.paidOn))
        // The payment mode gets the same casing as the invoice status, so "CASH" is shown as
        // "Cash".
        ParentSheetRow("Mode", receipt.mode.lowercase().replaceFirstChar { it.uppercaseChar() })
        ParentSheetRow("Amount", formatInrFull(receipt.amount), emphasized = true)
    }
    // This fixed note is the same for every receipt and appears below the amount row.
    Text(
        "The school office holds the signed copy of this receipt.",
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}

/**
 * Centres a bold title above a muted subtitle, and both bodies pass their invoice or receipt
 * number as the subtitle.
 */
@Composable
private fun SheetHeading(title: String, subtitle: String) {
    Column(
        Modifier.fillMaxWidth().padding(top = 4.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(2.dp),
    ) {
        Text(title, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.ExtraBold)
        Text(
            subtitle,
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

/** Preview frame: a surface with the sheet's padding and spacing. */
@Composable
internal fun Specimen(content: @Composable () -> Unit) {
    // This copies the sheet column's 20.dp side padding and 16.dp spacing, so previews match the
    // sheet's layout without opening a modal. It adds 20.dp at the top, and the sheet itself uses
    // 24.dp at the bottom.
    Surface(color = MaterialTheme.colorScheme.surface) {
        Column(
            Modifier.fillMaxWidth().padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) { content() }
    }
}

// ── Previews ────────────────────────────────────────────────────────────────

internal val previewInvoice = ChildInvoice(
    invoiceId = 1, invoiceNo = "INV-2-01184", periodLabel = "May 2026",
    raisedOn = "2026-05-01", dueDate = "2026-05-10", totalAmount = "2200.00", status = "UNPAID",
    items = listOf(
        InvoiceLine("Tuition fee", "2000.00", discountAmount = "0.00", discountLabel = null),
        InvoiceLine("Computer lab", "250.00", discountAmount = "0.00", discountLabel = null),
        InvoiceLine("Sports", "150.00", discountAmount = "0.00", discountLabel = null),
        InvoiceLine("Sibling concession", "-200.00", discountAmount = "200.00", discountLabel = "Sibling 10%"),
    ),
)

internal val previewReceipt =
    ChildReceipt(paymentId = 1, receiptNo = "RCP-2-00841", amount = "2400.00", paidOn = "2026-08-02", mode = "CASH")

/**
 * The light-theme invoice preview exercises the concession row and the total.
 */
@Preview @Composable private fun StatementInvoicePreview() = AppTheme(darkTheme = false) {
    Specimen { InvoiceBody(previewInvoice) }
}

/**
 * The receipt is previewed in the dark theme, so each body is covered in a different theme.
 */
@Preview @Composable private fun StatementReceiptPreview() = AppTheme(darkTheme = true) {
    Specimen { ReceiptBody(previewReceipt) }
}

@FontScalePreviews
@Composable private fun StatementDetailFontScalePreview() = AppTheme(darkTheme = false) {
    Specimen { InvoiceBody(previewInvoice) }
}
