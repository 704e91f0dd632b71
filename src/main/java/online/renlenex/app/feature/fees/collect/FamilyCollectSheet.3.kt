/*
 * Renders a stateless form for taking one payment and splitting it across a family's children.
 * Everything shown is read from FamilyCollectState, and every edit or tap goes back up as a
 * FamilyCollectIntent through onIntent, so changes appear only once the caller passes in a new
 * state. The advance note under each child and the child names in the added-charges list are
 * worked out here from that state on every recomposition. The only state held locally is whether
 * the store picker is open.
 */
package online.renlenex.app.feature.fees.collect

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import online.renlenex.app.core.util.formatInrFull
import online.renlenex.app.feature.store.CounterChargeLinks
import online.renlenex.app.feature.store.StorePickerSheet
import online.renlenex.app.ui.component.AppBanner
import online.renlenex.app.ui.component.AppBannerType
import online.renlenex.app.ui.component.AppButton
import online.renlenex.app.ui.component.AppButtonVariant
import online.renlenex.app.ui.component.AppTextField
import online.renlenex.app.ui.component.PersonAvatar

// Body of the family collect form: the error banner, the amount fields for each
// child, the charge totals, the added-charges list, and the store and
// payment-mode pickers.
@Composable
private fun FamilyCollectForm(state: FamilyCollectState, onIntent: (FamilyCollectIntent) -> Unit) {
    val scheme = MaterialTheme.colorScheme

    // Error banner.
    if (state.errorMessage != null) {
        // The banner and the spacer below it appear only while errorMessage is non-null, so the
        // amount row sits at the top when there is no error.
        AppBanner(text = state.errorMessage, type = AppBannerType.Error)
        Spacer(Modifier.height(12.dp))
    }

    // Amount received + "Suggest split".
    Row(verticalAlignment = Alignment.Bottom) {
        // The weight gives the field all the width the button leaves free. The Row aligns both
        // children to the bottom, so the button lines up with the input rather than with the
        // field's label.
        Box(Modifier.weight(1f)) {
            AppTextField(
                value = state.totalReceived,
                onValueChange = { onIntent(FamilyCollectIntent.AmountReceivedChanged(it)) },
                label = "Total received",
                placeholder = "0.00",
                keyboardType = KeyboardType.Decimal,
            )
        }
        Spacer(Modifier.width(12.dp))
        // The small bottom padding lifts the button slightly off the shared bottom edge of the
        // row.
        AppButton(
            text = "Suggest split",
            onClick = { onIntent(FamilyCollectIntent.SuggestSplit) },
            variant = AppButtonVariant.Secondary,
            modifier = Modifier.padding(bottom = 2.dp),
        )
    }
    Spacer(Modifier.height(4.dp))

    // Per-student allocations.
    state.children.forEach { c ->
        Spacer(Modifier.height(12.dp))
        Column {
            // Header row: avatar + name + class + current due.
            Row(verticalAlignment = Alignment.CenterVertically) {
                PersonAvatar(name = c.name, photoUrl = c.photoUrl, size = 32.dp)
                Spacer(Modifier.width(10.dp))
                Column(Modifier.weight(1f)) {
                    Text(c.name, style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.SemiBold)
                    // The subtitle joins the optional class name and the formatted due with " · ".
                    // When className is null, only the "Due …" part is shown.
                    val subParts = buildList {
                        c.className?.let { add(it) }
                        add("Due ${formatInrFull(c.currentDue)}")
                    }.joinToString(" · ")
                    Text(
                        text = subParts,
                        style = MaterialTheme.typography.bodySmall,
                        color = scheme.onSurfaceVariant,
                    )
                }
            }
            Spacer(Modifier.height(6.dp))
            // This field has no label because the header row above names the child. Each edit
            // carries the child's studentId with the raw text, so the state holder can tell which
            // allocation changed.
            AppTextField(
                value = c.amount,
                onValueChange = { onIntent(FamilyCollectIntent.AllocationAmountChanged(c.studentId, it)) },
                placeholder = "0.00",
                keyboardType = KeyboardType.Decimal,
            )
            // Advance: shown when the entered amount exceeds the child's due.
            val entered = c.amount.trim().toDoubleOrNull() ?: 0.0
            val due = c.currentDue.toDoubleOrNull() ?: 0.0
            // An amount that is blank or does not parse counts as 0.0, and so does a due that does
            // not parse. For example, an amount of " 1500 " with a due of "1200" shows an advance
            // of 300.0. If the due does not parse, the whole entered amount shows as advance.
            if (entered > due) {
                Spacer(Modifier.height(4.dp))
                Text(
                    text = "Includes ${formatInrFull((entered - due).toString())} advance",
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.tertiary,
                )
            }
        }
    }

    // Running total.
    Spacer(Modifier.height(12.dp))
    HorizontalDivider(color = scheme.surfaceVariant)
    Spacer(Modifier.height(8.dp))
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(
            "Total being paid",
            style = MaterialTheme.typography.bodyMedium,
            fontWeight = FontWeight.Bold,
            color = scheme.onSurfaceVariant,
        )
        Spacer(Modifier.weight(1f))
        // The total comes from state.enteredTotal as it is, not from adding up the child fields
        // here. It is turned into a string before formatting.
        Text(
            text = formatInrFull(state.enteredTotal.toString()),
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.ExtraBold,
            color = scheme.onSurface,
        )
    }

    // Charges added now.
    if (state.addedCharges.isNotEmpty()) {
        Spacer(Modifier.height(12.dp))
        Column(
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(12.dp))
                .background(scheme.surfaceVariant.copy(alpha = 0.4f))
                .padding(horizontal = 12.dp, vertical = 8.dp),
        ) {
            Text(
                "ADDED NOW",
                style = MaterialTheme.typography.labelSmall,
                fontWeight = FontWeight.SemiBold,
                color = scheme.onSurfaceVariant,
            )
            state.addedCharges.forEach { c ->
                val childName = state.children.firstOrNull { it.studentId == c.studentId }?.name
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        text = c.name + (childName?.let { " → $it" } ?: ""),
                        style = MaterialTheme.typography.bodyMedium,
                        modifier = Modifier.weight(1f),
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                    Text(
                        formatInrFull(c.amount),
                        style = MaterialTheme.typography.bodyMedium,
                        fontWeight = FontWeight.SemiBold,
                    )
                    // The charge is removed by its localId, so two charges with the same name and
                    // amount can be undone one at a time.
                    IconButton(
                        onClick = { onIntent(FamilyCollectIntent.UndoCharge(c.localId)) },
                        modifier = Modifier.size(28.dp),
                    ) {
                        Icon(
                            Icons.Filled.Close,
                            contentDescription = "Remove charge",
                            tint = scheme.onSurfaceVariant,
                        )
                    }
                }
            }
        }
    }

    // Add-charge / issue-item links.
    Spacer(Modifier.height(4.dp))
    // Whether the picker is open is kept only with remember. It never reaches the state holder and
    // is lost once the form leaves composition.
    var storeOpen by remember { mutableStateOf(false) }
    // Both links are disabled while a submit is running. Adding a charge goes through an intent,
    // but issuing an item only opens the local picker sheet.
    CounterChargeLinks(
        enabled = !state.isSubmitting,
        onAddCharge = { onIntent(FamilyCollectIntent.AddChargeClicked) },
        onIssueItem = { storeOpen = true },
    )

    if (storeOpen) {
        // The picker receives the children as studentId-to-name pairs. Choosing an item closes the
        // sheet first and then sends IssueStoreItem with the pick, while dismissing only closes
        // the sheet.
        StorePickerSheet(
            null,
            students = state.children.map { it.studentId to it.name },
            onDismiss = { storeOpen = false },
            onSelect = { pick ->
                storeOpen = false
                onIntent(FamilyCollectIntent.IssueStoreItem(pick))
            },
        )
    }

    // Payment mode.
    Spacer(Modifier.height(8.dp))
    // A change of payment mode is sent as an intent and shows up only through state.mode.
    PaymentModePicker(mode = state.mode, onModeChange = { onIntent(FamilyCollectIntent.ModeChanged(it)) })
}
