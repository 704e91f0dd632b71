/*
 * Shows BankAccountsContent in two 360 by 800 dp previews with loading turned off. One lists the
 * accounts from sampleAccounts(); the other passes an empty list to check the empty case. The add,
 * edit, intent and back callbacks are empty lambdas, so taps have no effect.
 */
package online.renlenex.app.feature.organization.banks

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview

@Composable
@Preview(showBackground = true, widthDp = 360, heightDp = 800, name = "BankAccountsScreen")
private fun BankAccountsPreviewWithAccounts() {
    MaterialTheme {
        val previewState = BankAccountsState(
            isLoading = false,
            accounts = sampleAccounts()
        )
        BankAccountsContent(
            state = previewState,
            onIntent = {},
            onAddBank = {},
            onEditBank = {},
            onBack = {}
        )
    }
}

@Composable
@Preview(showBackground = true, widthDp = 360, heightDp = 800, name = "BankAccountsScreen - Empty")
private fun BankAccountsPreviewEmpty() {
    MaterialTheme {
        // isLoading is passed explicitly as false rather than left to the state's default, so this
        // preview differs from the one above only in its empty account list.
        val previewState = BankAccountsState(
            isLoading = false,
            accounts = emptyList()
        )
        BankAccountsContent(
            state = previewState,
            onIntent = {},
            onAddBank = {},
            onEditBank = {},
            onBack = {}
        )
    }
}
