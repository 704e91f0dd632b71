/*
 * Renders an organization's bank accounts as a list of cards, with loading, error, empty and
 * delete-confirmation states. BankAccountsScreen gets its view model from Koin, collects its state
 * and hands both to the stateless BankAccountsContent, which previews can also drive with a
 * hand-built state. User actions reach the view model as BankAccountsIntent values through a
 * single onIntent callback. Adding and editing go out through navigation callbacks instead.
 * Removal is two steps: a card sends DeleteClicked, and a dialog is shown whenever
 * state.confirmDelete is non-null, sending DeleteConfirmed or DeleteDismissed.
 */
package online.renlenex.app.feature.organization.banks

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.outlined.AccountBalance
import androidx.compose.material.icons.outlined.MoreVert
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import org.koin.compose.viewmodel.koinViewModel
import online.renlenex.app.domain.model.BankAccount
import online.renlenex.app.theme.AppTheme
import online.renlenex.app.theme.extendedColors
import online.renlenex.app.ui.component.AppBanner
import online.renlenex.app.ui.component.AppBannerType
import online.renlenex.app.ui.component.AppButton
import online.renlenex.app.ui.component.AppButtonVariant
import online.renlenex.app.ui.component.AppFlatCard
import online.renlenex.app.ui.component.AppGreyTag
import online.renlenex.app.ui.component.AppHeaderButton
import online.renlenex.app.ui.component.AppPageAction
import online.renlenex.app.ui.component.AppPageTopBar
import online.renlenex.app.ui.component.AppRowsShimmer
import online.renlenex.app.ui.component.AppTag
import online.renlenex.app.ui.component.AlertDialogV2
import online.renlenex.app.ui.component.TextButtonV2
import online.renlenex.app.ui.component.AuthBadge

/**
 * "Bank accounts" — the organization's accounts, printed on bills so parents
 * can pay.
 *
 * A short card list: display the account(s); add / edit via the callbacks;
 * remove with a confirm.
 */
@Composable
fun BankAccountsScreen(
    onAddBank: () -> Unit,
    onEditBank: (Long) -> Unit,
    onBack: () -> Unit,
    viewModel: BankAccountsViewModel = koinViewModel(),
) {
    // collectAsState recomposes this screen on each new state the view model emits, and the `by`
    // delegate reads the current value.
    val state by viewModel.state.collectAsState()
    BankAccountsContent(
        state = state,
        onIntent = viewModel::onIntent,
        onAddBank = onAddBank,
        onEditBank = onEditBank,
        onBack = onBack,
    )
}

/**
 * Stateless: everything it shows comes from state, and every action leaves through onIntent or one
 * of the navigation callbacks.
 */
@Composable
internal fun BankAccountsContent(
    state: BankAccountsState,
    onIntent: (BankAccountsIntent) -> Unit,
    onAddBank: () -> Unit,
    onEditBank: (Long) -> Unit,
    onBack: () -> Unit,
) {
    Scaffold(
        topBar = {
            AppPageTopBar(
                title = "Bank accounts",
                onBack = onBack,
                subtitle = "Printed on bills so parents can pay",
                eyebrow = "Organization",
                maxContentWidth = 900.dp,
                trailing = {
                    AppHeaderButton(AppPageAction("Add", Icons.Default.Add, onAddBank, primary = true))
                },
            )
        },
        containerColor = MaterialTheme.colorScheme.background,
    ) { padding ->
        Box(
            modifier =
                Modifier
                    .fillMaxSize()
                    .background(MaterialTheme.colorScheme.background)
                    .padding(padding),
            contentAlignment = Alignment.TopCenter,
        ) {
            // Branch order matters: isLoading is checked first, so the shimmer wins even if
            // loadError is also set. The error view appears only once loading is false, and the
            // list appears only when neither applies.
            when {
                state.isLoading ->
                    Box(Modifier.padding(16.dp), contentAlignment = Alignment.TopStart) {
                        AppRowsShimmer(rows = 2)
                    }
                // loadError replaces the whole list with a banner and a retry button. By contrast,
                // actionError in Body is shown above a list that stays visible.
                state.loadError != null ->
                    Column(
                        modifier = Modifier.padding(24.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.Top,
                    ) {
                        AppBanner(state.loadError, AppBannerType.Error)
                        Spacer(Modifier.height(16.dp))
                        // Retry re-sends the same Load intent the view model handles, and
                        // fullWidth = false keeps the button its natural width under the banner.
                        AppButton("Retry", onClick = { onIntent(BankAccountsIntent.Load) }, variant = AppButtonVariant.Secondary, fullWidth = false)
                    }
                else -> Body(state = state, onIntent = onIntent, onAddBank = onAddBank, onEditBank = onEditBank)
            }
        }
    }

    // The dialog sits outside the Scaffold, so it overlays whichever branch is showing. The
    // account it names is the one carried in confirmDelete, not looked up in the list.
    state.confirmDelete?.let { account ->
        AlertDialogV2(
            onDismissRequest = { if (!state.isDeleting) onIntent(BankAccountsIntent.DeleteDismissed) },
            confirmButton = {
                TextButtonV2(
                    onClick = { onIntent(BankAccountsIntent.DeleteConfirmed) },
                    enabled = !state.isDeleting,
                ) { Text(if (state.isDeleting) "Removing…" else "Remove") }
            },
            dismissButton = {
                TextButtonV2(
                    onClick = { onIntent(BankAccountsIntent.DeleteDismissed) },
                    enabled = !state.isDeleting,
                ) { Text("Cancel") }
            },
            title = { Text("Remove bank account?") },
            text = { Text("${account.bankName} (${account.accountNumber}) will be removed. This can't be undone from the app.") },
        )
    }
}

@Composable
private fun Body(
    state: BankAccountsState,
    onIntent: (BankAccountsIntent) -> Unit,
    onAddBank: () -> Unit,
    onEditBank: (Long) -> Unit,
) {
    // widthIn(max = 900.dp) comes before fillMaxWidth, so the column fills narrow screens but
    // stops at 900dp on wide ones, matching the top bar's maxContentWidth. The parent Box centres
    // it. Scroll is applied before padding, so the padding scrolls with the content.
    Column(
        modifier =
            Modifier
                .widthIn(max = 900.dp)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Shown above both the empty message and the cards, so an action failure stays visible
        // whatever the list holds.
        state.actionError?.let { AppBanner(it, AppBannerType.Error) }
        if (state.accounts.isEmpty()) {
            Text(
                text = "No bank accounts yet. Add the account(s) fees are collected into.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
        } else {
            // Each card's lambdas capture their own account. Edit passes only the id to
            // navigation, while delete passes the whole account so the dialog can print its bank
            // name and number.
            state.accounts.forEach { account ->
                BankCard(
                    account = account,
                    onEdit = { onEditBank(account.id) },
                    onDelete = { onIntent(BankAccountsIntent.DeleteClicked(account)) },
                )
            }
        }
    }
}

@Composable
private fun BankCard(account: BankAccount, onEdit: () -> Unit, onDelete: () -> Unit) {
    val c = MaterialTheme.colorScheme
    val tints = MaterialTheme.extendedColors.tints
    // Menu open state is local UI state remembered per card and never sent to the view model.
    var menuOpen by remember { mutableStateOf(false) }
    AppFlatCard(
        modifier = Modifier.fillMaxWidth(),
        onClick = onEdit,
    ) {
        Column(
            modifier = Modifier.padding(start = 14.dp, top = 12.dp, end = 4.dp, bottom = 14.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                AuthBadge(icon = Icons.Outlined.AccountBalance, hue = tints.teal, size = 40.dp)
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        account.bankName,
                        style = MaterialTheme.typography.titleSmall,
                        fontWeight = FontWeight.ExtraBold,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                    )
                    // Only the last four characters are shown. For example, "123456789012345"
                    // becomes "A/c •••• 2345". A number shorter than four characters is shown
                    // whole, because takeLast returns the entire string.
                    Text(
                        "A/c •••• ${account.accountNumber.takeLast(4)}",
                        color = c.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                Box {
                    // The icon button consumes its own tap, so opening the menu does not also
                    // trigger the card's onEdit click.
                    IconButton(onClick = { menuOpen = true }) {
                        Icon(Icons.Outlined.MoreVert, contentDescription = "More for ${account.bankName}", tint = c.onSurfaceVariant)
                    }
                    DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
                        // Each item closes the menu before acting, so the menu is already shut
                        // when the edit screen opens or the delete dialog appears.
                        DropdownMenuItem(
                            text = { Text("Edit") },
                            onClick = {
                                menuOpen = false
                                onEdit()
                            },
                        )
                        DropdownMenuItem(
                            text = { Text("Remove", color = c.error) },
                            onClick = {
                                menuOpen = false
                                onDelete()
                            },
                        )
                    }
                }
            }
            // An address that is null, empty or only whitespace renders nothing, so the card has
            // no blank line.
            account.branchAddress?.takeIf { it.isNotBlank() }?.let {
                Text(
                    it,
                    color = c.onSurface,
                    style = MaterialTheme.typography.bodySmall,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            // A null or blank UPI id gets a neutral grey tag. Any other value is shown in a navy
            // tag, e.g. "UPI " followed by the id.
            if (account.upiVpa.isNullOrBlank()) {
                AppGreyTag("No UPI id")
            } else {
                AppTag(text = "UPI ${account.upiVpa}", container = tints.navy.colorContainer, content = tints.navy.onColorContainer)
            }
        }
    }
}

/**
 * The first account uses positional arguments (id, bankName, branchAddress, accountNumber) and the
 * second uses named ones. The second has no branch address, and neither has a UPI id, so the
 * previews show the "No UPI id" tag and a card without an address line.
 */
internal fun sampleAccounts(): List<BankAccount> =
    listOf(
        BankAccount(1, "Bank of India", "MG Road, Jalandhar", "123456789012345", logoUrl = null, instructions = "Pay before the 10th.", upiVpa = null),
        BankAccount(2, "HDFC Bank", branchAddress = null, accountNumber = "50100123456789", logoUrl = null, instructions = null, upiVpa = null),
    )

@Preview(widthDp = 400, heightDp = 700)
@Composable
fun BankAccountsPreview() {
    AppTheme(darkTheme = false) {
        // isLoading = false is passed explicitly so the content's `when` reaches Body instead of
        // the shimmer.
        val state = BankAccountsState(accounts = sampleAccounts(), isLoading = false)
        // The four no-op lambdas stand for onIntent and the add, edit and back callbacks, so taps
        // in the preview do nothing.
        BankAccountsContent(state, {}, {}, {}, {})
    }
}

@Preview(widthDp = 400, heightDp = 500)
@Composable
fun BankAccountsEmptyDarkPreview() {
    AppTheme(darkTheme = true) {
        // An empty list with no errors reaches Body's empty-state message, rendered here in the
        // dark theme.
        BankAccountsContent(BankAccountsState(accounts = emptyList(), isLoading = false), {}, {}, {}, {})
    }
}
