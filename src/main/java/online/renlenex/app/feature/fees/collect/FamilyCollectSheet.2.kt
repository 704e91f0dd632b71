/*
 * Draws the family fee-collection sheet from one FamilyCollectState and sends every user action
 * back through onIntent as a FamilyCollectIntent; it keeps no state of its own. Whether
 * state.receipt is null picks the mode. When it is null, the sheet shows the collect header, the
 * form and the Collect payment button. When it is not null, it shows the receipt with print, text
 * and Done actions. In the scrolling area, isLoading takes priority over both modes and shows a
 * shimmer instead.
 */
package online.renlenex.app.feature.fees.collect

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import online.renlenex.app.domain.model.ReceiptFormat
import online.renlenex.app.ui.component.AppButton
import online.renlenex.app.ui.component.AppButtonVariant
import online.renlenex.app.ui.component.AppRowsShimmer
import online.renlenex.app.ui.component.dismissKeyboardOnTap

// Body of the family collect sheet: the header, the scrolling area that shows the loading
// shimmer, the receipt or the collect form, and the print, text and done actions.
@Composable
fun FamilyCollectSheetContent(
    state: FamilyCollectState,
    onIntent: (FamilyCollectIntent) -> Unit,
) {
    val colorScheme = MaterialTheme.colorScheme
    // Copied into a local val so the null checks below smart-cast it to non-null for ReceiptHeader
    // and FamilyReceiptView.
    val receipt = state.receipt

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .dismissKeyboardOnTap()
            .padding(horizontal = 24.dp)
            .padding(bottom = 32.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        if (receipt != null) {
            ReceiptHeader("Receipt ${receipt.receiptNo} · one slip for the family")
        } else {
            // While loading, the child count and the total are passed as null instead of the
            // figures of a list that is still empty. Otherwise the label is pluralised: 1 gives "1
            // child", and both 0 and 3 take the plural, as "0 children" and "3 children".
            CollectFormHeader(
                state.guardianName,
                if (state.isLoading) null
                else "${state.children.size} ${if (state.children.size == 1) "child" else "children"}",
                if (state.isLoading) null else state.totalDue,
                "Collect for family",
            )
        }

        Spacer(Modifier.height(16.dp))

        // weight(1f, fill = false) lets this area shrink to fit short content but cap it at the
        // height left over, so a long form scrolls here and the action buttons below stay on the
        // sheet.
        Column(
            modifier = Modifier
                .weight(1f, fill = false)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // isLoading is tested first, so the shimmer wins even if a receipt is already set
            // while loading.
            when {
                state.isLoading -> {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(16.dp),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        AppRowsShimmer(3)
                    }
                }

                receipt != null -> FamilyReceiptView(receipt = receipt)

                else -> FamilyCollectForm(state = state, onIntent = onIntent)
            }
        }

        Spacer(Modifier.height(16.dp))

        // Mirrors the header choice, so the buttons always match the mode shown above.
        if (receipt != null) {
            Row(
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                AppButton(
                    label    = "Print A4",
                    onClick  = { onIntent(FamilyCollectIntent.PrintReceipt(ReceiptFormat.A4)) },
                    variant  = AppButtonVariant.Secondary,
                    modifier = Modifier.weight(1f),
                )
                AppButton(
                    label    = "Thermal",
                    onClick  = { onIntent(FamilyCollectIntent.PrintReceipt(ReceiptFormat.THERMAL)) },
                    variant  = AppButtonVariant.Secondary,
                    modifier = Modifier.weight(1f),
                )
            }
            Spacer(Modifier.height(8.dp))
            // Stays enabled while no result exists or after a failed send, so a failure can be
            // retried. Once a result arrives without failure, the button is disabled and reads
            // "Receipt texted".
            AppButton(
                label    = if (state.receiptSmsResult != null && !state.receiptSmsFailed) {
                    "Receipt texted"
                } else {
                    "Text receipt to parent"
                },
                onClick  = { onIntent(FamilyCollectIntent.SendReceiptSms) },
                enabled  = state.receiptSmsResult == null || state.receiptSmsFailed,
                loading  = state.isSendingReceiptSms,
                variant  = AppButtonVariant.Secondary,
            )
            // Shows the result text as received, in the error colour when the send failed and in
            // the muted colour otherwise.
            state.receiptSmsResult?.let { result ->
                Spacer(Modifier.height(6.dp))
                Text(
                    text  = result,
                    style = MaterialTheme.typography.bodySmall,
                    color = if (state.receiptSmsFailed) MaterialTheme.colorScheme.error
                            else                         MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            Spacer(Modifier.height(8.dp))
            AppButton(
                label    = "Done",
                onClick  = { onIntent(FamilyCollectIntent.ReceiptDismissed) },
            )
        } else {
            // Enabled only once loading ends, so Submit is not sent before the children and total
            // are known. isSubmitting drives the loading indicator.
            AppButton(
                label           = "Collect payment",
                loading         = state.isSubmitting,
                enabled         = !state.isLoading,
                onClick         = { onIntent(FamilyCollectIntent.Submit) },
            )
        }
    }
}
