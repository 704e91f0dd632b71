/*
 * Lists the kits the store sells as one set. Tapping a kit opens a form sheet to create or edit
 * it, and Issue hands the kit's id to onIssueKit. The outer composable holds a single editing
 * value that decides whether the form is closed, opened for a new kit, or opened on an existing
 * one. The form's result message and Message effects from the view model both appear in the
 * snackbar. The content function is stateless and reports taps through four callbacks.
 */
package online.renlenex.app.feature.store

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.WorkOutline
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import online.renlenex.app.core.util.formatInrFull
import online.renlenex.app.domain.model.StoreKit
import online.renlenex.app.theme.extendedColors
import online.renlenex.app.ui.component.AppBanner
import online.renlenex.app.ui.component.AppBannerType
import online.renlenex.app.ui.component.AppButton
import online.renlenex.app.ui.component.AppButtonVariant
import online.renlenex.app.ui.component.AppGreyTag
import online.renlenex.app.ui.component.AppGroupedRow
import online.renlenex.app.ui.component.AppPageTopBar
import online.renlenex.app.ui.component.AppRowsShimmer
import online.renlenex.app.ui.component.AuthBadge
import online.renlenex.app.ui.component.SectionBody
import org.koin.compose.viewmodel.koinViewModel

/** The kits the store sells as one set (book sets, uniform kits); a kit opens its form. */
@Composable
fun StoreKitsScreen(
    onBack: () -> Unit,
    onIssueKit: (Long) -> Unit,
    viewModel: StoreKitsViewModel = koinViewModel(),
) {
    // collectAsStateWithLifecycle pauses collection while the lifecycle is below started.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // Remembered so the host persists across recompositions.
    val snackbar = remember { SnackbarHostState() }
    // Used to show the form sheet's done message after the sheet has closed, because showing a
    // snackbar suspends.
    val scope = rememberCoroutineScope()
    // Null: no form; Unit: a new kit; a kit: editing it.
    var editing by remember { mutableStateOf<Any?>(null) }
    // Keyed on Unit, so effects are collected once for the life of this composable.
    LaunchedEffect(Unit) {
        // Only Message effects are shown here, and any other effect type is ignored.
        viewModel.effects.collect { if (it is StorePageEffect.Message) showStoreKitsSnackbar(snackbar, it.text) }
    }
    // The snackbar host is drawn after the content, so it overlays the page at the bottom.
    Box(Modifier.fillMaxSize()) {
        // The callbacks in order are new (sets Unit), open (sets the kit) and issue (passes only
        // the kit id upward).
        StoreKitsContent(state, onBack, { editing = Unit }, { editing = it }, { onIssueKit(it.id) })
        SnackbarHost(snackbar, Modifier.align(Alignment.BottomCenter))
    }
    // The sheet shows whenever editing is non-null. Both dismiss and done set it back to null.
    editing?.let { target ->
        StoreKitFormSheet(
            kit = target as? StoreKit,
            onDismiss = { editing = null },
            onDone = { message -> editing = null; scope.launch { showStoreKitsSnackbar(snackbar, message) } },
        )
    }
}

/**
 * Takes state and four callbacks, and keeps no state of its own.
 */
@Composable
fun StoreKitsContent(
    state: StoreKitsState,
    onBack: () -> Unit,
    onNew: () -> Unit,
    onOpen: (StoreKit) -> Unit,
    onIssue: (StoreKit) -> Unit,
) {
    // The top bar stays fixed while only the section body scrolls.
    Column(Modifier.fillMaxSize()) {
        // The top bar's trailing slot holds a compact New kit button that calls onNew.
        AppPageTopBar(title = "Kits", onBack = onBack, backLabel = "Store") {
            AppButton("New kit", onNew, iconVector = Icons.Outlined.Add, dense = true, fullWidth = false)
        }
        // The bottom padding keeps the last row clear of the snackbar.
        SectionBody(Modifier.verticalScroll(rememberScrollState()).padding(bottom = 24.dp)) {
            // Loading wins over everything else. An error replaces the list only when there are no
            // kits, so with kits present the error is not shown.
            when {
                state.loading -> AppRowsShimmer(4, true)
                state.error != null && state.kits.isEmpty() -> AppBanner(message = state.error, type = AppBannerType.Error)
                state.kits.isEmpty() -> Text(
                    "No kits yet. A kit sells several items together, e.g. the Class 5 book set.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                else -> Column {
                    // The index and total size let each row draw its place in the group, and every
                    // row opens the form for its kit.
                    state.kits.forEachIndexed { i, kit ->
                        AppGroupedRow(i, state.kits.size, onClick = { onOpen(kit) }) {
                            AuthBadge(Icons.Outlined.WorkOutline, MaterialTheme.extendedColors.tints.teal, size = 36.dp)
                            Column(Modifier.weight(1f)) {
                                Text(kit.name, fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.titleSmall)
                                Text(
                                    listOfNotNull(
                                        kit.lines.joinToString { l -> if (l.quantity > 1) "${l.quantity} × ${l.itemName}" else l.itemName },
                                        kit.classes.takeIf { it.isNotEmpty() }?.joinToString { it.second },
                                    ).joinToString(" · "),
                                    style = MaterialTheme.typography.bodySmall,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                )
                            }
                            // Inactive kits get an "Off" tag and no Issue button, so only active
                            // kits can be issued from this list.
                            if (!kit.active) AppGreyTag("Off")
                            // The price is formatted with formatInrFull for every kit, active or
                            // not.
                            Text(formatInrFull(kit.price), fontWeight = FontWeight.Bold)
                            // The secondary, compact Issue button passes this row's kit to
                            // onIssue.
                            if (kit.active) AppButton("Issue", { onIssue(kit) }, variant = AppButtonVariant.Secondary, fullWidth = false, compact = true)
                        }
                    }
                }
            }
        }
    }
}
