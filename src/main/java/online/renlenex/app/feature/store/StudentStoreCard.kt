/*
 * Shows a pupil's store purchases as cards, each offering return and size-swap actions, with one
 * bottom sheet for each action. StudentStoreCard gets its state from a per-student ViewModel and
 * hands it to the stateless StudentStoreContent. Taps in the content and in the sheets are sent
 * back to the ViewModel as StudentStoreIntent values. The return sheet appears while the state
 * holds a returning draft, and the swap sheet while it holds a swapping draft. The sample purchase
 * list at the end has one plain item line with two swap sizes and one kit line whose holdings have
 * no swap options.
 */
package online.renlenex.app.feature.store

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Inventory2
import androidx.compose.material.icons.outlined.SwapHoriz
import androidx.compose.material.icons.outlined.Undo
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import online.renlenex.app.core.util.formatInrFull
import online.renlenex.app.domain.model.StoreHolding
import online.renlenex.app.domain.model.StorePurchaseLineView
import online.renlenex.app.domain.model.StoreSwapOption
import online.renlenex.app.theme.extendedColors
import online.renlenex.app.ui.component.AppBanner
import online.renlenex.app.ui.component.AppBannerType
import online.renlenex.app.ui.component.AppButton
import online.renlenex.app.ui.component.AppButtonVariant
import online.renlenex.app.ui.component.AppCardHeading
import online.renlenex.app.ui.component.AppFlatCard
import online.renlenex.app.ui.component.AppFormSheet
import online.renlenex.app.ui.component.AppFormSheetActions
import online.renlenex.app.ui.component.AppGreyTag
import online.renlenex.app.ui.component.AppGroupedRow
import online.renlenex.app.ui.component.AppQuantityStepper
import online.renlenex.app.ui.component.AppTextField
import online.renlenex.app.ui.component.AuthBadge
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.parameter.parametersOf

/**
 * What the pupil holds from the store.
 *
 * Staff who can manage the account get two actions per line:
 *
 *  - **Return to store** — hands any part of the purchase back. The credit comes off what's due,
 *    or becomes an advance on a paid-up account. Nothing is handed back in cash.
 *  - **Swap size** — the same item in another size, with no change in money.
 *
 * The return action is hidden for a line that has already gone back in full.
 */

// ── Card ─────────────────────────────────────────────────────────────────────────────────────

/** Self-contained store card backed by its own ViewModel, keyed per student. */
@Composable
fun StudentStoreCard(
    studentId: Long,
    onMessage: (String) -> Unit,
    viewModel: StudentStoreViewModel = koinViewModel(
        key = "student-store-$studentId",
        parameters = { parametersOf(studentId) },
    ),
) {
    // collectAsStateWithLifecycle only collects while the lifecycle is at least STARTED, so state
    // changes made while the screen is in the background reach the card when it becomes visible
    // again.
    val vmState by viewModel.state.collectAsStateWithLifecycle()
    // The Unit key starts this collector once when the card enters composition and keeps it
    // running until the card leaves, so recompositions do not add a second subscriber to the
    // effects flow.
    LaunchedEffect(Unit) {
        viewModel.effects.collect(StudentStoreEffectCollector(onMessage))
    }
    // With no purchase lines, nothing is drawn, and that includes the sheets below, even if a
    // draft is still open in the state.
    if (vmState.lines.isEmpty()) return
    StudentStoreContent(state = vmState, onIntent = viewModel::onIntent)
    // Each sheet stays on screen for as long as its draft is non-null. Dismissing a sheet only
    // sends Close, so the sheet goes away only once the ViewModel clears the draft.
    vmState.returning?.let { ReturnSheet(it, viewModel::onIntent) }
    vmState.swapping?.let { SwapSheet(it, viewModel::onIntent) }
}

/** Stateless content of the store card. */
@Composable
fun StudentStoreContent(
    state: StudentStoreState,
    onIntent: (StudentStoreIntent) -> Unit,
) {
    // Short alias for the colour scheme, which the rows below use for secondary text and dividers.
    val c = MaterialTheme.colorScheme
    val tints = MaterialTheme.extendedColors.tints
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        AppCardHeading("Store purchases", modifier = Modifier.padding(start = 4.dp))
        // One flat card for each purchase line, in the order the state gives them.
        state.lines.forEach { line ->
            AppFlatCard(modifier = Modifier.fillMaxWidth()) {
                Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
                        // tints.navy is chosen in both branches, so the badge colour does not
                        // change when a line has been fully returned.
                        val badge = if (line.fullyReturned) tints.navy else tints.navy
                        AuthBadge(Icons.Outlined.Inventory2, badge, size = 36.dp)
                        Column(modifier = Modifier.weight(1f)) {
                            Text(line.name, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.ExtraBold)
                            Text(
                                listOfNotNull(shortDay(line.soldOn), line.invoiceNo).joinToString(" · "),
                                color = c.onSurfaceVariant,
                                style = MaterialTheme.typography.bodySmall,
                            )
                        }
                        // A fully returned line shows a grey Returned tag where the amount would
                        // otherwise go.
                        if (line.fullyReturned) {
                            AppGreyTag("Returned")
                        } else {
                            Text(
                                formatInrFull(line.amount),
                                style = MaterialTheme.typography.titleSmall,
                                fontWeight = FontWeight.ExtraBold,
                            )
                        }
                    }
                    // Each holding is drawn under a divider, so even the first holding is set
                    // apart from the heading row.
                    line.holdings.forEach { holding ->
                        HorizontalDivider(color = c.surfaceVariant)
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                            Text(
                                "${holding.qty} × ${variantName(holding.itemName, holding.sizeLabel?.let { "size $it" })}",
                                style = MaterialTheme.typography.bodyMedium,
                                color = c.onSurfaceVariant,
                                modifier = Modifier.weight(1f),
                            )
                            // The swap button needs both manage permission and at least one swap
                            // option. Holdings with an empty option list, such as the kit holdings
                            // in the sample, never get a swap button.
                            if (state.canManage && holding.swapOptions.isNotEmpty()) {
                                AppButton(
                                    "Swap size",
                                    { onIntent(StudentStoreIntent.OpenSwap(line.invoiceItemId, holding.variantId)) },
                                    variant = AppButtonVariant.Secondary,
                                    leadingIcon = Icons.Outlined.SwapHoriz,
                                    fullWidth = false,
                                    compact = true,
                                )
                            }
                        }
                    }
                    // The return button belongs to the whole line rather than to each holding, and
                    // it disappears once the line is fully returned.
                    if (state.canManage && !line.fullyReturned) {
                        AppButton(
                            "Return to store",
                            { onIntent(StudentStoreIntent.OpenReturn(line.invoiceItemId)) },
                            variant = AppButtonVariant.Secondary,
                            leadingIcon = Icons.Outlined.Undo,
                            fullWidth = false,
                            compact = true,
                        )
                    }
                }
            }
        }
    }
}

/**
 * Sheet for handing part of a purchase back. It reads the per-variant quantities, the credit, the
 * reason, the saving flag and the error from the ReturnDraft, and sends every edit back as an
 * intent instead of holding local state. The primary action stays disabled until at least one
 * piece has been picked.
 */
@Composable
private fun ReturnSheet(d: ReturnDraft, onIntent: (StudentStoreIntent) -> Unit) {
    AppFormSheet(
        title = "Return to store",
        subtitle = listOfNotNull(d.line.name, d.line.invoiceNo).joinToString(" · "),
        saving = d.saving,
        error = d.error,
        onDismiss = { onIntent(StudentStoreIntent.Close) },
        actions = { wide ->
            AppFormSheetActions(
                wide = wide,
                status = if (d.pieces == 0) "Pick what's coming back" else "Return and credit ${formatInrFull(d.credit)}",
                onPrimary = { onIntent(StudentStoreIntent.ConfirmReturn) },
                saving = d.saving,
                enabled = d.pieces > 0,
            )
        },
        content = {
            Column {
                d.line.holdings.forEachIndexed { i, h ->
                    val remaining = h.qty
                    // The row is given its index and the total holding count, so AppGroupedRow
                    // knows where it sits in the group.
                    AppGroupedRow(i, d.line.holdings.size, null) {
                        Column(modifier = Modifier.weight(1f)) {
                            // Here the raw size label is passed to variantName, without the "size"
                            // prefix the card adds.
                            Text(variantName(h.itemName, h.sizeLabel), style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.ExtraBold)
                            Text(
                                "${formatInrFull(h.refundable)} for all $remaining",
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                        }
                        AppQuantityStepper(
                            value = d.qty[h.variantId] ?: 0,
                            onValueChange = { onIntent(StudentStoreIntent.ReturnQty(h.variantId, it)) },
                            range = 0..remaining,
                            label = h.itemName,
                        )
                    }
                }
            }
            AppBanner(
                "The credit comes off what's due. On a paid-up account it becomes an advance for the next bill — no cash is handed back.",
                type = AppBannerType.Warning,
            )
            AppTextField(
                value = d.reason,
                onValueChange = { onIntent(StudentStoreIntent.ReturnReason(it)) },
                label = "Reason (optional)",
                placeholder = "Bought elsewhere",
            )
        },
    )
}

/**
 * Sheet for exchanging some pieces of one holding for another size at the same price. It looks up
 * the chosen target among the holding's swap options, and it enables confirmation only when a
 * matching option exists.
 */
@Composable
private fun SwapSheet(d: SwapDraft, onIntent: (StudentStoreIntent) -> Unit) {
    // target is null both when no size is chosen and when the chosen id is not among this
    // holding's options. Either case shows "Pick a size" and disables the primary action.
    val target = d.holding.swapOptions.find { it.variantId == d.toVariantId }
    AppFormSheet(
        title = "Swap size",
        subtitle = "${d.holding.itemName} · ${d.holding.qty} × size ${d.holding.sizeLabel}",
        saving = d.saving,
        error = d.error,
        onDismiss = { onIntent(StudentStoreIntent.Close) },
        actions = { wide ->
            AppFormSheetActions(
                wide = wide,
                status = if (target != null) "Swap ${d.qty} to size ${target.sizeLabel}" else "Pick a size",
                onPrimary = { onIntent(StudentStoreIntent.ConfirmSwap) },
                saving = d.saving,
                enabled = target != null,
            )
        },
        content = {
            if (d.holding.qty > 1) {
                // The quantity row appears only when more than one piece is held. With a single
                // piece there is no stepper, and the draft's qty is sent unchanged.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        "How many",
                        style = MaterialTheme.typography.labelLarge,
                        fontWeight = FontWeight.Bold,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        modifier = Modifier.weight(1f),
                    )
                    // The range starts at 1, so at least one piece is always swapped, and it ends
                    // at the held qty. A holding of 2 allows 1 or 2.
                    AppQuantityStepper(
                        value = d.qty,
                        onValueChange = { onIntent(StudentStoreIntent.SwapQty(it)) },
                        range = 1..d.holding.qty,
                        label = d.holding.itemName,
                    )
                }
            }
            Text(
                "Swap to",
                style = MaterialTheme.typography.labelLarge,
                fontWeight = FontWeight.Bold,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            SizeChoiceRow(
                options = d.holding.swapOptions.map {
                    // Every swap option is listed, but a size with no stock is disabled. In the
                    // sample, the sizes with 14 and 3 in stock are both selectable, and stockShort
                    // writes their stock as the sub line.
                    SizeChoice(
                        id = it.variantId,
                        label = it.sizeLabel,
                        sub = stockShort(it.stockQty),
                        enabled = it.stockQty > 0,
                    )
                },
                selected = d.toVariantId,
                onSelect = { onIntent(StudentStoreIntent.SwapTo(it)) },
            )
            Text(
                "Only sizes at the same price are offered. A size that costs more is a return and a new sale, so the bill shows both.",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Text("Money: no change.", style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.Bold)
        },
    )
}

/** Sample purchase history: a single item line with size swap options and a kit line. */
internal val samplePurchases = listOf(
    StorePurchaseLineView(
        invoiceId = 1,
        invoiceNo = "INV-1-00218",
        11,
        soldOn = "2026-10-12",
        name = "School shirt (30) × 2",
        amount = "1300.00",
        isKit = false,
        holdings = listOf(
            StoreHolding(
                variantId = 12,
                itemId = 1,
                itemName = "School shirt",
                sizeLabel = "30",
                qty = 2,
                refundable = "1300.00",
                swapOptions = listOf(
                    StoreSwapOption(11, "28", stockQty = 14),
                    StoreSwapOption(13, "32", stockQty = 3),
                ),
            ),
        ),
        false,
    ),
    StorePurchaseLineView(
        invoiceId = 2,
        invoiceNo = "INV-1-00187",
        12,
        soldOn = "2026-10-04",
        name = "Class 5 kit",
        amount = "1400.00",
        isKit = true,
        holdings = listOf(
            StoreHolding(31, 3, "Maths 5 (NCERT)", null, 1, "300.67", emptyList()),
            StoreHolding(51, 5, "Notebook, ruled 172 pg", null, 6, "225.50", emptyList()),
        ),
        false,
    ),
)
