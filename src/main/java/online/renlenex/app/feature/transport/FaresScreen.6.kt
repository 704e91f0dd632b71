package online.renlenex.app.feature.transport

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import online.renlenex.app.theme.AppTheme
import online.renlenex.app.ui.component.AppFormSubmitBar
import online.renlenex.app.ui.component.AppPageTopBar
import online.renlenex.app.ui.component.rememberCaretOwnedText

@Composable
private fun BandField(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier,
    placeholder: String,
    numeric: Boolean = false,
    enabled: Boolean = true,
    prefix: String = "",
) {
    val scheme = MaterialTheme.colorScheme
    val shape = RoundedCornerShape(8.dp)
    // The caret lives in this remembered field, while the caller's value is still passed to the
    // change handler and to the decoration.
    val field = rememberCaretOwnedText(value)
    BasicTextField(
        value = field.value,
        onValueChange = { bandFieldValueChange(field, value, onValueChange, it) },
        modifier = modifier.background(scheme.surface, shape)
            .border(1.dp, scheme.outlineVariant, shape).padding(horizontal = 10.dp, vertical = 8.dp),
        enabled = enabled, singleLine = true,
        textStyle = MaterialTheme.typography.bodyMedium.copy(color = scheme.onSurface),
        keyboardOptions = KeyboardOptions(keyboardType = if (numeric) KeyboardType.Decimal else KeyboardType.Text, imeAction = ImeAction.Done),
        cursorBrush = SolidColor(scheme.primary),
        decorationBox = { inner -> bandFieldDecoration(prefix, value, scheme, placeholder, inner) },
    )
}

// ─────────────────────────────── Previews ───────────────────────────────

// Preview state built from the shared preview bands; when edited, band 2 carries an unsaved amount.
fun sampleFaresState(edited: Boolean = true): FaresState {
    // Band 2 gets 58 stops and every other band 20, so the previews show uneven counts.
    val bands = previewBands.map { it.copy(stops = if (it.id == 2L) 58 else 20) }
    // Drafts come from the unmodified preview bands, so their stop counts ignore the override
    // above; a trailing ".00" is dropped, so "950.00" becomes "950".
    val drafts = previewBands.map { b ->
        BandDraft(b.id, b.id, b.label, b.amount.removeSuffix(".00"), b.billingFrequency, b.stops)
    }
    // Band 2's draft amount is "1150" only in the edited state, so that preview differs from the
    // saved bands.
    return FaresState(
        false,
        true,
        bands,
        if (edited) drafts.map { if (it.id == 2L) it.copy(amount = "1150") else it } else drafts,
        setOf(5, 6),
        setOf(5, 6),
    )
}

/**
 * The wide preview uses the edited state and the phone preview the unedited one.
 */
@Preview(widthDp = 1250, heightDp = 700)
@Composable
fun FaresWidePreview() { AppTheme(false) { FaresContent(sampleFaresState(true), {}, {}) } }

@Preview(widthDp = 400, heightDp = 900)
@Composable
fun FaresPhonePreview() { AppTheme(false) { FaresContent(sampleFaresState(false), {}, {}) } }

// ─────────────────────────────── Internals ───────────────────────────────
@Composable
private fun faresScreenState(viewModel: FaresViewModel) = viewModel.state.collectAsState()

/**
 * Starts closed; remember keeps it across recompositions but not configuration changes.
 */
@Composable
private fun frequencyPickerOpen() = remember { mutableStateOf(false) }

private fun setFrequencyPickerOpen(open: MutableState<Boolean>, value: Boolean) { open.value = value }

@Composable
private fun faresContentTopBar(onBack: () -> Unit) {
    AppPageTopBar("Fares & months", onBack, "Each stop sits in a fare band", "Transport")
}

@Composable
private fun faresContentSubmitBar(state: FaresState, onIntent: (FaresIntent) -> Unit) {
    // No edit rights, or still loading, removes the bar entirely rather than disabling it.
    if (!state.canEdit || state.loading) return
    // Keyed on onIntent so the same save lambda is reused until the handler changes.
    val save = remember(onIntent) { { onIntent(FaresIntent.Save) } }
    AppFormSubmitBar(
        "Save fares", save,
        state.saving, state.hasChanges, "Saving…",
    )
}

@Composable
private fun faresContentSnackbar(snackbar: SnackbarHostState) { SnackbarHost(hostState = snackbar) }
