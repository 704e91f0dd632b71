/*
 * Draws the screens of a fee collection flow with Jetpack Compose, as stateless composables that
 * take every value as a parameter and report clicks through lambda callbacks. They keep no state
 * of their own beyond remembered click lambdas and a scroll position. Money arrives as strings,
 * which are shown through formatInrFull and parsed to Double only to choose labels and colours.
 * Colours come from MaterialTheme's colorScheme plus the app's extendedColors tints. ReceiptBody
 * builds the post-payment view from ReceiptHeader, which uses Badge, and a list of ReceiptLineRow
 * rows.
 */
package online.renlenex.app.feature.fees.collect

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import online.renlenex.app.core.util.formatInrFull
import online.renlenex.app.core.util.isoToDisplayDate
import online.renlenex.app.domain.model.PaymentMode
import online.renlenex.app.domain.model.PendingCharge
import online.renlenex.app.domain.model.Receipt
import online.renlenex.app.domain.model.ReceiptFormat
import online.renlenex.app.theme.ColorFamily
import online.renlenex.app.theme.extendedColors
import online.renlenex.app.ui.component.AppButton
import online.renlenex.app.ui.component.AppButtonVariant
import online.renlenex.app.ui.component.AppFlatCard
import online.renlenex.app.ui.component.AppSheetOrDialog

// Shared building blocks of the collect flow: the form header, the payment
// mode picker, the pending charges card and the receipt step.

/** Shared chrome: the app's sheet or dialog. */
@Composable
internal fun CollectFlowContainer(
    onDismiss: () -> Unit,
    content: @Composable ColumnScope.() -> Unit,
) = AppSheetOrDialog(onDismiss, content = content)

/** Uppercase muted section label. */
@Composable
internal fun CollectEyebrow(text: String) = Text(
    text = text.uppercase(),
    style = MaterialTheme.typography.labelMedium.copy(letterSpacing = 0.6.sp),
    color = MaterialTheme.colorScheme.onSurfaceVariant,
    fontWeight = FontWeight.ExtraBold,
)

/**
 * Title block for the form steps: an eyebrow + the student's name as the
 * title, then [classLine] in muted text, then a tone-tinted "Due now" /
 * "Advance on account" / "Nothing due right now" row with the amount.
 * [studentName] is the bold title; [eyebrow] defaults to "Collect fee".
 */
@Composable
internal fun CollectFormHeader(
    studentName: String?,
    classLine: String?,
    outstanding: String?,
    eyebrow: String = "Collect fee",
) {
    val ext = MaterialTheme.extendedColors
    val scheme = MaterialTheme.colorScheme
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        CollectEyebrow(eyebrow)
        // The bold title line is left out entirely when no student name is passed, so the class
        // caption moves up under the eyebrow.
        if (studentName != null) {
            Text(
                studentName,
                color = scheme.onSurface,
                fontWeight = FontWeight.ExtraBold,
                style = MaterialTheme.typography.titleLarge,
            )
        }
        // A blank or whitespace-only class line is treated the same as null, so an empty caption
        // row is never drawn.
        val classCaption = classLine?.takeIf(String::isNotBlank)
        if (classCaption != null) {
            Text(
                classCaption,
                color = scheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }
    // If outstanding is null or not a number, the function returns here and nothing below is
    // drawn: no spacer and no due row. The Spacer and Row below are emitted into the caller's
    // layout after this Column, not inside it.
    val due = outstanding?.toDoubleOrNull() ?: return
    // The sign of the amount picks the label and tint. For example, "1500" gives "Due now" in
    // amber, "-200" gives "Advance on account" in teal, and "0" gives "Nothing due right now" with
    // a null tone, which falls back to surfaceContainerHigh and onSurfaceVariant.
    val (label, tone) = when {
        due > 0 -> "Due now" to ext.tints.amber
        due < 0 -> "Advance on account" to ext.tints.teal
        else -> "Nothing due right now" to null
    }
    Spacer(Modifier.height(14.dp))
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(tone?.colorContainer ?: scheme.surfaceContainerHigh)
            .padding(horizontal = 14.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            label,
            modifier = Modifier.weight(1f),
            color = tone?.onColorContainer ?: scheme.onSurfaceVariant,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.labelLarge,
        )
        // The amount is hidden when it is exactly zero. A leading minus is stripped before
        // formatting, so an advance of "-200" is shown as the formatted "200", and the label alone
        // conveys the direction. outstanding is known to be non-null here because due was parsed
        // from it.
        if (due != 0.0) Text(
            formatInrFull(outstanding.removePrefix("-")),
            color = scheme.onSurface,
            fontWeight = FontWeight.ExtraBold,
            style = MaterialTheme.typography.titleLarge,
        )
    }
}

/**
 * "Paid by" mode segmented control — a FlowRow, not a dropdown, so all modes
 * are visible at once.
 */
@Composable
internal fun PaymentModePicker(selected: PaymentMode, onSelect: (PaymentMode) -> Unit) {
    val scheme = MaterialTheme.colorScheme
    // Only the selected chip uses the navy tint. Unselected chips use the plain surface and
    // outline colours.
    val selectedTone = MaterialTheme.extendedColors.tints.navy
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(
            "Paid by",
            color = scheme.onSurfaceVariant,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.labelLarge,
        )
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // One pill is drawn for each PaymentMode entry in declaration order. FlowRow wraps the
            // pills onto further lines when they don't fit the width.
            PaymentMode.entries.forEach { mode ->
                val isSelected = mode == selected
                val shape = RoundedCornerShape(50)
                // Remembering the lambda, keyed on onSelect and mode, hands clickable the same
                // instance on each recomposition until either key changes.
                val modeClick = remember(onSelect, mode) { { onSelect(mode) } }
                Box(
                    modifier = Modifier
                        .heightIn(min = 38.dp)
                        .clip(shape)
                        .background(if (isSelected) selectedTone.colorContainer else scheme.surface)
                        .border(1.dp, if (isSelected) selectedTone.colorContainer else scheme.outlineVariant, shape)
                        .clickable(onClick = modeClick)
                        .padding(horizontal = 16.dp, vertical = 8.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        mode.label,
                        color = if (isSelected) selectedTone.onColorContainer else scheme.onSurface,
                        fontWeight = if (isSelected) FontWeight.ExtraBold else FontWeight.SemiBold,
                        style = MaterialTheme.typography.labelLarge,
                        maxLines = 1,
                    )
                }
            }
        }
    }
}

/** "+ Add a charge …" link. */
@Composable
internal fun AddChargeLink(enabled: Boolean, onClick: () -> Unit) {
    // When disabled, the click is switched off and the text drops to the muted onSurfaceVariant
    // colour instead of the link colour.
    Text(
        "+ Add a charge (uniform, books…)",
        modifier = Modifier
            .clip(RoundedCornerShape(8.dp))
            .clickable(enabled = enabled, onClick = onClick)
            .padding(horizontal = 2.dp, vertical = 8.dp),
        color = if (enabled) collectLinkColor() else MaterialTheme.colorScheme.onSurfaceVariant,
        fontWeight = FontWeight.ExtraBold,
        style = MaterialTheme.typography.labelLarge,
    )
}

// Link colour: the navy tint on dark backgrounds, primary otherwise.
@Composable
private fun collectLinkColor(): Color {
    val scheme = MaterialTheme.colorScheme
    // Darkness is judged from the luminance of the theme's background colour, not from a system
    // dark-mode flag, so any scheme whose background luminance is below 0.5 gets the navy link
    // colour.
    val isDark = scheme.background.luminance() < 0.5f
    return if (isDark) MaterialTheme.extendedColors.tints.navy.onColorContainer else scheme.primary
}

/** "Added now" list card listing pending charges with a per-row remove button. */
@Composable
internal fun PendingChargesCard(
    charges: List<PendingCharge>,
    onUndo: (localId: String) -> Unit,
) {
    val scheme = MaterialTheme.colorScheme
    AppFlatCard(Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(horizontal = 14.dp, vertical = 10.dp)) {
            CollectEyebrow("Added now")
            // One row is drawn per charge, in list order. An empty list leaves just the "Added
            // now" eyebrow inside the card.
            charges.forEach { charge ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        charge.name,
                        modifier = Modifier.weight(1f),
                        color = scheme.onSurface,
                        style = MaterialTheme.typography.bodyMedium,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                    )
                    Text(
                        formatInrFull(charge.amount),
                        color = scheme.onSurface,
                        fontWeight = FontWeight.ExtraBold,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    // The remove lambda is remembered per charge and passes only the charge's
                    // localId back to onUndo.
                    val undoClick = remember(onUndo, charge) { { onUndo(charge.localId) } }
                    IconButton(onClick = undoClick, modifier = Modifier.size(32.dp)) {
                        Icon(
                            Icons.Outlined.Close,
                            contentDescription = "Remove ${charge.name}",
                            modifier = Modifier.size(16.dp),
                            tint = scheme.error,
                        )
                    }
                }
            }
        }
    }
}

/** Shown after a successful collect: the green-check receipt + print/SMS. */
@Composable
internal fun ColumnScope.ReceiptBody(
    receipt: Receipt,
    receiptError: String?,
    onPrint: (ReceiptFormat) -> Unit,
    onSms: () -> Unit,
    onDone: () -> Unit,
    isSendingSms: Boolean,
    smsResult: String?,
    smsFailed: Boolean,
) {
    val scheme = MaterialTheme.colorScheme
    val success = MaterialTheme.extendedColors.success
    val ext = MaterialTheme.extendedColors
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 24.dp)
            .padding(bottom = 28.dp),
    ) {
        // The subtitle reads "Receipt <no> · <Mode> · <date>". The mode is lowercased and then its
        // first letter capitalised, so "CASH" becomes "Cash". Only the first 10 characters of
        // paidOn are passed to isoToDisplayDate, and if that returns null, those raw 10 characters
        // are shown instead.
        ReceiptHeader(
            "Receipt ${receipt.receiptNo} · ${
                receipt.mode.lowercase()
                    .replaceFirstChar { it.uppercaseChar() }
            } · ${(isoToDisplayDate(receipt.paidOn.take(10)) ?: receipt.paidOn.take(10))}",
        )
        Spacer(Modifier.height(16.dp))
        Text(
            formatInrFull(receipt.amountPaid),
            style = MaterialTheme.typography.headlineMedium.copy(fontSize = 30.sp),
            color = scheme.onSurface,
            fontWeight = FontWeight.ExtraBold,
        )
        Spacer(Modifier.height(14.dp))
        // Receipt lines.
        AppFlatCard(Modifier.fillMaxWidth().weight(1f, fill = false)) {
            // weight(1f, fill = false) lets the card shrink to its content but not grow past the
            // space left in the column. The inner column scrolls when the lines are taller than
            // that space.
            Column(
                modifier = Modifier
                    .verticalScroll(rememberScrollState())
                    .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                // The "Paid towards" heading, its rows and the divider below them appear only when
                // the receipt has line items. The balance rows after them are always shown.
                if (receipt.lines.isNotEmpty()) {
                    CollectEyebrow("Paid towards")
                    Spacer(Modifier.height(2.dp))
                    receipt.lines.forEach { line ->
                        ReceiptLineRow(
                            label = line.head + if (line.isPartial) " (part of ${formatInrFull(line.headTotal)})" else "",
                            value = formatInrFull(line.paid),
                        )
                    }
                    HorizontalDivider(
                        modifier = Modifier.padding(vertical = 8.dp),
                        color = scheme.surfaceVariant,
                    )
                }
                ReceiptLineRow("Previous balance", formatInrFull(receipt.previousBalance))
                ReceiptLineRow("This period fee", formatInrFull(receipt.thisPeriodFee))
                ReceiptLineRow("Net payable", formatInrFull(receipt.netPayable))
                ReceiptLineRow("Amount paid", formatInrFull(receipt.amountPaid), strong = true)
                // Only a positive closing balance is shown in amber. Zero, negative, or a value
                // that fails to parse (treated as 0.0) all get the success colour.
                val closingValue = receipt.closingBalance.toDoubleOrNull() ?: 0.0
                ReceiptLineRow(
                    "Closing balance",
                    formatInrFull(receipt.closingBalance),
                    strong = true,
                    valueColor = if (closingValue > 0) ext.tints.amber.onColorContainer else success.onColorContainer,
                )
            }
        }
        // A receipt error appears between the card and the buttons and does not hide the receipt
        // itself.
        if (receiptError != null) {
            Spacer(Modifier.height(8.dp))
            Text(receiptError, color = scheme.error, style = MaterialTheme.typography.bodySmall)
        }
        Spacer(Modifier.height(16.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Both print lambdas are keyed only on onPrint. Each one fixes its own ReceiptFormat,
            // so the two buttons differ only in the format they send.
            val printA4Click = remember(onPrint) { { onPrint(ReceiptFormat.A4) } }
            AppButton(
                "Print A4",
                onClick = printA4Click,
                modifier = Modifier.weight(1f),
                variant = AppButtonVariant.Secondary,
                fullWidth = false,
            )
            val printThermalClick = remember(onPrint) { { onPrint(ReceiptFormat.THERMAL) } }
            AppButton(
                "Thermal",
                onClick = printThermalClick,
                modifier = Modifier.weight(1f),
                variant = AppButtonVariant.Secondary,
                fullWidth = false,
            )
        }
        Spacer(Modifier.height(8.dp))
        // The SMS button has three states. With no result, it reads "Text receipt to parent" and
        // is enabled. After a result without failure, it reads "Receipt texted" and is disabled.
        // After a failure, it is enabled again for a retry while the message shows in the error
        // colour. The loading flag follows isSendingSms regardless of these states.
        AppButton(
            if (smsResult != null && !smsFailed) "Receipt texted" else "Text receipt to parent",
            onClick = onSms,
            enabled = smsResult == null || smsFailed,
            variant = AppButtonVariant.Secondary,
            loading = isSendingSms,
        )
        // The SMS result message appears only once a result exists. It uses the muted colour on
        // success and the error colour on failure.
        if (smsResult != null) {
            Spacer(Modifier.height(6.dp))
            Text(
                smsResult,
                color = if (smsFailed) scheme.error else scheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        Spacer(Modifier.height(8.dp))
        // Done is always enabled and does not depend on the print or SMS state.
        AppButton("Done", onClick = onDone)
    }
}

/** Green-check sheet header with a title + subtitle. */
@Composable
internal fun ReceiptHeader(subtitle: String) {
    val scheme = MaterialTheme.colorScheme
    Row(
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The header always uses the success tone and the check icon, because it is shown only for
        // a collected payment.
        Badge(Icons.Outlined.CheckCircle, MaterialTheme.extendedColors.success)
        Column {
            Text(
                "Payment collected",
                color = scheme.onSurface,
                fontWeight = FontWeight.ExtraBold,
                style = MaterialTheme.typography.titleLarge,
            )
            Text(
                subtitle,
                color = scheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

/**
 * Draws one label–value row: the label takes all the remaining width and the value hugs the right
 * edge. Top alignment keeps a label that wraps to several lines level with its value at the first
 * line. strong switches the value from SemiBold to ExtraBold, and valueColor, when given, replaces
 * onSurface.
 */
@Composable
private fun ReceiptLineRow(
    label: String,
    value: String,
    strong: Boolean = false,
    valueColor: Color? = null,
) {
    val scheme = MaterialTheme.colorScheme
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 2.dp),
        verticalAlignment = Alignment.Top,
    ) {
        Text(
            label,
            modifier = Modifier.weight(1f),
            color = scheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
        )
        Text(
            value,
            color = valueColor ?: scheme.onSurface,
            fontWeight = if (strong) FontWeight.ExtraBold else FontWeight.SemiBold,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

/**
 * Draws a 44 dp rounded tile in the tone's container colour with a 24 dp icon tinted by
 * onColorContainer. The icon has a null content description, so screen readers skip it and the
 * neighbouring title carries the meaning.
 */
@Composable
private fun Badge(icon: ImageVector, tone: ColorFamily) {
    Box(
        modifier = Modifier
            .size(44.dp)
            .clip(RoundedCornerShape(14.dp))
            .background(tone.colorContainer),
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier.size(24.dp),
            tint = tone.onColorContainer,
        )
    }
}
