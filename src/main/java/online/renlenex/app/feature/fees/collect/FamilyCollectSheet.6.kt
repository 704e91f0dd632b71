/*
 * Compose pieces for a family fee-collection sheet. The body reads FamilyCollectState from a State
 * and passes it, with the view model's onIntent, to FamilyCollectSheetContent. The add-charge
 * form's buttons and the undo icon sit alongside top-level helpers that wrap raw input into
 * FamilyCollectIntent values. Every user action leaves through onIntent, and new state arrives
 * only through the State. The store-picker open flag is the only local UI state changed here.
 */
package online.renlenex.app.feature.fees.collect

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import online.renlenex.app.domain.model.PaymentMode
import online.renlenex.app.domain.model.PendingCharge
import online.renlenex.app.feature.store.StorePick
import online.renlenex.app.ui.component.TextButtonV2

// Content of the sheet's collect flow container: current state wired to the view model's intents.
@Composable
private fun ColumnScope.FamilyCollectSheetBody(
    viewModel: FamilyCollectViewModel,
    stateDelegate: State<FamilyCollectState>,
) {
    // Reading through the delegate inside this body means a state change recomposes this scope.
    val state by stateDelegate
    // Keyed on viewModel, so recompositions reuse one function reference and children receiving
    // onIntent see a stable argument.
    val onIntent = remember(viewModel) { viewModel::onIntent }
    FamilyCollectSheetContent(state = state, onIntent = onIntent)
}

@Composable
private fun UndoChargeIcon(charge: PendingCharge, scheme: ColorScheme) {
    // The description includes the charge name, so screen readers say which charge the icon
    // undoes.
    Icon(
        imageVector = Icons.Outlined.Close,
        contentDescription = "Undo " + charge.name,
        modifier = Modifier.size(16.dp),
        tint = scheme.error,
    )
}

@Composable
private fun RowScope.ChargeSubmitLabel(form: FamilyChargeForm) {
    // The label shows "Adding…" only while the form is submitting.
    Text(
        if (form.isSubmitting) {
            "Adding\u2026"
        } else {
            "Add charge"
        },
    )
}

@Composable
private fun ChargeSubmitButton(
    onIntent: (FamilyCollectIntent) -> Unit,
    form: FamilyChargeForm,
) {
    val onSubmit = remember(onIntent) { { onIntent(FamilyCollectIntent.ChargeSubmit) } }
    // Disabled while submitting, which blocks a second submit, and while the catalog is loading.
    TextButtonV2(
        onClick = onSubmit,
        enabled = !form.isSubmitting && !form.isLoadingCatalog,
    ) {
        ChargeSubmitLabel(form)
    }
}

@Composable
private fun ChargeDismissButton(onIntent: (FamilyCollectIntent) -> Unit, form: FamilyChargeForm) {
    val onDismiss = remember(onIntent) { { onIntent(FamilyCollectIntent.ChargeDismissed) } }
    // Cancel stays usable while the catalog loads and is locked only during a submit.
    TextButtonV2(
        onClick = onDismiss,
        enabled = !form.isSubmitting,
    ) {
        Text("Cancel")
    }
}

/**
 * The text is forwarded unparsed.
 */
private fun onTotalReceivedChanged(onIntent: (FamilyCollectIntent) -> Unit, text: String) =
    onIntent(FamilyCollectIntent.TotalReceivedChanged(text))

/**
 * The edit is keyed by the child's studentId, so it applies to that child's allocation only.
 */
private fun onAmountChanged(
    onIntent: (FamilyCollectIntent) -> Unit,
    child: ChildAllocation,
    text: String,
) = onIntent(FamilyCollectIntent.AmountChanged(child.studentId, text))

// Closes the store picker before forwarding the pick.
private fun onStorePicked(
    onIntent: (FamilyCollectIntent) -> Unit,
    storeOpenDelegate: MutableState<Boolean>,
    pick: StorePick,
) {
    // Clearing the flag here closes the picker on every pick without waiting for the view model.
    storeOpenDelegate.value = false
    onIntent(FamilyCollectIntent.StorePicked(pick))
}

private fun onModeChanged(onIntent: (FamilyCollectIntent) -> Unit, mode: PaymentMode) =
    onIntent(FamilyCollectIntent.ModeChanged(mode))

private fun onChargeStudentSelected(onIntent: (FamilyCollectIntent) -> Unit, studentId: Long) =
    onIntent(FamilyCollectIntent.ChargeStudentSelected(studentId))

private fun onChargeItemSelected(onIntent: (FamilyCollectIntent) -> Unit, itemId: Long) =
    onIntent(FamilyCollectIntent.ChargeItemSelected(itemId))

private fun onChargeNameChanged(onIntent: (FamilyCollectIntent) -> Unit, text: String) =
    onIntent(FamilyCollectIntent.ChargeNameChanged(text))

private fun onChargeAmountChanged(onIntent: (FamilyCollectIntent) -> Unit, text: String) =
    onIntent(FamilyCollectIntent.ChargeAmountChanged(text))

private fun onChargeNoteChanged(onIntent: (FamilyCollectIntent) -> Unit, text: String) =
    onIntent(FamilyCollectIntent.ChargeNoteChanged(text))
