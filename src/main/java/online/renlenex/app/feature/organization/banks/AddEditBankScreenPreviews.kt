/*
 * Renders AddEditBankContent inside MaterialTheme in two phone-sized IDE previews. One has a
 * filled bank name and account number; the other is in edit mode with both a field error and a
 * screen-level error message. Every callback is an empty lambda, so intents and back presses do
 * nothing.
 */
package online.renlenex.app.feature.organization.banks

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview

@Composable
@Preview(showBackground = true, widthDp = 360, heightDp = 800, name = "AddEditBankScreen - Filled")
private fun AddEditBankFilledPreview() {
    MaterialTheme {
        val previewState = AddEditBankState(
            bankName = "Bank of India",
            accountNumber = "123456789012345"
        )
        AddEditBankContent(
            state = previewState,
            onIntent = {},
            onBack = {}
        )
    }
}

@Composable
@Preview(showBackground = true, widthDp = 360, heightDp = 800, name = "AddEditBankScreen - Error")
private fun AddEditBankErrorPreview() {
    MaterialTheme {
        // Any field not named here takes the state's default value, so only the edit flag and the
        // two error texts are set.
        val previewState = AddEditBankState(
            isEdit = true,
            bankNameError = "Bank name is required",
            errorMessage = "A bank account with number '123\u2026' already exists"
        )
        AddEditBankContent(
            state = previewState,
            onIntent = {},
            onBack = {}
        )
    }
}
