/*
 * Shows the list of logins and sends every user action to UsersViewModel as a UsersIntent.
 * UsersScreen collects the view model's state and one-off effects, draws UsersContent under a
 * snackbar host, and overlays UserSheetHost whenever state.sheet is set. UsersContent stacks the
 * header, search, filter chips and any error notice, then one of loading, empty or the list. Each
 * UserRow has its own actions menu, which opens a sheet or toggles sign-in through intents. The
 * only state kept here is each row's menu flag and the snackbar host.
 */
package online.renlenex.app.feature.users

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.MoreVert
import androidx.compose.material.icons.outlined.PersonAdd
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import online.renlenex.app.domain.model.AppUser
import online.renlenex.app.domain.model.UserRole
import online.renlenex.app.theme.extendedColors
import online.renlenex.app.ui.component.AppGreyTag
import online.renlenex.app.ui.component.AppHeaderButton
import online.renlenex.app.ui.component.AppNoticePanel
import online.renlenex.app.ui.component.AppPageAction
import online.renlenex.app.ui.component.AppPageTopBar
import online.renlenex.app.ui.component.AppRowsShimmer
import online.renlenex.app.ui.component.AppSearchField
import online.renlenex.app.ui.component.AppShimmerHost
import online.renlenex.app.ui.component.AppTag
import online.renlenex.app.ui.component.AppToggleChip
import online.renlenex.app.ui.component.PersonAvatar
import org.koin.compose.viewmodel.koinViewModel

/** Users and logins: who can sign in, with what role; new logins, roles, passwords, links, on/off. */
@Composable
fun UsersScreen(
    onBack: () -> Unit,
    viewModel: UsersViewModel = koinViewModel(),
) {
    // collectAsState recomposes the screen on every new UsersState the view model emits.
    val state by viewModel.state.collectAsState()
    // The host is remembered so snackbars queued by effects survive recomposition.
    val snackbar = remember { SnackbarHostState() }
    // Keyed on Unit, this runs once while the screen stays composed and stops when it leaves.
    // Effects go to the collector, which is given the snackbar host.
    LaunchedEffect(Unit) { viewModel.effects.collect(UsersScreenEffectCollector(snackbar)) }
    // The Box lets the snackbar float over the bottom of the list instead of taking a row of its
    // own.
    Box(Modifier.fillMaxSize()) {
        UsersContent(state, viewModel::onIntent, onBack)
        SnackbarHost(snackbar, Modifier.align(Alignment.BottomCenter))
    }
    // The sheet is drawn after the Box so it sits above the list and snackbar; a null sheet draws
    // nothing.
    state.sheet?.let { UserSheetHost(state, it, viewModel::onIntent) }
}

@Composable
fun UsersContent(
    state: UsersState,
    onIntent: (UsersIntent) -> Unit,
    onBack: () -> Unit,
) {
    Column(Modifier.fillMaxSize()) {
        // The subtitle is hidden while loading. Otherwise total drives the plural: 1 gives "1
        // login", while 0 and 12 give "0 logins" and "12 logins". total is a Long, hence the
        // comparison with 1L.
        AppPageTopBar(
            title = "Users and logins",
            onBack = onBack,
            subtitle = if (state.isLoading) null else "${state.total} login${if (state.total == 1L) "" else "s"}",
            trailingContent = {
                AppHeaderButton(AppPageAction("New login", Icons.Outlined.PersonAdd, { onIntent(UsersIntent.OpenCreate()) }, primary = true))
            },
        )
        Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            AppSearchField(state.search, { onIntent(UsersIntent.SearchChanged(it)) }, placeholder = "Search by name or email…")
            // A role chip is selected when state.roleFilter equals its wire value, and a tap sends
            // that wire value back.
            Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                state.roleFilters.forEach { f ->
                    AppToggleChip(f.label, state.roleFilter == f.wire) { onIntent(UsersIntent.RoleFilterChanged(f.wire)) }
                }
            }
            // Status chips cover every UserStatusFilter entry in declaration order.
            Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                UserStatusFilter.entries.forEach { f ->
                    AppToggleChip(f.label, state.status == f) { onIntent(UsersIntent.StatusFilterChanged(f)) }
                }
            }
        }
        // The error notice stacks above the loading or list area rather than replacing it, and
        // stays until DismissError.
        state.errorMessage?.let { message ->
            AppNoticePanel(title = "Something went wrong", body = message)
            TextButton(onClick = { onIntent(UsersIntent.DismissError) }, Modifier.padding(horizontal = 16.dp)) { Text("Dismiss") }
        }
        when {
            // Loading wins over everything else, so the shimmer shows even if earlier users are
            // still in state.
            state.isLoading -> AppShimmerHost { AppRowsShimmer(rows = 6) }
            // isFiltered decides between "Nobody matches", which comes with a "Clear filters"
            // button, and "No logins yet", which has no action.
            state.users.isEmpty() -> {
                AppNoticePanel(title = if (state.isFiltered) "Nobody matches" else "No logins yet")
                if (state.isFiltered) TextButton(onClick = { onIntent(UsersIntent.ClearFilters) }, Modifier.padding(horizontal = 16.dp)) { Text("Clear filters") }
            }
            else -> LazyColumn(Modifier.widthIn(max = 960.dp).fillMaxSize()) {
                // Keying by id keeps each row's remembered menu flag with its user when the list
                // changes; LazyColumn needs these keys to be unique.
                items(state.users, key = { it.id }) { user ->
                    UserRow(user, onIntent)
                    // A divider follows every row, the last one included.
                    HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.3f))
                }
                // When the page holds fewer than the total, a footer says so. For example, 50
                // loaded of 120 reads "Showing 50 of 120".
                if (state.isTruncated) {
                    item { Text("Showing ${state.users.size} of ${state.total}. Search to find others.", Modifier.padding(16.dp)) }
                }
            }
        }
    }
}

@Composable
private fun UserRow(user: AppUser, onIntent: (UsersIntent) -> Unit) {
    // Each row keeps its own menu-open flag, so only one row's menu responds to its button.
    var menu by remember { mutableStateOf(false) }
    val tints = MaterialTheme.extendedColors.tints
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        PersonAvatar(user.displayName, user.photoUrl)
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(user.displayName, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // The email appears as a second line only when the user has a name. orEmpty turns a
            // null email into a blank line.
            if (user.name != null) Text(user.email.orEmpty(), style = MaterialTheme.typography.bodySmall, maxLines = 1)
            // Status tags stack after the role tag, each shown only while its own flag holds, so a
            // row can carry several at once.
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                AppGreyTag(user.roleLabel)
                if (!user.isActive) AppTag("Turned off", tints.amber.colorContainer, tints.amber.onColorContainer)
                if (user.mustChangePassword) AppTag("Temp password", tints.plum.colorContainer, tints.plum.onColorContainer)
                if (user.neverSignedIn) AppGreyTag("Never signed in")
                if (user.needsStaffLink) AppTag("Not linked", tints.navy.colorContainer, tints.navy.onColorContainer)
            }
        }
        Box {
            IconButton(onClick = { menu = true }) { Icon(Icons.Outlined.MoreVert, "Actions for ${user.displayName}") }
            DropdownMenu(expanded = menu, onDismissRequest = { menu = false }) {
                // pick closes the menu before sending the intent, so the menu is gone when a sheet
                // opens.
                fun pick(intent: UsersIntent) { menu = false; onIntent(intent) }
                DropdownMenuItem(text = { Text("Change role") }, onClick = { pick(UsersIntent.OpenChangeRole(user)) })
                DropdownMenuItem(text = { Text("Reset password") }, onClick = { pick(UsersIntent.OpenResetPassword(user)) })
                // The link action is offered only to logins with no employeeId.
                if (user.employeeId == null) {
                    DropdownMenuItem(text = { Text("Link to staff member") }, onClick = { pick(UsersIntent.OpenLinkStaff(user)) })
                }
                // The label and the sent value both come from isActive: an active user gets "Turn
                // off sign-in", which sends SetActive with false.
                DropdownMenuItem(
                    text = { Text(if (user.isActive) "Turn off sign-in" else "Turn sign-in back on") },
                    onClick = { pick(UsersIntent.SetActive(user, !user.isActive)) },
                )
            }
        }
    }
}

/** A loaded page of logins for the previews. */
internal val previewState = UsersState(
    isLoading = false,
    users = listOf(
        AppUser(1, "head@school.example", "CAMPUS_ADMIN", 1, true, null, "Anita Rao", false, "2026-07-01T09:00:00Z"),
        AppUser(6, "teacher.one@school.example", "TEACHER", 1, true, null, null, true, null),
    ),
    grantableRoles = UserRole.entries,
    total = 2,
)
