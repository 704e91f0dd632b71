package online.renlenex.app.feature.exams

import androidx.compose.runtime.Composable
import online.renlenex.app.ui.component.TextButtonV2

/**
 * Confirming is blocked while valid is false, so OverrideConfirmed is only sent for input the
 * caller has accepted.
 */
@Composable
private fun overrideConfirmButton(
    valid: Boolean,
    onIntent: (CreateExamIntent) -> Unit,
) =
    TextButtonV2(
        onClick = { onIntent(CreateExamIntent.OverrideConfirmed) },
        enabled = valid,
    ) {
        Text(stringResource(R.string.common_override), color = NepaliCricket)
    }

@Composable
private fun overrideDismissButton(onIntent: (CreateExamIntent) -> Unit) =
    TextButtonV2(onClick = { onIntent(CreateExamIntent.OverrideDismissed) }) {
        Text(stringResource(R.string.common_cancel), color = NepaliCricket)
    }

private fun overrideClassChanged(
    onIntent: (CreateExamIntent) -> Unit,
    it: Long,
) = onIntent(CreateExamIntent.OverrideClass(it))

/**
 * The text is forwarded exactly as typed, with no parsing, so blank or non-numeric entries still
 * produce an intent.
 */
private fun overrideMaxChanged(onIntent: (CreateExamIntent) -> Unit, it: String) =
    onIntent(CreateExamIntent.OverrideMax(it))

private fun overridePassChanged(onIntent: (CreateExamIntent) -> Unit, it: String) =
    onIntent(CreateExamIntent.OverridePass(it))
