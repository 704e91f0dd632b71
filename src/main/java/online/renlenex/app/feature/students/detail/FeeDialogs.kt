/*
 * Bottom-sheet forms for the student detail screen: adding a charge, a standing discount, a
 * one-time concession or a service tier, and confirming an invoice cancellation. Every dialog
 * holds no state of its own. It draws what the form object or parameters give it and reports each
 * edit, pick, submit and dismiss as a StudentDetailIntent through onIntent, so the screen's
 * handler must update the form for anything to change. Each one wraps its fields in AppFormSheet
 * and supplies an AppFormSheetActions row whose cancel label depends on the sheet's wide flag.
 * Amounts stay raw strings until formatInrFull formats them for display.
 */
package online.renlenex.app.feature.students.detail

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import online.renlenex.app.core.util.formatInrFull
import online.renlenex.app.domain.model.DiscountKind
import online.renlenex.app.domain.model.LedgerEntry
import online.renlenex.app.theme.extendedColors
import online.renlenex.app.ui.component.AppChoicePills
import online.renlenex.app.ui.component.AppCardHeading
import online.renlenex.app.ui.component.AppFlatCard
import online.renlenex.app.ui.component.AppFormSheet
import online.renlenex.app.ui.component.AppFormSheetActions
import online.renlenex.app.ui.component.AppGroupedRow
import online.renlenex.app.ui.component.AppRowsShimmer
import online.renlenex.app.ui.component.AppTextField

/** A typed positive amount, formatted for the primary button; `null`
 *  when empty/invalid so the button reads the generic label. */
private fun typedAmount(raw: String): String? {
    // The string is trimmed and parsed, and it counts only if it is strictly positive: " 800 "
    // gives formatInrFull("800"), while "0", "-5", "abc" and "" all give null. The trimmed text,
    // not the parsed number, is what gets formatted.
    val v = raw.trim().toDoubleOrNull()
    return if (v != null && v > 0) formatInrFull(raw.trim()) else null
}

/**
 * Add a charge: pick a catalog item or "Other" for a one-off you type. Only a custom
 * charge shows its own "What is it for?" field.
 */
@Composable
fun ChargeDialog(
    form: ChargeForm,
    studentName: String?,
    onIntent: (StudentDetailIntent) -> Unit,
) {
    // A null or negative selectedItemId ("Other", or a typed name) means a custom charge. This also
    // covers an empty catalog, where no pills are drawn and the name field is always shown.
    val custom = (form.selectedItemId ?: OTHER_ITEM) < 0
    // Computed once per recomposition and captured by the primaryLabel lambda below, so the button
    // wording follows each keystroke in the amount field.
    val typed = typedAmount(form.amount)
    // Both the sheet's own dismiss and the cancel button send ChargeDismissed. The primary button
    // is disabled only while the catalog is loading.
    AppFormSheet(
        title = "Add a charge",
        subtitle = listOfNotNull(studentName, "billed with the next payment")
            .joinToString(" · "),
        onDismiss = { onIntent(StudentDetailIntent.ChargeDismissed) },
        submitting = form.isSubmitting,
        error = form.error,
        primaryLabel = { wide ->
            val label = if (typed != null) "Add $typed charge" else "Add charge"
            AppFormSheetActions(
                showCancel = wide,
                primaryLabel = label,
                onPrimary = { onIntent(StudentDetailIntent.ChargeSubmit) },
                submitting = form.isSubmitting,
                enabled = !form.isLoadingCatalog,
                cancelLabel = if (wide) "Cancel" else null,
                onCancel = { onIntent(StudentDetailIntent.ChargeDismissed) },
                submittingLabel = "Adding…",
            )
        },
    ) {
        // There are three branches: while loading, a two-row shimmer stands in for the pills and
        // the fields below are hidden too; a non-empty catalog gets pills; an empty catalog draws
        // nothing here and falls through to the custom fields.
        if (form.isLoadingCatalog) {
            AppRowsShimmer(rows = 2, withAvatar = false)
        } else if (form.catalog.isNotEmpty()) {
            // "Other" stands in for no catalog item, i.e. a custom charge.
            val options = form.catalog.map { item ->
                val price = item.defaultAmount?.let { " · ${formatInrFull(it)}" } ?: ""
                "${item.name}$price" to item.id
            } + ("Other" to OTHER_ITEM)
            // A null selection is shown as the "Other" pill being chosen, which matches how custom
            // is derived above. Picking "Other" sends ChargeItemSelected(-1), which keeps custom
            // true.
            val selected = form.selectedItemId ?: OTHER_ITEM
            // With nullable = false the pills are not expected to report null, and any null that
            // does arrive is dropped instead of sent.
            AppChoicePills("Item", options, selected,
                onSelected = { id ->
                    if (id != null) onIntent(StudentDetailIntent.ChargeItemSelected(id))
                },
                nullable = false,
            )
        }
        // All inputs wait for the catalog, so nothing can be typed before it is known whether the
        // charge is a catalog item or custom.
        if (!form.isLoadingCatalog) {
            // For example, selectedItemId 12 hides the name field, while null or -1 shows it.
            if (custom) {
                AppTextField(
                    value = form.name,
                    onValueChange = { onIntent(StudentDetailIntent.ChargeNameChanged(it)) },
                    label = "What is it for?",
                    placeholder = "e.g. Uniform",
                )
            }
            // The raw text is passed through unchanged, and parsing is left to whoever handles
            // ChargeAmountChanged. The decimal keyboard only shapes input; it does not validate
            // it.
            AppTextField(
                value = form.amount,
                onValueChange = { onIntent(StudentDetailIntent.ChargeAmountChanged(it)) },
                label = "Amount (₹)",
                placeholder = "e.g. 800",
                keyboard = KeyboardType.Decimal,
            )
            AppTextField(
                value = form.note,
                onValueChange = { onIntent(StudentDetailIntent.ChargeNoteChanged(it)) },
                label = "Note (optional)",
                placeholder = "e.g. 2 sets",
            )
        }
    }
}

// ========================= Add discount =========================

/**
 * Add a standing discount: a name, a percentage or fixed amount, and optionally the
 * fee heads it applies to.
 */
@Composable
fun DiscountDialog(
    form: DiscountForm,
    onIntent: (StudentDetailIntent) -> Unit,
) {
    // Captured once here so the head section's label and helper text share the same
    // onSurfaceVariant colour.
    val scheme = MaterialTheme.colorScheme
    // Unlike the charge sheet, no enabled flag is passed to the actions, and validation feedback
    // arrives through labelError and valueError on the fields.
    AppFormSheet(
        title = "Add a discount",
        subtitle = "Comes off every bill from the next one",
        onDismiss = { onIntent(StudentDetailIntent.DiscountDismissed) },
        submitting = form.isSubmitting,
        error = form.error,
        primaryLabel = { wide ->
            AppFormSheetActions(
                showCancel = wide,
                primaryLabel = "Add discount",
                onPrimary = { onIntent(StudentDetailIntent.DiscountSubmit) },
                submitting = form.isSubmitting,
                cancelLabel = if (wide) "Cancel" else null,
                onCancel = { onIntent(StudentDetailIntent.DiscountDismissed) },
                submittingLabel = "Saving…",
            )
        },
    ) {
        // A non-null labelError both turns the field to its error state and supplies the message
        // shown beneath it.
        AppTextField(
            value = form.label,
            onValueChange = { onIntent(StudentDetailIntent.DiscountLabelChanged(it)) },
            label = "Name",
            placeholder = "Scholarship, Sibling discount…",
            error = form.labelError != null,
            supportingText = form.labelError,
        )
        // Switching kind here also changes the label and placeholder of the value field below,
        // because both read form.kind.
        AppChoicePills(
            label = "Type",
            options = listOf(
                "Percentage" to DiscountKind.PERCENT,
                "Fixed amount" to DiscountKind.FLAT,
            ),
            selected = form.kind,
            onSelected = { kind ->
                if (kind != null) onIntent(StudentDetailIntent.DiscountKindChanged(kind))
            },
            nullable = false,
        )
        // For example, PERCENT shows "Percentage (%)" with "20", and FLAT shows "Amount (₹)" with
        // "500". The typed value is kept as-is across a kind switch unless the handler clears it.
        AppTextField(
            value = form.value,
            onValueChange = { onIntent(StudentDetailIntent.DiscountValueChanged(it)) },
            label = if (form.kind == DiscountKind.PERCENT) "Percentage (%)" else "Amount (₹)",
            placeholder = if (form.kind == DiscountKind.PERCENT) "20" else "500",
            error = form.valueError != null,
            supportingText = form.valueError,
            keyboard = KeyboardType.Decimal,
        )
        // With no heads available the whole section is left out, so no heads can be picked and
        // only the empty headNames case applies.
        if (form.availableHeads.isNotEmpty()) {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text("On which fees", color = scheme.onSurfaceVariant,
                    fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelLarge)
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // Whether a pill is on is read from membership in headNames, and a tap only
                    // sends DiscountHeadToggled, so the pill flips only after the handler updates
                    // the form.
                    form.availableHeads.forEach { head ->
                        HeadPill(
                            text = head,
                            on = head in form.headNames,
                            onClick = { onIntent(StudentDetailIntent.DiscountHeadToggled(head)) },
                        )
                    }
                }
                // The helper text tracks the selection: an empty headNames shows the every-fee
                // explanation, and one or more picks shows the narrower message.
                Text(
                    when {
                        form.headNames.isEmpty() ->
                            "None picked = every fee on the bill. A scholarship usually " +
                                "comes off tuition, not the uniform."
                        else -> "Only the fees you've picked."
                    },
                    color = scheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }
}

/**
 * One fee head in the discount sheet's "on which fees" row.
 */
@Composable
private fun HeadPill(text: String, on: Boolean, onClick: () -> Unit) {
    // The off state uses the standard scheme colours, and the on state switches to the navy tint
    // from the app's extended colours.
    val scheme = MaterialTheme.colorScheme
    val tone = MaterialTheme.extendedColors.tints.navy
    // Exposes the pill's on/off state to accessibility services.
    Surface(
        onClick = onClick,
        modifier = Modifier.heightIn(min = 38.dp).semantics { selected = on },
        shape = RoundedCornerShape(50),
        color = if (on) tone.colorContainer else scheme.surface,
        border = BorderStroke(1.dp,
            if (on) tone.colorContainer else scheme.outlineVariant),
    ) {
        // The padding sets the pill's size around the text, and heightIn above keeps it at least
        // 38dp tall.
        Box(Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
            contentAlignment = Alignment.Center) {
            // Limited to one line so a long head name cannot wrap and make one pill taller than
            // the rest of the row.
            Text(text,
                color = if (on) tone.onColorContainer else scheme.onSurface,
                fontWeight = if (on) FontWeight.ExtraBold else FontWeight.SemiBold,
                style = MaterialTheme.typography.bodyMedium,
                maxLines = 1)
        }
    }
}

// ========================= One-time concession =========================

/**
 * A one-time amount off what the student owes now, with an optional reason.
 */
@Composable
fun ConcessionDialog(
    form: ConcessionForm,
    studentName: String?,
    owedNow: String?,
    onIntent: (StudentDetailIntent) -> Unit,
) {
    // The amber tint colours the owed-now card and its amount.
    val amber = MaterialTheme.extendedColors.tints.amber
    val typed = typedAmount(form.amount)
    // First name only, for the subtitle.
    val who = studentName?.substringBefore(' ') ?: "the student"
    AppFormSheet(
        title = "Give a concession",
        subtitle = "A one-time amount off what $who owes now",
        onDismiss = { onIntent(StudentDetailIntent.ConcessionDismissed) },
        submitting = form.isSubmitting,
        error = form.error,
        primaryLabel = { wide ->
            AppFormSheetActions(
                showCancel = wide,
                primaryLabel = if (typed != null) "Give $typed off" else "Give concession",
                onPrimary = { onIntent(StudentDetailIntent.ConcessionSubmit) },
                submitting = form.isSubmitting,
                cancelLabel = if (wide) "Cancel" else null,
                onCancel = { onIntent(StudentDetailIntent.ConcessionDismissed) },
                submittingLabel = "Applying…",
            )
        },
    ) {
        // owedNow arrives as a string: "1250" shows the card, while "0", "-40" or anything that
        // does not parse (which becomes 0.0) hides it.
        if (owedNow != null && (owedNow.toDoubleOrNull() ?: 0.0) > 0) {
            // Shows what is owed now, only when something is due.
            AppFlatCard(Modifier.fillMaxWidth(), amber) {
                Row(Modifier.padding(horizontal = 14.dp, vertical = 12.dp),
                    verticalAlignment = Alignment.CenterVertically) {
                    Text("Owed now", modifier = Modifier.weight(1f),
                        color = MaterialTheme.colorScheme.onSurface,
                        style = MaterialTheme.typography.bodyMedium)
                    // The raw string is formatted for display here; the parse above is only used
                    // to decide whether the card is shown.
                    Text(formatInrFull(owedNow), color = amber.onColorContainer,
                        fontWeight = FontWeight.ExtraBold,
                        style = MaterialTheme.typography.titleSmall)
                }
            }
        }
        // As with the discount fields, amountError drives both the error styling and the message
        // shown under the field.
        AppTextField(
            value = form.amount,
            onValueChange = { onIntent(StudentDetailIntent.ConcessionAmountChanged(it)) },
            label = "Amount (₹)",
            placeholder = "0",
            error = form.amountError != null,
            supportingText = form.amountError,
            keyboard = KeyboardType.Decimal,
        )
        AppTextField(
            value = form.reason,
            onValueChange = { onIntent(StudentDetailIntent.ConcessionReasonChanged(it)) },
            label = "Reason (optional)",
            placeholder = "e.g. Staff ward, hardship",
        )
        // This static notice is shown whatever has been typed, under the two fields.
        Text("Recorded on the ledger with your name. It can be reversed, not deleted.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall)
    }
}

/** The "no item" sentinel in the catalog pills. */
private const val OTHER_ITEM = -1L

/**
 * Add a service: the non-transport services that have tiers, each listed under its
 * name with one selectable row per tier. The primary button names the picked tier and
 * its amount.
 */
@Composable
fun ServiceDialog(
    form: ServiceForm,
    onIntent: (StudentDetailIntent) -> Unit,
) {
    // Transport services and services with no tiers are dropped. The same filtered list feeds both
    // the rows drawn and the lookup of the chosen tier.
    val services = form.catalog.filterNot { it.isTransport }.filter { it.tiers.isNotEmpty() }
    // The lookup searches tiers across all remaining services. If selectedTierId is null or
    // belongs to a filtered-out service, chosen is null, the button reads "Add service" and is
    // disabled.
    val chosen = services.flatMap { it.tiers }.find { it.id == form.selectedTierId }
    // With a tier chosen, the label becomes "Add <tier label> · <formatted amount>", built from
    // the same tier object that gates enabled.
    AppFormSheet(
        title = "Add a service",
        subtitle = "Billed from the next bill",
        onDismiss = { onIntent(StudentDetailIntent.ServiceDismissed) },
        submitting = form.isSubmitting,
        error = form.error,
        primaryLabel = { wide ->
            val label = if (chosen != null) "Add ${chosen.label} · ${formatInrFull(chosen.amount)}"
            else "Add service"
            AppFormSheetActions(
                showCancel = wide,
                primaryLabel = label,
                onPrimary = { onIntent(StudentDetailIntent.ServiceSubmit) },
                submitting = form.isSubmitting,
                enabled = chosen != null,
                cancelLabel = if (wide) "Cancel" else null,
                onCancel = { onIntent(StudentDetailIntent.ServiceDismissed) },
                submittingLabel = "Adding…",
            )
        },
    ) {
        // There are three states: a three-row shimmer while loading, a setup hint when filtering
        // leaves nothing, and otherwise one headed group per service.
        if (form.isLoading) {
            AppRowsShimmer(rows = 3, withAvatar = false)
        } else if (services.isEmpty()) {
            Text("No services set up yet. Add hostel or day-boarding tiers under " +
                "Fees → Setup → Transport & Hostel first.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium)
        } else {
            // Each service gets its name as a card heading followed by a column of its tiers.
            services.forEach { service ->
                AppCardHeading(service.name)
                Column(verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start) {
                    // The index and count give AppGroupedRow each row's place within its own
                    // service's tiers, so numbering restarts for every service.
                    service.tiers.forEachIndexed { i, tier ->
                        AppGroupedRow(
                            index = i, count = service.tiers.size,
                            onClick = { onIntent(StudentDetailIntent.ServiceTierSelected(tier.id)) },
                        ) {
                            // A row is marked by comparing its tier id with the form's selection.
                            // Tapping a row only sends ServiceTierSelected.
                            Radio(on = tier.id == form.selectedTierId)
                            Text(tier.label, modifier = Modifier.weight(1f),
                                fontWeight = FontWeight.ExtraBold,
                                style = MaterialTheme.typography.titleSmall)
                            Text(formatInrFull(tier.amount),
                                fontWeight = FontWeight.ExtraBold,
                                style = MaterialTheme.typography.titleSmall)
                        }
                    }
                }
            }
        }
    }
}

/**
 * The grouped rows' selection mark: a ring whose border thickens and takes the primary
 * colour when selected.
 */
@Composable
private fun RowScope.Radio(on: Boolean) {
    // The Surface has no content. The filled look comes from a 7dp primary border closing most of
    // the 22dp circle, versus a thin 2dp outlineVariant ring when off, and semantics reports the
    // state to accessibility services.
    Surface(
        modifier = Modifier.size(22.dp).semantics { selected = on },
        shape = CircleShape,
        color = MaterialTheme.colorScheme.surface,
        border = BorderStroke(if (on) 7.dp else 2.dp,
            if (on) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.outlineVariant),
        content = {},
    )
}
// ========================= Cancel invoice =========================

/**
 * Confirm cancelling an invoice — a reversal, not a deletion.
 */
@Composable
fun CancelInvoiceDialog(
    entry: LedgerEntry,
    isCancelling: Boolean,
    onIntent: (StudentDetailIntent) -> Unit,
) {
    // Submitting follows isCancelling and error is always null, so a failure here has no place in
    // this sheet to be shown. Unlike the other dialogs, "Keep it" is passed as cancelLabel
    // whatever the value of wide.
    AppFormSheet(
        title = "Cancel this bill?",
        subtitle = null,
        onDismiss = { onIntent(StudentDetailIntent.CancelInvoiceDismissed) },
        submitting = isCancelling,
        error = null,
        primaryLabel = { wide ->
            AppFormSheetActions(
                showCancel = wide,
                primaryLabel = "Cancel bill",
                onPrimary = { onIntent(StudentDetailIntent.CancelInvoiceConfirmed) },
                submitting = isCancelling,
                cancelLabel = "Keep it",
                onCancel = { onIntent(StudentDetailIntent.CancelInvoiceDismissed) },
                submittingLabel = "Cancelling…",
            )
        },
    ) {
        // The bill being cancelled: its description, then its amount.
        AppFlatCard(Modifier.fillMaxWidth()) {
            // The card shows the entry's description, falling back to "Invoice" when it is null,
            // above its formatted amount in a larger style.
            Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(entry.description ?: "Invoice", fontWeight = FontWeight.ExtraBold,
                    style = MaterialTheme.typography.titleSmall)
                Text(formatInrFull(entry.amount), fontWeight = FontWeight.ExtraBold,
                    style = MaterialTheme.typography.titleLarge)
            }
        }
        // The same formatted amount appears in this text as in the card above, so the explanation
        // always quotes the figure being reversed.
        Text(
            "It's reversed, not erased: the bill stays on the ledger with a matching " +
                "credit beside it, and what's owed drops by ${formatInrFull(entry.amount)}. " +
                "Anything already paid against it becomes an advance.",
            color = MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}
