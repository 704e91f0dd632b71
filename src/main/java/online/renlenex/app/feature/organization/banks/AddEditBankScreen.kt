/*
 * Renders the add-or-edit form for a school bank account, driven entirely by a view model. The
 * stateful entry point collects the view model's state and one-shot effects, then passes the state
 * and an intent callback to a stateless content function. That content picks a loading skeleton, a
 * load-error banner or the form. Each field edit and the submit button send an intent back, so
 * validation messages and saving come back only through state and effects. The previews render the
 * content with hand-built states and no view model.
 */
package online.renlenex.app.feature.organization.banks

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.runtime.collectAsState
import online.renlenex.app.theme.AppTheme
import online.renlenex.app.ui.component.APP_FORM_MAX_WIDTH
import online.renlenex.app.ui.component.AppBanner
import online.renlenex.app.ui.component.AppBannerType
import online.renlenex.app.ui.component.AppFormSection
import online.renlenex.app.ui.component.AppFormSkeleton
import online.renlenex.app.ui.component.AppFormSubmitBar
import online.renlenex.app.ui.component.AppFormTopBar
import online.renlenex.app.ui.component.AppTextField
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.parameter.parametersOf

/**
 * Add / edit a school bank account. The logo URL is a plain URL field for now.
 * After a successful save, [onSaved] is invoked.
 */
@Composable
fun AddEditBankScreen(
    bankId: Long?,
    onSaved: () -> Unit,
    onBack: () -> Unit,
    viewModel: AddEditBankViewModel =
        // -1 when adding a new account.
        koinViewModel(parameters = { parametersOf(bankId ?: -1L) }),
) {
    // Each new state emitted by the view model recomposes the screen with the latest snapshot.
    val state by viewModel.state.collectAsState()

    // Keyed on Unit, so collection starts once when the screen enters composition and is not
    // restarted by recomposition.
    LaunchedEffect(Unit) {
        viewModel.effects.collect { effect ->
            when (effect) {
                // Saved arrives as an effect rather than a state flag, so onSaved fires once per
                // emission instead of on every recomposition that reads state.
                AddEditBankEffect.Saved -> onSaved()
            }
        }
    }

    // Passing the method reference keeps AddEditBankContent free of the view model, which lets
    // previews pass no-op lambdas.
    AddEditBankContent(state = state, onIntent = viewModel::onIntent, onBack = onBack)
}

@Composable
internal fun AddEditBankContent(
    state: AddEditBankState,
    onIntent: (AddEditBankIntent) -> Unit,
    onBack: () -> Unit,
) {
    // The title and submit label both switch on isEdit, so one screen serves both the add and edit
    // flows.
    Scaffold(
        topBar = { AppFormTopBar(if (state.isEdit) "Edit bank account" else "Add a bank account", onBack) },
        bottomBar = {
            // Nothing to save until the account has loaded.
            if (!state.isLoading && state.loadError == null) {
                AppFormSubmitBar(
                    label = if (state.isEdit) "Save changes" else "Save bank account",
                    onSubmit = { onIntent(AddEditBankIntent.Submit) },
                    isSubmitting = state.isSubmitting,
                    submittingLabel = "Saving…",
                    error = state.errorMessage,
                )
            }
        },
        containerColor = MaterialTheme.colorScheme.background,
    ) { padding ->
        Box(
            modifier =
                Modifier.fillMaxSize()
                    .background(MaterialTheme.colorScheme.background)
                    .padding(padding),
            contentAlignment = Alignment.TopCenter,
        ) {
            // Branch order matters: a state with isLoading true and a non-null loadError still
            // shows the skeleton, and the banner appears only once loading is false.
            when {
                state.isLoading ->
                    AppFormSkeleton(sectionTitles = listOf("Account", "For parents"))
                state.loadError != null ->
                    Column(modifier = Modifier.padding(24.dp), verticalArrangement = Arrangement.Top) {
                        AppBanner(message = state.loadError, type = AppBannerType.Error)
                    }
                else -> Form(state = state, onIntent = onIntent, onBack = onBack)
            }
        }
    }
}

@Composable
private fun Form(
    state: AddEditBankState,
    onIntent: (AddEditBankIntent) -> Unit,
    onBack: () -> Unit,
) {
    // widthIn before fillMaxWidth caps the form at APP_FORM_MAX_WIDTH on wide screens while
    // filling narrower ones. The Box's TopCenter alignment then centres it. Padding comes after
    // verticalScroll, so it scrolls with the fields.
    Column(
        modifier =
            Modifier.widthIn(max = APP_FORM_MAX_WIDTH)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        AppFormSection(title = "Account") {
            // Each field sends its whole new text as an intent. isError is derived from whether
            // the matching error message in state is non-null.
            AppTextField(
                value = state.bankName,
                onValueChange = { onIntent(AddEditBankIntent.BankNameChanged(it)) },
                label = "Bank name",
                placeholder = "e.g. Bank of India",
                isError = state.bankNameError != null,
                errorText = state.bankNameError,
            )
            AppTextField(
                value = state.accountNumber,
                onValueChange = { onIntent(AddEditBankIntent.AccountNumberChanged(it)) },
                label = "Account number",
                placeholder = "Bank account no",
                isError = state.accountNumberError != null,
                errorText = state.accountNumberError,
            )
            // Branch address and logo URL have no error fields in state, so this form never marks
            // them as invalid.
            AppTextField(
                value = state.branchAddress,
                onValueChange = { onIntent(AddEditBankIntent.BranchAddressChanged(it)) },
                label = "Branch address (optional)",
                placeholder = "Branch address",
            )
            AppTextField(
                value = state.logoUrl,
                onValueChange = { onIntent(AddEditBankIntent.LogoUrlChanged(it)) },
                label = "Logo URL (optional)",
                placeholder = "https://…",
                helper = "Paste a logo image URL for now — file upload is coming later.",
            )
        }
        AppFormSection(
            title = "For parents",
            subtitle = "Printed on every fee bill under the bank details.",
        ) {
            // The helper warns that a UPI payment does not change the bill, so staff still record
            // the payment manually.
            AppTextField(
                value = state.upiVpa,
                onValueChange = { onIntent(AddEditBankIntent.UpiVpaChanged(it)) },
                label = "UPI id (optional)",
                placeholder = "school@okicici",
                isError = state.upiVpaError != null,
                errorText = state.upiVpaError,
                helper =
                    "Printed as a Scan & Pay QR for the amount owed. A UPI payment does not " +
                        "update the bill by itself — record it at the counter as usual.",
            )
            // singleLine = false lets the instructions wrap across several lines, unlike the other
            // fields.
            AppTextField(
                value = state.instructions,
                onValueChange = { onIntent(AddEditBankIntent.InstructionsChanged(it)) },
                label = "Payment instructions (optional)",
                placeholder = "e.g. Pay before the 10th",
                singleLine = false,
            )
        }
        // Extra bottom space so the last field does not sit flush against the submit bar.
        Spacer(Modifier.height(8.dp))
    }
}

// ── Previews ────────────────────────────────────────────────────────────────

@Preview(widthDp = 400, heightDp = 800)
@Composable
fun AddBankPreview() {
    AppTheme(darkTheme = false) {
        // isLoading is set to false so the when falls through to the form branch; with no
        // loadError it also shows the submit bar.
        AddEditBankContent(state = AddEditBankState(isLoading = false), onIntent = {}, onBack = {})
    }
}

@Preview(widthDp = 400, heightDp = 800)
@Composable
fun AddBankErrorPreview() {
    AppTheme(darkTheme = true) {
        // errorMessage feeds the submit bar's error rather than any single field, so this preview
        // shows the form-level error in dark theme.
        AddEditBankContent(
            state = AddEditBankState(isLoading = false, errorMessage = "An account number is required."),
            onIntent = {},
            onBack = {},
        )
    }
}
