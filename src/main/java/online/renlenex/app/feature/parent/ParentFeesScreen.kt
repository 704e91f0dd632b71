/*
 * Shows a parent the child's fees in Compose. ParentFeesScreen reads the fees, statement, receipts
 * and busy flag from ParentState and lays out a balance card, the latest bill when there is one,
 * and then either a pill or the statement list. Taps leave the screen only as ParentIntent values:
 * StatementRequested from the pill and StatementRowOpened from a row. The screen keeps no state of
 * its own beyond scroll position. The "owed" test (fees loaded, not settled, not paid ahead) is
 * written out both in ParentFeesScreen and in FeesBalance, so a change to one must be made to
 * both.
 */
package online.renlenex.app.feature.parent

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.automirrored.outlined.ReceiptLong
import androidx.compose.material.icons.outlined.Payments
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import online.renlenex.app.core.util.formatInrFull
import online.renlenex.app.core.util.isoToDisplayDate
import online.renlenex.app.domain.model.ChildFees
import online.renlenex.app.domain.model.ChildInvoice
import online.renlenex.app.domain.model.ChildReceipt
import online.renlenex.app.domain.model.StatementEntry
import online.renlenex.app.theme.AppTheme
import online.renlenex.app.theme.extendedColors
import online.renlenex.app.theme.labelValueFitsInline
import online.renlenex.app.ui.component.AppCardHeading
import online.renlenex.app.ui.component.AppFlatCard
import online.renlenex.app.ui.component.AppGreyTag
import online.renlenex.app.ui.component.AppGroupedSlice
import online.renlenex.app.ui.component.AppOutlinedPill
import online.renlenex.app.ui.component.AppTag
import online.renlenex.app.ui.component.AuthBadge
import online.renlenex.app.ui.component.panelPadding
import online.renlenex.app.ui.preview.FontScalePreviews

/**
 * **Fees** — the headline **balance**, the **latest bill** (line items + total), then the **statement**
 * (debits/credits with a running balance), which is loaded on request via the **Full statement** pill.
 *
 * Display-only: the balance card points to paying at the school office. It is amber-washed when a bill
 * is due and untinted otherwise.
 */
@Composable
fun ParentFeesScreen(
    state: ParentState,
    onIntent: (ParentIntent) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Null fees means the records have not arrived yet: FeesBalance then shows placeholders and
    // the bill card is skipped.
    val fees = state.fees

    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 16.dp)
            .padding(top = 8.dp, bottom = 24.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        ParentPageTitle("Fees")

        FeesBalance(fees = fees)

        // The bill card appears only once fees carries a latestInvoice. Its owed flag repeats
        // FeesBalance's test, so an amber due tag appears together with the amber balance card.
        fees?.latestInvoice?.let { invoice ->
            InvoiceCard(invoice = invoice, owed = fees.isSettled == false && fees.isAdvance == false)
        }

        // The choice depends only on whether the list is empty, so a statement that loads with no
        // entries keeps showing the pill.
        if (state.statement.isEmpty()) {
            // The full statement is only loaded when asked for.
            AppOutlinedPill(
                label = "Full statement",
                leadingIcon = Icons.AutoMirrored.Outlined.ReceiptLong,
                onClick = remember(onIntent) { { onIntent(ParentIntent.StatementRequested) } },
            )
        } else {
            // The onOpen lambda is remembered on onIntent, so rows get the same callback across
            // recompositions until onIntent changes.
            StatementCard(
                entries = state.statement,
                receipts = state.receipts,
                busy = state.isLoadingStatementDetail,
                onOpen = remember(onIntent) { { entry -> onIntent(ParentIntent.StatementRowOpened(entry)) } },
            )
        }
    }
}

/**
 * Balance card: a status word, the amount and a caption, all derived from one nullable ChildFees
 * and the owed flag.
 */
@Composable
private fun FeesBalance(fees: ChildFees?) {
    val scheme = MaterialTheme.colorScheme
    val tints = MaterialTheme.extendedColors.tints
    // Example: isSettled=false with isAdvance=true is not owed, so the card gets no tint and the
    // status reads "PAID AHEAD".
    val owed = fees != null && fees.isSettled == false && fees.isAdvance == false
    AppFlatCard(modifier = Modifier.fillMaxWidth(), tint = if (owed) tints.amber else null) {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            // The null branch must come first so the later branches can read fees. Advance is
            // checked before owed, and settled with no advance falls through to "NOTHING DUE".
            val statusText = when {
                fees == null -> "BALANCE"
                fees.isAdvance -> "PAID AHEAD"
                owed -> "TO PAY"
                else -> "NOTHING DUE"
            }
            Text(
                statusText,
                color = if (owed) tints.amber.onColorContainer else tints.teal.onColorContainer,
                style = MaterialTheme.typography.labelMedium,
                fontWeight = FontWeight.ExtraBold,
            )
            // The dash stands in whenever fees or its balance is null.
            ParentAmount(fees?.balance?.let(::formatInrFull) ?: "—")
            val caption = when {
                fees == null -> "Loading the school's records…"
                fees.isAdvance -> "Carried to the next bill."
                owed -> buildString {
                    // A count of 1 reads "1 unpaid bill. " and a count of 3 reads "3 unpaid bills.
                    // ". A count of 0 while owed would read "0 unpaid bills. ".
                    append(if (fees.unpaidInvoiceCount == 1) "1 unpaid bill. " else "${fees.unpaidInvoiceCount} unpaid bills. ")
                    append("Pay at the school office — paying in the app is coming soon.")
                }
                else -> "Everything billed is paid."
            }
            Text(caption, style = MaterialTheme.typography.bodyMedium, color = scheme.onSurface, modifier = Modifier.padding(top = 4.dp))
        }
    }
}

/** Latest bill: its line items and total in a flat card, with the bill's number beneath. */
@Composable
private fun InvoiceCard(invoice: ChildInvoice, owed: Boolean, modifier: Modifier = Modifier) {
    val tints = MaterialTheme.extendedColors.tints
    Column(modifier = modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(
            modifier = Modifier.padding(start = 2.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Weight 1f lets the heading take the spare width and wrap, so the due tag keeps its
            // natural size.
            AppCardHeading("Latest bill · ${invoice.periodLabel}", Modifier.weight(1f))
            // Everything from the last space onward is dropped, so a display date of the form "2
            // Aug 2026" becomes "Due 2 Aug". A null anywhere in the chain hides the tag. The tag
            // is amber only while the bill is owed and grey otherwise.
            invoice.dueDate?.let(::isoToDisplayDate)?.substringBeforeLast(' ')?.let { due ->
                if (owed) AppTag("Due $due", tints.amber.colorContainer, tints.amber.onColorContainer)
                else AppGreyTag("Due $due")
            }
        }
        AppFlatCard(modifier = Modifier.fillMaxWidth()) {
            invoice.items.forEach { line ->
                val discounted = line.discountAmount != "0.00" && line.amount.startsWith("-")
                ParentRow(
                    label = line.name,
                    value = (if (discounted) "−" else "") + formatInrFull(line.amount.removePrefix("-")),
                    valueColor = if (discounted) tints.teal.onColorContainer else MaterialTheme.colorScheme.onSurface,
                )
            }
            // The total is formatted from the invoice's own totalAmount, not summed from the lines
            // above.
            ParentRow(label = "Total", value = formatInrFull(invoice.totalAmount), strong = true)
        }
        // The bill number sits below the card, aligned with the heading's 2 dp inset.
        Text(
            invoice.invoiceNo,
            modifier = Modifier.padding(start = 2.dp),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

// ── Statement ────────────────────────────────────────────────────────────────────────────────────

/** Sample statement entries for previews. */
val previewStatement = listOf(
    StatementEntry("DEBIT", "2200.00", "Invoice Aug 2026", "2026-08-02", "4800.00", null, "INVOICE", 1L),
    StatementEntry("CREDIT", "200.00", "Concession: Good Student Concession", "2026-08-02", "4600.00", null, "CONCESSION", 3L),
    StatementEntry("CREDIT", "2400.00", "Payment FR-2-00002", "2026-08-02", "2600.00", null, "PAYMENT", 1L),
    StatementEntry("CREDIT", "100.00", "Late fee reversed", "2026-04-28", "5000.00", 7L, "ADJUSTMENT", 9L),
    StatementEntry("DEBIT", "100.00", "Late fee", "2026-04-25", "5100.00", null, "LATE_FEE", 9L),
    StatementEntry("CREDIT", "600.00", "Payment RC-2-00007", "2026-04-20", "-500.00", null, "PAYMENT", 4L),
)

/** Sample receipt for previews. */
val previewReceipts = listOf(
    ChildReceipt(paymentId = 1, receiptNo = "RCP-2-00841", amount = "2400.00", paidOn = "2026-08-02", mode = "CASH"),
)

/**
 * Statement: one grouped card of rows under a heading. A row opens its detail when it is a bill line
 * or a payment that has a receipt, and only while no detail is already loading; other rows stay plain.
 */
@Composable
private fun StatementCard(
    entries: List<StatementEntry>,
    receipts: List<ChildReceipt>,
    busy: Boolean,
    onOpen: (StatementEntry) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Heading and rows are stacked with 8 dp between them. The rows themselves sit with no gap, as
    // one grouped block.
    Column(modifier = modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        AppCardHeading("Statement", Modifier.padding(start = 2.dp))
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // A row is tappable when it has an invoiceId, or when its paymentId matches a receipt
            // in the list. In the preview data, the "Payment FR-2-00002" entry (paymentId 1)
            // matches receipt RCP-2-00841, but the "Payment RC-2-00007" entry (paymentId 4)
            // matches none. While busy, every row gets a null onOpen, so no second detail can be
            // requested until the first one loads.
            entries.forEachIndexed { index, entry ->
                val tappable = entry.invoiceId != null ||
                    (entry.paymentId != null && receipts.any { it.paymentId == entry.paymentId })
                // The row's index and the total count are passed for each slice. The slice's own
                // onClick is null because StatementRow attaches the click itself.
                AppGroupedSlice(index = index, count = entries.size, onClick = null) {
                    StatementRow(
                        entry,
                        onOpen = if (tappable && !busy) remember(onOpen, entry) { { onOpen(entry) } } else null,
                    )
                }
            }
        }
    }
}

/** One statement row: badge, title and amount, then date and running balance. A non-null [onOpen]
 * makes the row tappable and adds a trailing chevron. */
@Composable
private fun StatementRow(
    entry: StatementEntry,
    onOpen: (() -> Unit)?,
) {
    val scheme = MaterialTheme.colorScheme
    val tints = MaterialTheme.extendedColors.tints
    // Credits show "−" and teal, debits show "+". For example, CREDIT "600.00" renders as "−"
    // followed by the formatted 600.00.
    val amount = (if (entry.isCredit) "−" else "+") + formatInrFull(entry.amount)
    val amountColor = if (entry.isCredit) tints.teal.onColorContainer else scheme.onSurface
    // The result picks between the inline and stacked layouts used below.
    val inline = labelValueFitsInline()
    // Clickable is applied before padding, so the padded area is part of the tap target. Rows
    // without onOpen get no click handling at all.
    Row(
        modifier = Modifier.fillMaxWidth()
            .then(if (onOpen != null) Modifier.clickable(onClick = onOpen) else Modifier)
            .padding(horizontal = panelPadding, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The badge follows the same credit/debit split: a payments icon in teal for credits, a
        // receipt icon in navy for debits.
        AuthBadge(icon = if (entry.isCredit) Icons.Outlined.Payments else Icons.AutoMirrored.Outlined.ReceiptLong, tint = if (entry.isCredit) tints.teal else tints.navy, size = 36.dp)
        // Inline: date fills the row and the balance keeps its own width. Stacked: date above balance.
        val date: @Composable (Modifier) -> Unit = { dateMod ->
            Text(isoToDisplayDate(entry.entryDate) ?: "", modifier = dateMod, style = MaterialTheme.typography.bodySmall, color = scheme.onSurfaceVariant)
        }
        // The balance never wraps: it is kept to one line with soft wrap off.
        val balance: @Composable () -> Unit = {
            Text(balanceLabel(entry.runningBalance), style = MaterialTheme.typography.bodySmall, color = scheme.onSurfaceVariant, maxLines = 1, softWrap = false)
        }
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            if (inline) {
                // Inline layout: the title takes the spare width and may wrap, while the amount
                // stays on one line beside it.
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                    Text(
                        title(entry),
                        modifier = Modifier.weight(1f),
                        style = MaterialTheme.typography.titleSmall,
                        fontWeight = FontWeight.ExtraBold,
                    )
                    Spacer(Modifier.width(12.dp))
                    Text(amount, color = amountColor, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.ExtraBold, maxLines = 1, softWrap = false)
                    // The chevron appears only on tappable rows, in both layouts.
                    if (onOpen != null) {
                        Spacer(Modifier.width(4.dp))
                        Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = "Open", tint = scheme.onSurfaceVariant, modifier = Modifier.size(18.dp))
                    }
                }
            } else {
                // Stacked layout: the title gets a full line, and below it the weighted amount
                // pushes the chevron to the far end.
                Text(title(entry), style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.ExtraBold)
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        amount,
                        modifier = Modifier.weight(1f),
                        color = amountColor, style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.Bold,
                    )
                    if (onOpen != null) {
                        Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = "Open", tint = scheme.onSurfaceVariant, modifier = Modifier.size(18.dp))
                    }
                }
            }
            // The second line follows the same split: date and balance side by side when inline,
            // one under the other when stacked.
            if (inline) {
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                    date(Modifier.weight(1f))
                    Spacer(Modifier.width(12.dp))
                    balance()
                }
            } else {
                date(Modifier)
                balance()
            }
        }
    }
}

/**
 * A null description falls back by direction: "Payment received" for credits, "Charge" for debits.
 */
private fun title(entry: StatementEntry) = entry.description ?: if (entry.isCredit) "Payment received" else "Charge"

/**
 * The sign comes from the parsed number, but formatting uses the original string. "4800.00" gives
 * "Bal " plus the formatted amount, "-500.00" gives the formatted 500.00 followed by " in credit",
 * and "0.00" or any unparsable text gives "Settled".
 */
private fun balanceLabel(runningBalance: String): String {
    val v = runningBalance.toDoubleOrNull() ?: 0.0
    return when {
        v > 0 -> "Bal ${formatInrFull(runningBalance)}"
        v < 0 -> "${formatInrFull(runningBalance.removePrefix("-"))} in credit"
        else -> "Settled"
    }
}
