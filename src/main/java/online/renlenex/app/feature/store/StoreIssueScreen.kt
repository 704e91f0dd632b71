/*
 * Issues a store kit to the pupils of one class: pick a kit and a class, tick pupils, choose sizes
 * for the sized items, then charge. The view model is created per kit, with a Koin key that
 * includes kitId and the kit id passed as a parameter, where null becomes -1. The content reads
 * StoreIssueState, including the kits, classes, preview of students, ticked set, size picks, stock
 * needs and unit price. It sends intents for each pick, tick, size choice and the final charge,
 * and effects from the view model are shown as snackbar messages.
 */
package online.renlenex.app.feature.store

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import online.renlenex.app.core.util.formatInrFull
import online.renlenex.app.theme.extendedColors
import online.renlenex.app.ui.component.AppBanner
import online.renlenex.app.ui.component.AppBannerType
import online.renlenex.app.ui.component.AppButton
import online.renlenex.app.ui.component.AppButtonVariant
import online.renlenex.app.ui.component.AppCardHeading
import online.renlenex.app.ui.component.AppDropdownField
import online.renlenex.app.ui.component.AppGroupedRow
import online.renlenex.app.ui.component.AppPageTopBar
import online.renlenex.app.ui.component.AppRowsShimmer
import online.renlenex.app.ui.component.AppTick
import online.renlenex.app.ui.component.SectionBody
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.parameter.parametersOf

/** Issue a kit to a class: tick the children, pick their sizes, and charge each one. */
@Composable
fun StoreIssueScreen(
    kitId: Long?,
    onBack: () -> Unit,
    viewModel: StoreIssueViewModel = koinViewModel(key = "store-issue-$kitId", parameters = { parametersOf(kitId ?: -1L) }),
) {
    // collectAsStateWithLifecycle pauses collection while the lifecycle is below started.
    val state by viewModel.state.collectAsStateWithLifecycle()
    val snackbar = remember { SnackbarHostState() }
    // Keyed on Unit, so effects are collected once and recomposition does not restart the
    // collection.
    LaunchedEffect(Unit) { viewModel.effects.collect(StoreIssueEffectCollector(snackbar)) }
    // The snackbar host is drawn after the content, so it overlays the page at the bottom.
    Box(Modifier.fillMaxSize()) {
        StoreIssueContent(state, viewModel::onIntent, onBack)
        SnackbarHost(snackbar, Modifier.align(Alignment.BottomCenter))
    }
}

/**
 * Takes state, an intent sink and a back callback, and keeps no state of its own.
 */
@Composable
fun StoreIssueContent(state: StoreIssueState, onIntent: (StoreIssueIntent) -> Unit, onBack: () -> Unit) {
    // Read once into a local so the smart cast to non-null holds in the else branch below.
    val preview = state.preview
    Column(Modifier.fillMaxSize()) {
        // The subtitle "<kit> · <class>" appears only once a preview exists.
        AppPageTopBar(title = "Issue a kit", onBack = onBack, backLabel = "Store", subtitle = preview?.let { "${it.kit.name} · ${it.className}" })
        SectionBody(Modifier.verticalScroll(rememberScrollState()).padding(bottom = 24.dp)) {
            // The field shows an empty value when kitId matches no kit. Options pair each name
            // with its id, and the chosen id is sent as PickKit.
            AppDropdownField(
                label = "Kit",
                value = state.kits.firstOrNull { it.id == state.kitId }?.name.orEmpty(),
                options = state.kits.map { it.name to it.id },
                onSelected = { onIntent(StoreIssueIntent.PickKit(it)) },
                modifier = Modifier.fillMaxWidth(),
            )
            // Classes are pairs with the id first and the name second. The options flip them to
            // name-to-id for the dropdown.
            AppDropdownField(
                label = "Class",
                value = state.classes.firstOrNull { it.first == state.classId }?.second.orEmpty(),
                options = state.classes.map { it.second to it.first },
                onSelected = { onIntent(StoreIssueIntent.PickClass(it)) },
                modifier = Modifier.fillMaxWidth(),
            )
            // An error appears as a banner above the list but does not replace the preview below
            // it.
            state.error?.let { AppBanner(message = it, type = AppBannerType.Error) }
            when {
                // Loading wins over the preview. With no preview, the page only prompts for a kit
                // and a class.
                state.loading -> AppRowsShimmer(5, true)
                preview == null -> Text("Pick a kit and a class.", color = MaterialTheme.colorScheme.onSurfaceVariant)
                else -> {
                    // The tick-all scope covers only pupils who have not already bought the kit.
                    val all = preview.students.filter { !it.alreadyBought }.map { it.studentId }.toSet()
                    // For example, with eligible {1, 2} and ticked {1}, the label reads "Tick all"
                    // and sends TickAll(true). With ticked {1, 2} it reads "Untick all" and sends
                    // TickAll(false). With no eligible pupils it reads "Tick all" and sends
                    // TickAll(true).
                    AppButton(
                        if (state.ticked.containsAll(all) && all.isNotEmpty()) "Untick all" else "Tick all",
                        { onIntent(StoreIssueIntent.TickAll(!state.ticked.containsAll(all) || all.isEmpty())) },
                        variant = AppButtonVariant.Text, fullWidth = false,
                    )
                    // The Column keeps the grouped rows stacked together as one block.
                    Column {
                        preview.students.forEachIndexed { i, student ->
                            val ticked = student.studentId in state.ticked
                            // Every row toggles on tap, including pupils who have already bought.
                            AppGroupedRow(i, preview.students.size, onClick = { onIntent(StoreIssueIntent.Toggle(student.studentId)) }) {
                                AppTick(ticked)
                                Column(Modifier.weight(1f)) {
                                    Text(student.name, fontWeight = FontWeight.ExtraBold)
                                    // The bought note appears only when alreadyBought is true.
                                    // takeIf drops it otherwise, even if boughtOn is set, and null
                                    // parts are skipped in the join.
                                    Text(
                                        listOfNotNull(
                                            student.rollNo?.let { "Roll $it" }, student.admissionNo,
                                            student.boughtOn?.let { "bought ${shortDay(it)}" }.takeIf { student.alreadyBought },
                                        ).joinToString(" · "),
                                        style = MaterialTheme.typography.bodySmall,
                                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    )
                                    // Size pickers appear only for ticked pupils, one per sized
                                    // line of the kit.
                                    if (ticked) state.sizedLines.forEach { line ->
                                        Text(line.itemName, style = MaterialTheme.typography.labelMedium)
                                        // Sizes with zero or negative stock are flagged. The
                                        // selected size is this pupil's pick for this item, and it
                                        // is null when none has been chosen.
                                        SizeChoiceRow(
                                            options = line.sizes.map { SizeChoice(it.variantId, it.sizeLabel, stockShort(it.stockQty), warn = it.stockQty <= 0) },
                                            selected = state.sizes[student.studentId]?.get(line.itemId),
                                            onSelect = { onIntent(StoreIssueIntent.Size(student.studentId, line.itemId, it)) },
                                        )
                                    }
                                }
                            }
                        }
                    }
                    // The needs section appears only when the state lists something.
                    if (state.needs.isNotEmpty()) {
                        AppCardHeading("Needed from stock")
                        // Each need is a label, a quantity needed and a quantity in stock. For
                        // example, 5 needed with 3 in stock is drawn in amber.
                        state.needs.forEach { (label, need, have) ->
                            Text(
                                "$label: $need needed, $have in stock",
                                color = if (need > have) MaterialTheme.extendedColors.tints.amber.onColorContainer else MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                        }
                    }
                    // The charge count is the number of ticked pupils, whether or not they have
                    // chosen sizes.
                    val n = state.ticked.size
                    // For example, n = 1 with a unit price reads "Charge 1 child × <price>", and a
                    // null price leaves off the suffix. The button is disabled at zero ticked
                    // pupils.
                    AppButton(
                        "Charge $n ${if (n == 1) "child" else "children"}" + (state.unitPrice?.let { " × ${formatInrFull(it)}" } ?: ""),
                        { onIntent(StoreIssueIntent.Charge) },
                        loading = state.saving,
                        enabled = n > 0,
                    )
                }
            }
        }
    }
}
