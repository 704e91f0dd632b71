/*
 * Compose UI for collecting a family's fees: a dialog that adds a manual charge to one child, and
 * a read-only body for the family receipt. The dialog keeps no state of its own. It reads
 * everything from a FamilyChargeForm and reports each pick, edit, confirm and dismiss as a
 * FamilyCollectIntent through onIntent, so changes appear only when the caller passes in a new
 * form. The receipt body turns receipt.ui into FamilyReceiptRow lines and ends with a balance
 * banner. The previews render fixture data under the default palette and under RenlenexDarkPalette.
 */
package online.renlenex.app.feature.fees.collect

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import online.renlenex.app.domain.model.FamilyReceipt
import online.renlenex.app.ui.component.AppBanner
import online.renlenex.app.ui.component.AppBannerType
import online.renlenex.app.ui.component.AppDialog
import online.renlenex.app.ui.component.AppDropdownField
import online.renlenex.app.ui.component.AppDropdownOption
import online.renlenex.app.ui.component.AppTextField

/** Dialog for adding a manual charge to one child of the family. */
@Composable
private fun FamilyChargeDialog(
    children: List<ChildAllocation>,
    form: FamilyChargeForm,
    onIntent: (FamilyCollectIntent) -> Unit,
) {
    val scheme = MaterialTheme.colorScheme
    // When no child's id matches selectedChildId, the dropdown gets blank text. The item lookup on
    // the next lines follows the same pattern.
    val childText = children.firstOrNull { it.childId == form.selectedChildId }?.name ?: ""
    val childOptions = children.map { AppDropdownOption(it.name, it.childId) }
    val itemText = form.catalog.firstOrNull { it.itemId == form.selectedItemId }?.name ?: ""
    val itemOptions = form.catalog.map { AppDropdownOption(it.name, it.itemId) }
    // Confirm is enabled only when a child is chosen (id not 0L), the name is not blank and no
    // save is in progress. The amount is not checked here.
    AppDialog(
        title = "Add charge",
        confirmText = "Add charge",
        dismissText = "Cancel",
        onDismiss = { onIntent(FamilyCollectIntent.DismissCharge) },
        confirmEnabled = form.selectedChildId != 0L &&
            form.name.isNotBlank() &&
            !form.saving,
        onConfirm = { onIntent(FamilyCollectIntent.ConfirmCharge) },
    ) {
        // Scrolling keeps every field reachable when the dialog is shorter than its content.
        Column(
            modifier = Modifier.verticalScroll(rememberScrollState()),
            horizontalAlignment = Alignment.Start,
        ) {
            // The error banner sits above all fields and appears only while form.error is
            // non-null.
            form.error?.let {
                AppBanner(it, AppBannerType.Error)
                Spacer(Modifier.height(12.dp))
            }
            AppDropdownField(
                label = "Child",
                valueText = childText,
                options = childOptions,
                onOptionSelected = { id -> onIntent(FamilyCollectIntent.PickChildForCharge(id)) })
            Spacer(Modifier.height(12.dp))
            // The item picker and the charge fields wait until the catalog has loaded.
            if (form.isLoadingCatalog) {
                Text(
                    "Loading items…",
                    color = scheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                )
            } else {
                // With an empty catalog the item picker is hidden, but the name, amount and note
                // fields still show, so a charge can be typed entirely by hand.
                if (form.catalog.isNotEmpty()) {
                    AppDropdownField(
                        label = "Item",
                        valueText = itemText,
                        options = itemOptions,
                        onOptionSelected = { id -> onIntent(FamilyCollectIntent.PickItemForCharge(id)) })
                    Spacer(Modifier.height(12.dp))
                }
                AppTextField(
                    value = form.name,
                    onValueChange = { v -> onIntent(FamilyCollectIntent.ChargeNameChanged(v)) },
                    label = "Name",
                    placeholder = "e.g. Uniform",
                )
                Spacer(Modifier.height(12.dp))
                // The amount stays as raw text in the form. KeyboardType.Decimal only picks the
                // on-screen keyboard and does not reject other characters.
                AppTextField(
                    value = form.amount,
                    onValueChange = { v -> onIntent(FamilyCollectIntent.ChargeAmountChanged(v)) },
                    label = "Amount",
                    placeholder = "e.g. 800",
                    keyboardType = KeyboardType.Decimal,
                )
                Spacer(Modifier.height(12.dp))
                AppTextField(
                    value = form.note,
                    onValueChange = { v -> onIntent(FamilyCollectIntent.ChargeNoteChanged(v)) },
                    label = "Note (optional)",
                    placeholder = "e.g. 2 sets",
                )
            }
        }
    }
}

/** Read-only body of the family receipt. */
@Composable
private fun FamilyReceiptView(receipt: FamilyReceipt) {
    // Rows follow a fixed order: concessions, child lines, the advance status, carry-over, family
    // credit, total paid, then the balance banner.
    val b = receipt.ui
    // Adjustments logged during the payment.
    Column(Modifier.semantics(mergeDescendants = true) {}) {
        b.concessions.forEach { c ->
            FamilyReceiptRow(c.childName, "Paid fully due to " + c.reason, emphasize = false)
        }
        b.childLines.forEach { ln ->
            FamilyReceiptRow(ln.name, null, emphasize = true)
        }
        // advanceSkipped wins over advanceCount. With advanceSkipped 1 and advanceCount 3, only
        // "None — all due cleared" is shown.
        if (b.advanceSkipped > 0) {
            FamilyReceiptRow("Advance", "None — all due cleared", emphasize = false)
        } else if (b.advanceCount > 0) {
            FamilyReceiptRow("Advance", "Future dues paid", emphasize = false)
        }
        // Carry-over appears only for a positive deposit, so a zero or negative walletDeposit adds
        // no row.
        if (b.walletDeposit > 0) {
            FamilyReceiptRow("Carry-over", fmt(b.walletDeposit), emphasize = false)
        }
        // Any non-zero walletSpend is shown negated. A spend of 500 is passed to fmt as -500, and
        // a spend of -500 as 500.
        if (b.walletSpend != 0L) {
            FamilyReceiptRow("Family credit", fmt(-b.walletSpend), emphasize = false)
        }
        FamilyReceiptRow("Total paid", fmt(b.totalPaid), emphasize = true)
        // The banner is green-styled Success only when isCaughtUp is true and Warning otherwise,
        // whatever balanceLine says.
        AppBanner(
            b.balanceLine,
            if (b.isCaughtUp) AppBannerType.Success else AppBannerType.Warning,
        )
    }
}

/** One label/value line of the family receipt. */
@Composable
private fun FamilyReceiptRow(
    label: String,
    value: String?,
    emphasize: Boolean = false,
) {
    val s = MaterialTheme.colorScheme
    // The label takes weight(1f), which pushes the value to the trailing edge. With a null value
    // the row holds the label alone.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            label,
            style = if (emphasize) MaterialTheme.typography.titleSmall
                    else MaterialTheme.typography.bodyMedium,
            color = if (emphasize) s.onSurface else s.onSurfaceVariant,
            fontWeight = if (emphasize) FontWeight.Bold else FontWeight.Normal,
            modifier = Modifier.weight(1f),
        )
        if (value != null) {
            Text(
                value,
                style = MaterialTheme.typography.bodyMedium,
                color = if (emphasize) s.onSurface else s.onSurfaceVariant,
                fontWeight = if (emphasize) FontWeight.SemiBold else FontWeight.Normal,
            )
        }
    }
}

/**
 * Renders the collect form from fixture fee data with a no-op intent handler, so interactions do
 * nothing.
 */
@Composable
private fun FamilyCollectFormPreview() {
    FamilyCollectFormScope(LekhaiPreviewFixtures.familyFeeData(), {})
}

/**
 * Reuses the light form preview inside a provider that swaps LocalThemePalette to the dark
 * palette.
 */
@Composable
private fun FamilyCollectFormDarkPreview() {
    CompositionLocalProvider(LocalThemePalette provides RenlenexDarkPalette) {
        FamilyCollectFormPreview()
    }
}

/**
 * Receipt preview built from the fixture receipt under the default palette.
 */
@Preview(name = "FamilyReceipt · light", showBackground = true)
@Composable
private fun FamilyReceiptPreview() {
    FamilyReceiptScope(LekhaiPreviewFixtures.familyReceipt())
}

/**
 * Same receipt under the dark palette, with a dark preview background so light text stays visible.
 */
@Preview(name = "FamilyReceipt · dark", showBackground = true, backgroundColor = 0xFF080B16)
@Composable
private fun FamilyReceiptDarkPreview() {
    CompositionLocalProvider(LocalThemePalette provides RenlenexDarkPalette) {
        FamilyReceiptScope(LekhaiPreviewFixtures.familyReceipt())
    }
}
