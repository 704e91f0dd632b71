/*
 * Renders two parts of the family fee-collection screen: a dialog for charging an item to one
 * child and a read-only receipt. The dialog builds labels and picker options from the child list
 * and a FamilyChargeForm. It hands them to the chargeDialog helpers inside AlertDialogV2. User
 * actions go back only as FamilyCollectIntent values through onIntent. The receipt lists rows for
 * each child, then family totals.
 */
package online.renlenex.app.feature.fees.collect

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import online.renlenex.app.core.util.formatInrFull
import online.renlenex.app.domain.model.FamilyReceipt
import online.renlenex.app.ui.component.AlertDialogV2

@Composable
private fun FamilyChargeDialog(
    children: List<ChildAllocation>,
    form: FamilyChargeForm,
    onIntent: (FamilyCollectIntent) -> Unit,
) {
    val scheme = MaterialTheme.colorScheme
    val childOptions = children.map { it.name to it.studentId }
    // If no child matches selectedStudentId, including when it is null, the placeholder text is
    // shown.
    val childText = children.firstOrNull { it.studentId == form.selectedStudentId }?.name ?: "– Pick a child –"
    // Sentinel id for the "Custom / other" entry, which has no catalog item.
    val customValue = -1L
    // Each label appends the formatted defaultAmount in parentheses only when it is non-null. The
    // custom entry is always added last, after every catalog item.
    val itemOptions = form.catalog.map { item ->
        item.name + (item.defaultAmount?.let { " (${formatInrFull(it)})" } ?: "") to item.id
    } + ("Custom / other" to customValue)
    // A null selectedItemId means the custom entry is selected, except when the catalog is empty,
    // where the label stays blank. A non-null id that is not in the catalog shows the pick
    // placeholder.
    val itemText = if (form.selectedItemId != null) {
        form.catalog.firstOrNull { it.id == form.selectedItemId }
            ?.let { it.name + (it.defaultAmount?.let { a -> " (${formatInrFull(a)})" } ?: "") }
            ?: "– Pick an item –"
    } else {
        if (form.catalog.isEmpty()) "" else "Custom / other"
    }
    // The dismiss lambda is remembered with form and onIntent as keys, so it is rebuilt and sees a
    // fresh isSubmitting value.
    AlertDialogV2(
        onDismissRequest = remember(form, onIntent) {
            {
                // Dismissal is ignored while a submission is in flight.
                if (!form.isSubmitting) onIntent(FamilyCollectIntent.ChargeDismissed)
            }
        },
        confirmButton = { chargeDialogConfirm(onIntent, form) },
        dismissButton = { chargeDialogDismiss(onIntent, form) },
        title = { chargeDialogTitle() },
        text = { chargeDialogBody(form, childText, childOptions, onIntent, scheme, itemText, itemOptions) },
    )
}

@Composable
private fun FamilyReceiptView(receipt: FamilyReceipt) {
    val scheme = MaterialTheme.colorScheme
    Text(receipt.guardianName, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
    // take(10) shows at most the first ten characters of paidOn; a shorter value is shown whole.
    Text(
        "${receipt.mode} · ${receipt.paidOn.take(10)}",
        style = MaterialTheme.typography.bodySmall,
        color = scheme.onSurfaceVariant,
    )
    Spacer(Modifier.height(12.dp))
    // listOfNotNull drops a null className, so no trailing separator appears.
    receipt.children.forEach { c ->
        Text(
            listOfNotNull(c.studentName, c.className).joinToString(" · "),
            style = MaterialTheme.typography.bodyMedium,
            fontWeight = FontWeight.SemiBold,
        )
        FamilyReceiptRow("Previous due", formatInrFull(c.previousDue))
        // Only the paid rows, here and in the totals, pass true as the third argument.
        FamilyReceiptRow("Paid", formatInrFull(c.amountPaid), true)
        FamilyReceiptRow("Closing", formatInrFull(c.closingBalance))
        Spacer(Modifier.height(10.dp))
    }
    HorizontalDivider(color = scheme.outlineVariant.copy(alpha = 0.4f))
    Spacer(Modifier.height(8.dp))
    // Totals come straight from the receipt fields and are not summed from the child rows here.
    FamilyReceiptRow("Total due", formatInrFull(receipt.totalPreviousDue))
    FamilyReceiptRow("Total paid", formatInrFull(receipt.totalPaid), true)
    FamilyReceiptRow("Remaining", formatInrFull(receipt.totalRemaining))
}
