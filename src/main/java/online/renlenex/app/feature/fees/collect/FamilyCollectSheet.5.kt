/*
 * Lays out the label-and-value line used on the family receipt, and builds fixed sample data for
 * four previews. The previews render the collection form and the family receipt, each in a light
 * and a dark theme. Every callback passed in is a no-op, so taps and edits in a preview change
 * nothing.
 */
package online.renlenex.app.feature.fees.collect

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import online.renlenex.app.domain.model.FamilyReceipt
import online.renlenex.app.domain.model.FamilyReceiptChild
import online.renlenex.app.theme.AppTheme

/**
 * Shows the label on the left in the muted onSurfaceVariant colour and the value on the right.
 * Emphasize only switches the value to bold and never restyles the label.
 */
@Composable
private fun FamilyReceiptRow(label: String, value: String, emphasize: Boolean = false) {
    // Top alignment keeps the value level with the label's first line when a long label wraps onto
    // several lines.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 3.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        Text(
            text = label, style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // The weighted Spacer takes all leftover width in the Row, so the value is always pushed
        // to the right edge whatever the label's length.
        Spacer(Modifier.weight(1f))
        Text(
            text = value, style = MaterialTheme.typography.bodyMedium,
            fontWeight = if (emphasize) FontWeight.Bold else FontWeight.Normal,
        )
    }
}

// ── Previews ─────────────────────────────────────────────────────────────────
private fun sampleState() = FamilyCollectState(
    initialLoading = false,
    parentName = "Rahul Mehta",
    parentTotal = "12000.00",
    allocations = listOf(
        ChildAllocation(1, "Aarav Mehta", "ADM-2041", "Grade 5-A", "6000.00", "3000"),
        ChildAllocation(2, "Isha Mehta", "ADM-2088", "Grade 3-B", "4000.00", "2000"),
        ChildAllocation(3, "Vivaan Mehta", "ADM-2102", "Grade 1-A", "2000.00", "1000"),
    ),
    amountInput = "6000",
)

/**
 * The totals agree: totalAllocated 6000.00 plus totalUnallocated 6000.00 gives totalAmount
 * 12000.00.
 */
private fun sampleReceipt() = FamilyReceipt(
    familyReceiptId = 1,
    receiptNo = "FR-1-00042",
    parentUserId = 7,
    parentName = "Rahul Mehta",
    receiptDate = "2026-07-18",
    paymentMode = "CASH",
    totalAmount = "12000.00",
    totalAllocated = "6000.00",
    totalUnallocated = "6000.00",
    children = listOf(
        FamilyReceiptChild(1, "Aarav Mehta", "Grade 5-A", "6000.00", "3000.00", "3000.00"),
        FamilyReceiptChild(2, "Isha Mehta", "Grade 3-B", "4000.00", "2000.00", "2000.00"),
        FamilyReceiptChild(3, "Vivaan Mehta", "Grade 1-A", "2000.00", "1000.00", "1000.00"),
    ),
)

/**
 * The sample state's last allocation values, 3000 + 2000 + 1000, add up to its amountInput of
 * 6000. canSubmit is fixed to true, so only the enabled submit state is previewed.
 */
@Preview(widthDp = 380, heightDp = 700)
@Composable
private fun FamilyCollectFormPreview() {
    // Passing darkTheme explicitly keeps this preview light regardless of the system setting.
    AppTheme(darkTheme = false) {
        FamilyCollectForm(
            state = sampleState(),
            onAmountChange = {},
            onAutoDistribute = {},
            onPrimaryClick = {},
            canSubmit = true,
        )
    }
}

@Preview(widthDp = 380, heightDp = 700)
@Composable
private fun FamilyCollectFormDarkPreview() {
    // Uses the same sample state as the light preview, so only the theme differs between the two.
    AppTheme(darkTheme = true) {
        FamilyCollectForm(
            state = sampleState(),
            onAmountChange = {},
            onAutoDistribute = {},
            onPrimaryClick = {},
            canSubmit = true,
        )
    }
}

@Preview(widthDp = 380, heightDp = 700)
@Composable
private fun FamilyReceiptPreview() {
    AppTheme(darkTheme = false) {
        // The print and close actions do nothing here, so the preview shows the layout only.
        FamilyReceiptView(receipt = sampleReceipt(), onPrint = {}, onClose = {})
    }
}

@Preview(widthDp = 380, heightDp = 700)
@Composable
private fun FamilyReceiptDarkPreview() {
    AppTheme(darkTheme = true) {
        FamilyReceiptView(receipt = sampleReceipt(), onPrint = {}, onClose = {})
    }
}
