/*
 * Renders the parent's root screen purely from a ParentState and reports user actions back as
 * ParentIntent values through onIntent. Apart from a short-lived pull-to-refresh flag, it keeps no
 * state of its own. ParentShell first composes whichever modal sheets the state asks for, then
 * lays out a Scaffold whose top bar, tab navigation and body all read that same state. The window
 * size decides between a bottom bar and a side rail, and the body shows a shimmer, an empty
 * message or the selected tab's screen. Private helpers draw the header, badge, tab icon and label
 * and the sign-out confirmation, and previews render the shell from a default ParentState under
 * light, dark and font-scale settings.
 */
package online.renlenex.app.feature.parent

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationRail
import androidx.compose.material3.NavigationRailItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.VerticalDivider
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import online.renlenex.app.core.navigation.NavigationStyle
import online.renlenex.app.core.navigation.navigationStyleFor
import online.renlenex.app.feature.main.shellNavBarColors
import online.renlenex.app.feature.main.shellRailColors
import online.renlenex.app.theme.AppTheme
import online.renlenex.app.theme.extendedColors
import online.renlenex.app.theme.navigationLabelsFit
import online.renlenex.app.ui.component.AppButton
import online.renlenex.app.ui.component.AppButtonVariant
import online.renlenex.app.ui.component.AppRowsShimmer
import online.renlenex.app.ui.component.AppSheetOrDialog
import online.renlenex.app.ui.component.PersonAvatar
import online.renlenex.app.ui.component.RenlenexLogo
import online.renlenex.app.ui.component.SquareIconButton
import online.renlenex.app.ui.component.appNavyInk
import online.renlenex.app.ui.preview.FontScalePreviews
import online.renlenex.app.ui.preview.FontScaleWidePreviews

// How long the pull-to-refresh spinner lingers after a pull.
private const val REFRESH_SPINNER_MS = 700L

/**
 * Parent root.
 *
 * Top app bar with the school logo + org name and a sign-out button.
 * Four tabs (Home / Fees / Days / Inbox) in a bottom NavigationBar, or in a
 * NavigationRail beside the content on wider windows.
 *
 * Modals (rendered on top of the whole shell so they cover the navigation):
 *  - sign-out confirm bottom sheet
 *  - My Child bottom sheet
 *  - Report card bottom sheet
 *  - Result sheet (latest exam)
 *  - Homework screen
 *  - Statement detail sheet
 *  - Parent–school thread sheet
 *  - Inbox message-preview sheet
 */
@Composable
fun ParentShell(
    state: ParentState,
    onIntent: (ParentIntent) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Each modal below is gated by its own independent check, so if the state sets several at
    // once, all of them are composed together.
    if (state.confirmSignOut) {
        SignOutSheet(onIntent = onIntent)
    }
    // A non-null childRecord is itself the open flag. Dismissing only sends ChildRecordDismissed,
    // so the sheet stays up until the state clears the record.
    state.childRecord?.let { child ->
        ChildRecordSheet(
            child = child,
            onDismiss = { onIntent(ParentIntent.ChildRecordDismissed) },
        )
    }
    // The report card needs both the flag and a loaded card. If openReportCard is true while
    // reportCard is still null, nothing is shown yet.
    if (state.openReportCard) {
        state.reportCard?.let { rc ->
            ParentReportCardSheet(
                card = rc,
                openingPrintable = state.openingSheet,
                onPrintable = { onIntent(ParentIntent.ReportCardPrintableRequested) },
                onDismiss = { onIntent(ParentIntent.ReportCardDismissed) },
            )
        }
    }
    // openingSheet is shared by this sheet and the report card sheet, so one "opening printable"
    // flag drives the busy state of both printable buttons.
    state.openResult?.let { sheet ->
        ResultSheet(
            sheet = sheet,
            openingPrintable = state.openingSheet,
            onPrintable = { onIntent(ParentIntent.PrintableSheetRequested) },
            onDismiss = { onIntent(ParentIntent.ResultDismissed) },
        )
    }
    // The homework screen takes the whole state and the intent sink rather than a single model,
    // like the tab screens do.
    if (state.openHomework) {
        ParentHomeworkScreen(state = state, onIntent = onIntent)
    }
    state.statementDetail?.let { stmt ->
        StatementDetailSheet(
            detail = stmt,
            onDismiss = { onIntent(ParentIntent.StatementDetailDismissed) },
        )
    }
    // The thread sheet opens as soon as isLoadingThread is set, not only once a thread exists, so
    // it is already on screen while the thread loads.
    if (state.thread != null || state.isLoadingThread) {
        ParentThreadSheet(
            state = state,
            onIntent = onIntent,
            onDismiss = { onIntent(ParentIntent.ThreadClosed) },
        )
    }
    // schoolPhone is null until the profile has loaded, so the message sheet must cope without a
    // phone number.
    state.openMessage?.let { msg ->
        ParentMessageSheet(
            message = msg,
            schoolPhone = state.profile?.schoolPhone,
            onDismiss = { onIntent(ParentIntent.MessageSheetDismissed) },
        )
    }

    // Pull-to-refresh latch: it flips on at drag release and stays up for a
    // short linger before clearing, so the spinner is visible even if the
    // load settles fast.
    var refreshing by remember { mutableStateOf(false) }
    // This scope belongs to this composition, so the linger coroutine launched on refresh is
    // cancelled if ParentShell leaves the composition.
    val refreshScope = rememberCoroutineScope()

    // BoxWithConstraints supplies the maxWidth and maxHeight that choose the navigation style
    // below.
    BoxWithConstraints(modifier.fillMaxSize()) {
        val navStyle = navigationStyleFor(maxWidth, maxHeight)
        // Every navigation style other than BottomBar is drawn as a rail.
        val useRail = navStyle != NavigationStyle.BottomBar
        // One label decision serves both the bottom bar and the rail, so both behave the same at a
        // given font scale.
        val showLabels = navigationLabelsFit()
        Scaffold(
            topBar = {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(MaterialTheme.colorScheme.background)
                        .windowInsetsPadding(
                            WindowInsets.safeDrawing.only(
                                WindowInsetsSides.Top + WindowInsetsSides.Horizontal,
                            ),
                        )
                        .padding(start = 16.dp, end = 16.dp, top = 10.dp, bottom = 4.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // weight(1f) gives the header all the width the sign-out button doesn't need,
                    // so long names ellipsize instead of pushing the button off screen.
                    SchoolHeader(state, Modifier.weight(1f))
                    // Sign-out only asks for confirmation; the actual sign-out happens from the
                    // sheet's confirm button.
                    SquareIconButton(
                        icon = Icons.AutoMirrored.Filled.Logout,
                        contentDescription = "Sign out",
                        onClick = { onIntent(ParentIntent.SignOutRequested) },
                    )
                }
            },
            bottomBar = {
                // Bottom tab bar only for the bottom-bar navigation style;
                // otherwise the NavigationRail renders beside the content.
                if (!useRail) {
                    // The Column stacks the divider directly above the bar.
                    Column {
                        // Separator above the bar.
                        HorizontalDivider(color = MaterialTheme.colorScheme.surfaceVariant)
                        NavigationBar(
                            containerColor = MaterialTheme.colorScheme.surface,
                            tonalElevation = 0.dp,
                        ) {
                            // Tabs appear in ParentTab declaration order, and the same loop shape
                            // is repeated for the rail below.
                            ParentTab.entries.forEach { tab ->
                                NavigationBarItem(
                                    selected = state.tab == tab,
                                    onClick = { onIntent(ParentIntent.TabSelected(tab)) },
                                    icon = { TabIcon(tab, unread = state.unreadCount) },
                                    // Labels only when they fit at the
                                    // current font scale.
                                    label = if (showLabels) {
                                        { TabLabel(tab, selected = state.tab == tab) }
                                    } else {
                                        // A null label lets NavigationBarItem show the icon alone;
                                        // TabIcon's content description keeps the tab's name for
                                        // accessibility.
                                        null
                                    },
                                    colors = shellNavBarColors(),
                                )
                            }
                        }
                    }
                }
            },
            containerColor = MaterialTheme.colorScheme.background,
        ) { padding ->
            Row(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(padding),
                verticalAlignment = Alignment.Top,
            ) {
                // The rail sits INSIDE the scaffold padding so it clears the
                // top app bar, then a hairline mirrors the bottom bar's
                // top divider.
                if (useRail) {
                    // The Row keeps the rail and its trailing divider together as one unit to the
                    // left of the content.
                    Row {
                        NavigationRail(containerColor = MaterialTheme.colorScheme.surface) {
                            ParentTab.entries.forEach { tab ->
                                NavigationRailItem(
                                    selected = state.tab == tab,
                                    onClick = { onIntent(ParentIntent.TabSelected(tab)) },
                                    icon = { TabIcon(tab, unread = state.unreadCount) },
                                    label = if (showLabels) {
                                        { TabLabel(tab, selected = state.tab == tab) }
                                    } else {
                                        null
                                    },
                                    colors = shellRailColors(),
                                )
                            }
                        }
                        // The vertical hairline separates the rail from the tab content.
                        VerticalDivider(color = MaterialTheme.colorScheme.surfaceVariant)
                    }
                }
                // Loading is checked before the empty-children case so a cold
                // open shows the shimmer instead of flashing the "No children
                // linked" message while the first load is still in flight.
                PullToRefreshBox(
                    isRefreshing = refreshing,
                    onRefresh = {
                        refreshing = true
                        onIntent(ParentIntent.Refresh)
                        refreshScope.launch {
                            // The spinner clears after a fixed 700 ms whether or not the Refresh
                            // load has finished, because the flag is independent of
                            // state.isLoading.
                            delay(REFRESH_SPINNER_MS)
                            refreshing = false
                        }
                    },
                    modifier = Modifier.fillMaxSize(),
                ) {
                    // While isLoading is true, the tab screens are not composed at all.
                    if (state.isLoading) {
                        // Shimmer rows stand in for the tab's list.
                        Box(
                            modifier = Modifier
                                .fillMaxSize()
                                .padding(16.dp),
                            contentAlignment = Alignment.TopStart,
                        ) {
                            // Six shimmer rows are shown whatever tab is selected.
                            AppRowsShimmer(rowCount = 6)
                        }
                    } else if (state.children.isEmpty()) {
                        // errorMessage is passed here only when the children list is empty;
                        // NoChildren shows it in place of its default hint.
                        NoChildren(state.errorMessage)
                    } else {
                        // This when covers every ParentTab, so adding a tab also needs new
                        // branches in TabIcon and shortLabel.
                        when (state.tab) {
                            ParentTab.HOME -> ParentHomeScreen(state = state, onIntent = onIntent)
                            ParentTab.FEES -> ParentFeesScreen(state = state, onIntent = onIntent)
                            ParentTab.ATTENDANCE -> ParentAttendanceScreen(state = state, onIntent = onIntent)
                            ParentTab.INBOX -> ParentInboxScreen(state = state, onIntent = onIntent)
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun SchoolHeader(
    state: ParentState,
    modifier: Modifier = Modifier,
) {
    // profile may be null before loading; every use below handles that with a fallback.
    val profile = state.profile
    // Inbox is parent-global (no child), so it shows the campus name; every
    // other tab uses the selected child's name once the family has siblings.
    val childScoped = state.tab != ParentTab.INBOX && state.hasSiblings
    // For example, on the Fees tab with siblings the subtitle is the selected child's name; with
    // one child it is the campus name. If selectedChild is null, the subtitle is null and only the
    // title line shows.
    val subtitle = if (childScoped) state.selectedChild?.name else profile?.campusName
    Row(
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The badge receives the raw organisation name, which may be null or blank, and handles
        // the fallback itself.
        SchoolBadge(logoUrl = profile?.logoUrl, name = profile?.organizationName)
        Spacer(Modifier.width(10.dp))
        Column(horizontalAlignment = Alignment.Start, verticalArrangement = Arrangement.Top) {
            // A null or blank organisation name falls back to the brand name, so the title line is
            // never empty.
            val title = profile?.organizationName?.takeIf { it.isNotBlank() } ?: "Renlenex"
            Text(
                text = title,
                style = MaterialTheme.typography.titleSmall,
                fontWeight = FontWeight.ExtraBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // A null subtitle removes the second line entirely rather than leaving a blank one.
            if (subtitle != null) {
                Text(
                    text = subtitle,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}

@Composable
private fun SchoolBadge(logoUrl: String?, name: String?) {
    // With neither a logo nor a name, fall back to the brand mark rather
    // than an initial.
    val size = 36.dp
    // The brand logo is used only when both the logo URL and the name are null or blank.
    if (logoUrl.isNullOrBlank() && name.isNullOrBlank()) {
        RenlenexLogo(size = size)
        return
    }
    // If there is a logo but the name is blank, the avatar is still labelled with the brand name,
    // so PersonAvatar always gets a non-blank name.
    PersonAvatar(
        name = (name ?: "").ifBlank { "Renlenex" },
        photoUrl = logoUrl,
        size = size,
    )
}

@Composable
private fun NoChildren(error: String?, modifier: Modifier = Modifier) {
    // The column fills the body and centres its text both ways inside the pull-to-refresh box.
    Column(
        modifier = modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            "No children linked to your account",
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.SemiBold,
        )
        // When error is non-null, it replaces the office hint rather than appearing alongside it.
        Text(
            error ?: "Please ask the school office to check your record.",
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.padding(top = 8.dp),
        )
    }
}

@Composable
private fun TabIcon(tab: ParentTab, unread: Int) {
    // Inbox uses the auto-mirrored list icon, so it flips in right-to-left layouts.
    val icon = when (tab) {
        ParentTab.HOME -> Icons.Filled.Home
        ParentTab.FEES -> Icons.Filled.Payments
        ParentTab.ATTENDANCE -> Icons.Filled.CalendarMonth
        ParentTab.INBOX -> Icons.AutoMirrored.Filled.List
    }
    // The content description reuses the short tab label, so screen readers announce the same name
    // that the visible label shows.
    val description = tab.shortLabel()
    // Only the Inbox tab can carry a badge, and only when the unread count is positive; zero or a
    // negative count shows the plain icon.
    if (tab == ParentTab.INBOX && unread > 0) {
        val amber = MaterialTheme.extendedColors.tints.amber
        BadgedBox(
            badge = {
                Badge(
                    containerColor = amber.onColorContainer,
                    contentColor = MaterialTheme.colorScheme.surface,
                ) {
                    // Plain count, no cap.
                    Text(unread.toString())
                }
            },
        ) { Icon(icon, contentDescription = description) }
    } else {
        Icon(icon, contentDescription = description)
    }
}

@Composable
private fun TabLabel(tab: ParentTab, selected: Boolean) {
    // The text style stays labelSmall whether or not the tab is selected; only the weight changes.
    Text(
        text = tab.shortLabel(),
        // Active tab is bold; inactive is medium.
        fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium,
        // Single line, ellipsized when it doesn't fit.
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
        style = MaterialTheme.typography.labelSmall,
    )
}

@Composable
private fun SignOutSheet(onIntent: (ParentIntent) -> Unit) {
    // The scheme is read once so the headline colour can test the background's luminance.
    val scheme = MaterialTheme.colorScheme
    // Dismissing the sheet and tapping "Stay signed in" send the same SignOutDismissed intent, so
    // both lead to the same outcome.
    AppSheetOrDialog(onDismiss = { onIntent(ParentIntent.SignOutDismissed) }) {
        // The headline colour uses takeIf: at a background luminance of 0.5 or more it keeps
        // appNavyInk; below 0.5 it falls back to onSurface.
        Column(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp).padding(bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            // The confirm headline is navy ink on light backgrounds.
            Text(
                "Sign out?",
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.ExtraBold,
                color = appNavyInk().takeIf { scheme.background.luminance() >= 0.5f } ?: scheme.onSurface,
            )
            // This copy says that once signed out, the parent needs a new setup code to get back
            // in.
            Text(
                "You don't have a password. To get back in you'll need a new setup code from the school office — the code on your next fee bill will work.",
                style = MaterialTheme.typography.bodyMedium,
            )
            // Both buttons use weight(1f) with fullWidth set to false, so they split the row into
            // two equal halves.
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                AppButton(
                    text = "Stay signed in",
                    onClick = { onIntent(ParentIntent.SignOutDismissed) },
                    modifier = Modifier.weight(1f),
                    variant = AppButtonVariant.Secondary,
                    fullWidth = false,
                )
                // Confirming only sends SignOutConfirmed; what happens after that is up to whoever
                // handles the intent.
                AppButton(
                    text = "Sign out",
                    onClick = { onIntent(ParentIntent.SignOutConfirmed) },
                    modifier = Modifier.weight(1f),
                    fullWidth = false,
                )
            }
            // Delete my account sends DeleteAccountRequested straight from this sheet, with no
            // confirmation step inside this composable.
            AppButton(
                text = "Delete my account",
                onClick = { onIntent(ParentIntent.DeleteAccountRequested) },
                variant = AppButtonVariant.Text,
            )
        }
    }
}

/**
 * These labels serve both the visible tab text and the icon content descriptions; the ATTENDANCE
 * tab is labelled "Days".
 */
private fun ParentTab.shortLabel(): String = when (this) {
    ParentTab.HOME -> "Home"
    ParentTab.FEES -> "Fees"
    ParentTab.ATTENDANCE -> "Days"
    ParentTab.INBOX -> "Inbox"
}

/**
 * Previews pass a default ParentState and a no-op onIntent, so the defaults decide which body
 * branch is shown and taps do nothing.
 */
@Preview
@Composable
private fun ParentShellPreview() {
    AppTheme(false) {
        ParentShell(state = ParentState(), onIntent = {})
    }
}

/**
 * Same as the light preview, but with the dark theme to check colours such as the luminance-based
 * headline colour.
 */
@Preview
@Composable
private fun ParentShellDarkPreview() {
    AppTheme(true) {
        ParentShell(state = ParentState(), onIntent = {})
    }
}

/**
 * Renders under several font scales to check when navigationLabelsFit drops the tab labels.
 */
@FontScalePreviews
@Composable
private fun ParentShellFontScalePreview() {
    AppTheme(false) {
        ParentShell(state = ParentState(), onIntent = {})
    }
}

/**
 * The wide font-scale variants exercise the rail layout, since wider windows switch away from the
 * bottom bar.
 */
@FontScaleWidePreviews
@Composable
private fun ParentShellWideFontScalePreview() {
    AppTheme(false) {
        ParentShell(state = ParentState(), onIntent = {})
    }
}
