/*
 * Shows the family fee-collection sheet for one guardian and anchor student, with a view model
 * keyed by both ids. Load is sent per guardian, collected effects close the sheet, and a charge
 * dialog overlays it while a charge form exists.
 */
package online.renlenex.app.feature.fees.collect

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.parameter.parametersOf

// Sheet that loads the family collect state, closes on the view model's effects
// and shows the charge dialog while a charge form is open.
@Composable
fun FamilyCollectSheet(
    guardianId: Long,
    anchorStudentId: Long,
    onClose: () -> Unit,
    viewModel: FamilyCollectViewModel = koinViewModel(
        key = "family-collect-$guardianId-$anchorStudentId",
        parameters = { parametersOf(guardianId, anchorStudentId) },
    ),
) {
    val state by viewModel.state.collectAsState()

    // Keyed on guardianId only, so a changed anchorStudentId alone does not resend Load.
    LaunchedEffect(guardianId) { viewModel.onIntent(FamilyCollectIntent.Load) }

    LaunchedEffect(Unit) {
        // Failed also closes; a CancellationException from onClose is swallowed, any other error
        // rethrown.
        viewModel.effects.collect { effect ->
            when (effect) {
                FamilyCollectEffect.Dismissed, FamilyCollectEffect.AllSettled -> onClose()
                is FamilyCollectEffect.Failed ->
                    runCatching { onClose() }.onFailure { c ->
                        if (c !is kotlinx.coroutines.CancellationException) throw c
                    }
                else -> Unit
            }
        }
    }

    CollectFlowContainer(
        onClose = { handleClose(onClose, state) },
    ) {
        FamilyCollectSheetContent(viewModel, state)
    }

    // Drawn after the container, so the dialog sits above the sheet until chargeForm is null.
    state.chargeForm?.let { form ->
        FamilyChargeDialog(state.children, form, viewModel::onIntent)
    }
}
