/*
 * Jetpack Compose screen for one staff member. It collects a StaffDetailViewModel's state and
 * one-off effects, then shows a loading shimmer, an error banner with a retry, or the loaded
 * employee as a hero card beside or above a tab strip whose titles Profile, Work, Pay and Docs
 * pick the tab body. User actions leave in three ways: StaffDetailIntent values to the staff view
 * model, UsersIntent values to a UsersViewModel whose open sheet UserSheetHost draws, or plain
 * callbacks for edit, back, certificate, timetable and cover navigation. Measured widths choose
 * every layout, and the pay and library sections arrive as slots, so StaffDetailContent itself
 * needs no view model.
 */
package online.renlenex.app.feature.staff.detail

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.AdminPanelSettings
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Key
import androidx.compose.material.icons.filled.Print
import androidx.compose.material.icons.outlined.Badge
import androidx.compose.material.icons.outlined.CalendarMonth
import androidx.compose.material.icons.outlined.Key
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material.icons.outlined.Place
import androidx.compose.material.icons.outlined.Print
import androidx.compose.material.icons.outlined.SwapHoriz
import androidx.compose.material.icons.outlined.WorkspacePremium
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.semantics.role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import online.renlenex.app.core.navigation.stacksProfileHeader
import online.renlenex.app.core.util.isoToDisplayDate
import online.renlenex.app.domain.model.AppUser
import online.renlenex.app.domain.model.AttendanceSummary
import online.renlenex.app.domain.model.BorrowerType
import online.renlenex.app.domain.model.Certificate
import online.renlenex.app.domain.model.EmployeeDetail
import online.renlenex.app.domain.model.UserRole
import online.renlenex.app.domain.model.EmployeeLogin
import online.renlenex.app.domain.model.Person
import online.renlenex.app.feature.library.BorrowerLibraryCard
import online.renlenex.app.feature.payroll.StaffSalarySection
import online.renlenex.app.feature.staff.employeeNoLabel
import online.renlenex.app.feature.staff.roleLabel
import online.renlenex.app.feature.students.detail.DETAIL_TWO_PANE_MIN_WIDTH
import online.renlenex.app.feature.students.detail.DetailBadge
import online.renlenex.app.feature.students.detail.DetailField
import online.renlenex.app.feature.students.detail.DetailFieldGrid
import online.renlenex.app.feature.students.detail.DetailLink
import online.renlenex.app.feature.students.detail.DetailMenuItem
import online.renlenex.app.feature.students.detail.DetailOutlinedButton
import online.renlenex.app.feature.students.detail.DetailPageTopBar
import online.renlenex.app.feature.students.detail.DetailRow
import online.renlenex.app.feature.students.detail.DetailRows
import online.renlenex.app.feature.students.detail.DetailSection
import online.renlenex.app.feature.students.detail.DetailShimmer
import online.renlenex.app.feature.students.detail.DetailTabs
import online.renlenex.app.feature.students.detail.HeroChip
import online.renlenex.app.feature.students.detail.HeroLayout
import online.renlenex.app.feature.students.detail.detailLinkColor
import online.renlenex.app.feature.users.UserSheetHost
import online.renlenex.app.feature.users.UsersIntent
import online.renlenex.app.feature.users.UsersViewModel
import online.renlenex.app.theme.BadgeTints
import online.renlenex.app.theme.ColorFamily
import online.renlenex.app.theme.extendedColors
import online.renlenex.app.theme.rowChipFitsInline
import online.renlenex.app.ui.component.AppBanner
import online.renlenex.app.ui.component.AppBannerType
import online.renlenex.app.ui.component.AppButton
import online.renlenex.app.ui.component.AppButtonVariant
import online.renlenex.app.ui.component.AppFlatCard
import online.renlenex.app.ui.component.PersonAvatar
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.parameter.parametersOf

/**
 * Staff detail. Wires the staff view model's state to the content and hands the edit, back,
 * certificate, timetable and arrange-cover actions to the caller. The users view model's active
 * sheet is shown through the shared `UserSheetHost`.
 */
@Composable
fun StaffDetailScreen(
    employeeId: Long,
    onEdit: () -> Unit,
    onBack: () -> Unit,
    onIssueCertificate: () -> Unit,
    onTimetable: (Long) -> Unit = {},
    onArrangeCover: (Long) -> Unit = {},
    viewModel: StaffDetailViewModel = koinViewModel { parametersOf(employeeId) },
    usersViewModel: UsersViewModel = koinViewModel(),
) {
    // Each new state value emitted by the staff view model recomposes the whole screen from here
    // down.
    val state by viewModel.state.collectAsState()
    // The users view model's state is read only for its open sheet at the bottom; the login
    // actions inside the body send it intents but never read this state.
    val usersState by usersViewModel.state.collectAsState()
    // One host state is shared by the Scaffold's SnackbarHost, the error effect in
    // StaffDetailContent and the salary section's messages, so all three queue on the same
    // snackbar.
    val snackbar = remember { SnackbarHostState() }
    // showing a snackbar suspends, so the salary section's plain callback needs this
    // composition-bound scope to launch it; the scope is cancelled when the screen leaves
    // composition.
    val scope = rememberCoroutineScope()
    // Keyed on Unit, so the collector starts once, is not restarted on recomposition, and is
    // cancelled when the screen leaves composition; documents open through the collector.
    LaunchedEffect(Unit) { viewModel.effects.collect(StaffDetailEffectCollector) }
    // The pay section is handed over through snackbarSlot and the library card through footerSlot,
    // so StaffDetailContent only places them and never knows the employee id.
    StaffDetailContent(
        state = state,
        onIntent = viewModel::onIntent,
        onEdit = onEdit,
        onOpenTimetable = onTimetable,
        onArrangeCover = onArrangeCover,
        onBack = onBack,
        onIssueCertificate = onIssueCertificate,
        onUserIntent = usersViewModel::onIntent,
        snackbar = snackbar,
        snackbarSlot = { StaffSalaryItem(employeeId, scope, snackbar) },
        footerSlot = { StaffBorrowerCard(employeeId) },
    )
    // `UserSheetHost` for the users view model's active sheet; mounted only while a sheet is open.
    usersState.sheet?.let { sheet -> UserSheetHost(usersState, sheet, usersViewModel::onIntent) }
}

/**
 * Stateless staff detail body. [snackbarSlot] fills the pay tab (its messages go to [snackbar])
 * and [footerSlot] the library card of the work tab.
 */
@Composable
fun StaffDetailContent(
    state: StaffDetailState,
    onIntent: (StaffDetailIntent) -> Unit,
    onEdit: () -> Unit,
    onOpenTimetable: (Long) -> Unit = {},
    onArrangeCover: (Long) -> Unit = {},
    onBack: () -> Unit,
    onIssueCertificate: () -> Unit,
    onUserIntent: (UsersIntent) -> Unit,
    snackbar: SnackbarHostState = remember { SnackbarHostState() },
    snackbarSlot: @Composable () -> Unit = {},
    footerSlot: @Composable () -> Unit = {},
    initialTab: Int = 0,
) {
    // The tab titles depend only on whether salary may be seen; StaffBody later selects each body
    // by matching these exact strings.
    val tabs = tabsFor(state.canSeeSalary)
    // Once a teacher is on screen an error goes to the snackbar; before that, StaffDetailBody
    // draws it as a full banner instead, so the same message is never shown both ways.
    if (state.teacher != null) {
        // Keyed on the message text, so a new message restarts the effect and shows again, an
        // unchanged one is not repeated on recomposition, and switching to null cancels a snackbar
        // still waiting to show.
        LaunchedEffect(state.errorMessage) {
            state.errorMessage?.let { snackbar.showSnackbar(it) }
        }
    }
    // The top bar and snackbar host stay in place whatever the body shows, so back and the title
    // remain available during loading and errors.
    Scaffold(
        topBar = { StaffDetailHeader(state, onBack, onEdit, onIntent) },
        snackbarHost = { StaffDetailSnackbar(snackbar) },
    ) { padding ->
        StaffDetailBody(state, padding, tabs, onIntent, onEdit, onIssueCertificate, onOpenTimetable, onArrangeCover, onUserIntent, snackbarSlot, footerSlot, initialTab)
    }
}

// Scaffold body: shows the loaded staff view, the loading shimmer or the error state.
@Suppress("LongParameterList", "LongMethod")
@Composable
private fun StaffDetailBody(
    state: StaffDetailState,
    padding: PaddingValues,
    tabs: List<String>,
    onIntent: (StaffDetailIntent) -> Unit,
    onEdit: () -> Unit,
    onIssueCertificate: () -> Unit,
    onTimetable: (Long) -> Unit,
    onArrangeCover: (Long) -> Unit,
    onUserIntent: (UsersIntent) -> Unit,
    paySection: @Composable () -> Unit,
    librarySection: @Composable () -> Unit,
    initialTab: Int,
) {
    // Scaffold padding is applied after the background so the colour fills behind the bars while
    // the content keeps clear of them.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .padding(padding),
        contentAlignment = Alignment.TopCenter,
    ) {
        // Copied to a local so the smart cast to non-null holds for the call below.
        val teacher = state.teacher
        // Branch order matters: a loaded teacher wins over a later loading flag or error, so a
        // reload or failure does not blank a profile already shown. When nothing matches (not
        // loading, no teacher, no error) the box stays empty.
        when {
            teacher != null -> StaffBody(state, teacher, tabs, onIntent, onEdit, onIssueCertificate, onTimetable, onArrangeCover, onUserIntent, paySection, librarySection, initialTab)
            // The shimmer is given the tab titles and the user-management flag so its placeholder
            // matches the real layout, including the login strip.
            state.isLoading -> DetailShimmer(tabs, state.canManageUsers)
            // Only reached with no teacher and no load in progress, so this is a failed first
            // load.
            state.errorMessage != null -> Column(
                modifier = Modifier.padding(24.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The smart cast from the condition above lets errorMessage pass as non-null here.
                AppBanner(message = state.errorMessage, type = AppBannerType.Error)
                Spacer(Modifier.height(16.dp))
                // Retry just sends Load again; the when above then moves through the shimmer to
                // either the staff view or this banner.
                AppButton(text = "Retry", { onIntent(StaffDetailIntent.Load) }, variant = AppButtonVariant.Secondary, fullWidth = false)
            }
        }
    }
}

/**
 * Tabs are matched by exact title, so any title other than Profile, Work, Pay or Docs renders an
 * empty body. Wide windows put the hero card beside the tabs; narrow ones above them.
 */
@Composable
private fun StaffBody(
    state: StaffDetailState,
    teacher: EmployeeDetail,
    tabs: List<String>,
    onIntent: (StaffDetailIntent) -> Unit,
    onEdit: () -> Unit,
    onIssueCertificate: () -> Unit,
    onTimetable: (Long) -> Unit,
    onArrangeCover: (Long) -> Unit,
    onUserIntent: (UsersIntent) -> Unit,
    paySection: @Composable () -> Unit,
    librarySection: @Composable () -> Unit,
    initialTab: Int,
) {
    // Held above the layout branch, so the selected tab survives a switch between wide and narrow.
    var tabIndex by remember { mutableStateOf(initialTab) }

    // Body of the selected tab; the index is clamped to the last tab so a stale index
    // still shows a tab instead of nothing.
    val content: @Composable () -> Unit = {
        when (tabs.getOrNull(tabIndex.coerceAtMost(tabs.lastIndex))) {
            "Profile" -> ProfileTab(state, teacher, onEdit, onUserIntent)
            "Work" -> WorkTab(state, teacher, onEdit, onTimetable, onArrangeCover, librarySection)
            "Pay" -> Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
                // The whole pay tab is the salary slot from StaffDetailScreen; in
                // StaffDetailContent's default it is empty, leaving a blank column.
                paySection()
            }
            "Docs" -> DocsTab(state, onIntent, onIssueCertificate)
            else -> Unit
        }
    }

    // maxWidth is this screen's own width, not the window's, so the pane choice follows the space
    // the Scaffold gives.
    BoxWithConstraints(Modifier.fillMaxSize()) {
        // Wide enough for two panes: a fixed hero column and a flexible tab column, each scrolling
        // on its own.
        if (maxWidth >= DETAIL_TWO_PANE_MIN_WIDTH) {
            // Only this branch uses HeroLayout.Column, which is also the only layout that adds
            // HeroFacts below the login strip.
            Row(Modifier.fillMaxSize().padding(horizontal = 28.dp), horizontalArrangement = Arrangement.spacedBy(20.dp)) {
                // Fixed at 340dp so the hero card keeps its width while the tab column takes
                // everything left over.
                Column(Modifier.width(340.dp).verticalScroll(rememberScrollState()).padding(top = 4.dp, bottom = 20.dp)) {
                    StaffHero(state, teacher, onUserIntent, HeroLayout.Column)
                }
                // weight(1f) gives this column all width after the 340dp hero and the 20dp gap;
                // its own scroll state lets tab content scroll while the hero stays put.
                Column(Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(top = 4.dp, bottom = 20.dp)) {
                    StaffTabRow(tabs, tabIndex, onSelect = { tabIndex = it })
                    Spacer(Modifier.height(14.dp))
                    content()
                }
            }
        } else {
            // Below the two-pane width, stacksProfileHeader decides whether the hero stacks avatar
            // over name; the stacked form also narrows the side padding from 28dp to 16dp.
            val stacked = stacksProfileHeader(maxWidth)
            // In this branch hero, tabs and content share one scroll, so the hero scrolls away
            // with the tab content.
            Column(Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(horizontal = if (stacked) 16.dp else 28.dp, vertical = 4.dp)) {
                // Row puts the 72dp avatar beside the name; Stacked centres an 84dp avatar above
                // it. Neither shows HeroFacts.
                StaffHero(state, teacher, onUserIntent, if (stacked) HeroLayout.Stacked else HeroLayout.Row)
                Spacer(Modifier.height(14.dp))
                StaffTabRow(tabs, tabIndex, onSelect = { tabIndex = it })
                Spacer(Modifier.height(14.dp))
                content()
            }
        }
    }
}

/** The profile's tab strip. */
@Composable
private fun StaffTabRow(tabs: List<String>, selected: Int, onSelect: (Int) -> Unit) {
    // coerceIn with a maximum below the minimum throws, so lastIndex is raised to at least 0
    // first. Example: three tabs and selected 5 gives 2; an empty list gives 0.
    DetailTabs(tabs, selected.coerceIn(0, tabs.lastIndex.coerceAtLeast(0)), onSelect)
}

// Row layout puts the avatar beside the name; the other layouts stack it centered above.
@Composable
private fun StaffHero(state: StaffDetailState, teacher: EmployeeDetail, onUserIntent: (UsersIntent) -> Unit, layout: HeroLayout) {
    // One card holds avatar, name, chips, the optional login strip and, in two-pane mode, the
    // facts grid, spaced 16dp apart.
    AppFlatCard {
        Column(
            Modifier
                .fillMaxWidth()
                .padding(if (layout == HeroLayout.Stacked) 18.dp else 20.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // Only the Row layout puts the avatar beside the text; Stacked and Column both centre
            // it above the name, and differ only in the outer padding and in HeroFacts.
            if (layout == HeroLayout.Row) {
                Row(horizontalArrangement = Arrangement.spacedBy(16.dp), verticalAlignment = Alignment.CenterVertically) {
                    // At 72dp the avatar leaves room for a 24sp name beside it.
                    PersonAvatar(teacher.person.fullName, teacher.person.photoUrl, size = 72.dp)
                    // weight(1f) lets a long name and the chips wrap in the space the avatar
                    // leaves instead of pushing past the card edge.
                    Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start) {
                        HeroName(teacher, TextAlign.Start, 24.sp)
                        HeroChips(teacher, Arrangement.spacedBy(8.dp))
                    }
                }
            } else {
                Column(
                    Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // Centred layouts use a larger 84dp avatar with a slightly smaller 22sp name.
                    PersonAvatar(teacher.person.fullName, teacher.person.photoUrl, size = 84.dp)
                    HeroName(teacher, TextAlign.Center, 22.sp)
                    HeroChips(teacher, Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally))
                }
            }
            // The login strip needs user-management permission, the same flag that gates the
            // profile tab's login card.
            if (state.canManageUsers) LoginStrip(teacher, onUserIntent)
            // Facts repeat profile data, so they appear only where the hero is always visible
            // beside the tabs.
            if (layout == HeroLayout.Column) HeroFacts(teacher)
        }
    }
}

/**
 * Full name headline; its size and alignment come from the hero layout.
 */
@Composable
private fun HeroName(teacher: EmployeeDetail, align: TextAlign, size: TextUnit) {
    // Read once so both the luminance test and the dark-theme colour use the same scheme.
    val scheme = MaterialTheme.colorScheme
    // lineHeight tracks the chosen size at 1.25 times: 24sp gives 30sp and 22sp gives 27.5sp, so
    // wrapped names stay evenly spaced.
    Text(
        teacher.person.fullName,
        style = MaterialTheme.typography.headlineSmall.copy(
            fontSize = size, lineHeight = size * 1.25f,
        ),
        // Dark backgrounds use onSurface; light ones use the navy tint for contrast.
        color = when {
            // The background's relative luminance stands in for the theme: below 0.5 counts as
            // dark.
            scheme.background.luminance() < 0.5f ->
                scheme.onSurface
            else -> MaterialTheme.extendedColors.tints.navy.onColorContainer
        },
        fontWeight = FontWeight.ExtraBold,
        textAlign = align,
    )
}

/**
 * Status, role, employee number and an optional joining year as wrapping chips.
 */
@Composable
private fun HeroChips(teacher: EmployeeDetail, arrangement: Arrangement.Horizontal) {
    // Scheme and teal tint are read here, in composable scope, and passed down so HeroChipRow
    // needs no theme lookups of its own.
    val scheme = MaterialTheme.colorScheme
    val teal = MaterialTheme.extendedColors.tints.teal
    // The match is exact and case-sensitive, so "active" gets the neutral colours.
    val isActive = teacher.status == "ACTIVE"
    // FlowRow wraps the chips onto new lines on narrow cards; the arrangement passed in centres
    // them in stacked layouts and starts them at the left in the row layout.
    FlowRow(
        horizontalArrangement = arrangement,
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // The chips need FlowRowScope, so they are emitted from inside this FlowRow.
        HeroChipRow(teacher, isActive, teal, scheme)
    }
}

/**
 * Year shown on the joined chip, read from the start of the joining date.
 */
private fun joinedYear(teacher: EmployeeDetail): String? {
    // Leading and trailing spaces are dropped before slicing; a null date gives no year at all.
    val date = teacher.joiningDate?.trim() ?: return null
    // take(4) returns fewer characters for short strings, so "21" yields "21" and fails the length
    // test below.
    val year = date.take(4)
    // Only four digits pass: "2021-04-01" gives "2021", while "04/01/2021" gives "04/0", which
    // fails the digit test and returns null so no chip is drawn.
    return if (year.length == 4 && year.all(Char::isDigit)) year else null
}

/**
 * Short key facts under the hero in two-pane mode; each fact is added only when it has a value.
 */
@Composable
private fun HeroFacts(teacher: EmployeeDetail) {
    // Order here is display order: mobile, subjects, joined, experience.
    val facts = buildList {
        // The extension nonBlank drops null and whitespace-only values but does not trim the value
        // kept.
        teacher.person.phone.nonBlank()?.let { add("Mobile" to it) }
        // Subjects become one comma-separated value, e.g. Math and Science give "Math, Science".
        if (teacher.subjects.isNotEmpty()) add("Subjects" to teacher.subjects.joinToString(", "))
        // displayDate formats an ISO date when it can and otherwise falls back to the trimmed raw
        // text.
        displayDate(teacher.joiningDate)?.let { add("Joined" to it) }
        teacher.experience.nonBlank()?.let { add("Experience" to it) }
    }
    // Leaving before the divider avoids drawing a lone rule with nothing under it.
    if (facts.isEmpty()) return
    // The divider separates the facts from the name, chips and login strip above.
    HorizontalDivider(color = MaterialTheme.colorScheme.surfaceVariant)
    // Each pair is a label and its value for the shared detail grid.
    DetailFieldGrid(facts)
}

// Draws the app-login status strip for a staff member: login state, the login
// email or a placeholder, and the menu or access button that goes with it.
// Declared elsewhere in this file and used here:
//   private fun noLoginLine(teacher: EmployeeDetail): String
//   private fun GiveAccessButton(teacher: EmployeeDetail, onUserIntent: (UsersIntent) -> Unit)
//   private fun LoginMenu(user: AppUser, onUserIntent: (UsersIntent) -> Unit)
@Composable
private fun LoginStrip(teacher: EmployeeDetail, onUserIntent: (UsersIntent) -> Unit) {
    // Read once and used for the default container and text colours below.
    val scheme = MaterialTheme.colorScheme
    // Source of the teal and amber families used for the strip tone.
    val tints = MaterialTheme.extendedColors.tints
    // A null login means the employee has no app account; otherwise isActive tells whether it is
    // turned on.
    val login = teacher.login

    // Tonal surface for the strip — teal when a working login exists,
    // amber when there is no login, neutral when the login is turned off.
    val tone: ColorFamily? = when {
        // Checked first so the smart cast makes login non-null in the next branch.
        login == null -> tints.amber
        // A null tone falls back to neutral surface colours in the two lines below.
        login.isActive -> tints.teal
        else -> null
    }
    // Container colour and text colour are picked together from one family so they always pair for
    // contrast.
    val containerColor = if (tone != null) tone.colorContainer else scheme.surfaceContainerHigh
    // Also used as the key icon tint and the label colour.
    val accentColor = if (tone != null) tone.onColorContainer else scheme.onSurfaceVariant

    // Give Access sits beside the label when rowChipFitsInline allows it;
    // otherwise the button stacks underneath the row.
    val inline = rowChipFitsInline()

    // clip comes before background so the fill takes the rounded 14dp shape, and padding comes
    // after so the content sits inside the coloured area.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(containerColor)
            .padding(horizontal = 14.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // One row: optional key icon, the two text lines, then either the Manage menu or the
        // inline Give access button.
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The key icon marks an existing login, active or not; without one the row starts with
            // the text.
            if (login != null) {
                // contentDescription is null because the label text beside it already says whether
                // a login exists.
                Icon(
                    imageVector = Icons.Outlined.Key,
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    tint = accentColor,
                )
            }
            // weight(1f) lets the text take the width left after the icon and the trailing
            // control, so a long email wraps or ellipsises instead of pushing the control out.
            Column(modifier = Modifier.weight(1f)) {
                // Three states: no login, active with its role label (for example "App login · "
                // plus the label from UserRole.labelFor), or turned off without a role.
                Text(
                    text = when {
                        login == null -> "No app login"
                        login.isActive -> "App login · ${UserRole.labelFor(login.role)}"
                        else -> "App login · turned off"
                    },
                    style = MaterialTheme.typography.labelMedium,
                    color = accentColor,
                    fontWeight = FontWeight.Bold,
                )
                // With no login this line explains what the employee cannot do; with one it shows
                // the email, or an empty line when the email is null.
                Text(
                    text = if (login == null) noLoginLine(teacher) else login.email ?: "",
                    style = MaterialTheme.typography.bodyMedium,
                    color = scheme.onSurface,
                    fontWeight = FontWeight.ExtraBold,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            // An existing login gets the menu; it is converted to an AppUser so the users intents
            // receive the same type the users screen uses.
            if (login != null) {
                LoginMenu(
                    user = login.asAppUser(teacher.id, teacher.person.fullName),
                    onUserIntent = onUserIntent,
                )
            } else if (inline) {
                GiveAccessButton(teacher = teacher, onUserIntent = onUserIntent)
            }
        }
        // The stacked case: no login and not enough width, so the button goes on its own line
        // under the row. When a login exists neither spot draws the button.
        if (login == null && !inline) GiveAccessButton(teacher = teacher, onUserIntent = onUserIntent)
    }
}

/** Label for an employee without a login; teachers and other staff get different wording. */
private fun noLoginLine(teacher: EmployeeDetail): String =
    if (teacher.isTeacher) "Can't take the roll or post homework" else "Can't sign in to Renlenex"

/** "Give access" opens the account form prefilled from the employee and a suggested role. */
@Composable
private fun GiveAccessButton(teacher: EmployeeDetail, onUserIntent: (UsersIntent) -> Unit) {
    // Sends an OpenCreate intent; the users view model then opens its sheet, which UserSheetHost
    // in StaffDetailScreen draws.
    AppButton(
        text = "Give access",
        onClick = {
            onUserIntent(
                UsersIntent.OpenCreate(
                    employeeId = teacher.id,
                    employeeName = teacher.person.fullName,
                    employeeSubtitle = "${teacher.designation} · ${teacher.employeeNo}",
                    employeePhotoUrl = teacher.person.photoUrl,
                    suggestedEmail = teacher.person.email,
                    suggestedRole = UserRole.suggestedFor(teacher.designation),
                ),
            )
        },
        fullWidth = false,
        dense = true,
    )
}

/** "Manage" link opening a dropdown of account actions for the linked user. */
@Composable
private fun LoginMenu(user: AppUser, onUserIntent: (UsersIntent) -> Unit) {
    // Plain remember, so the menu is closed again whenever this strip re-enters composition, for
    // example after a layout switch.
    val open = remember {
        mutableStateOf(false)
    }
    // The Box anchors the dropdown to the Manage link so the menu opens at the link instead of at
    // the strip's edge.
    Box(Modifier, androidx.compose.ui.Alignment.TopStart) {
        // The link only opens the menu; closing happens on dismiss or when an item is chosen.
        DetailLink(label = "Manage", onClick = { open.value = true })
        // Tapping outside or pressing back calls onDismissRequest, which resets the same state the
        // link set.
        DropdownMenu(expanded = open.value, onDismissRequest = { open.value = false }) {
            // Items get the open state so choosing an action also dismisses the menu.
            LoginMenuItems(user, onUserIntent, open)
        }
    }
}

// ── Profile tab ────────────────────────────────────────────────────────────
/** Two-column layout: personal and contact details on the left, the login card on the
 * right. The flat layout shows personal, login, then contact. */
@Composable
private fun ProfileTab(
    state: StaffDetailState,
    teacher: EmployeeDetail,
    onEdit: () -> Unit,
    onUserIntent: (UsersIntent) -> Unit,
) {
    // Each section is wrapped in a lambda so TwoColumns can place it once in whichever arrangement
    // fits, without duplicating arguments.
    val personal = @Composable {
        PersonalDetailsCard(teacher, onEdit)
    }
    val login = @Composable {
        // This overload takes the permission flag first and draws nothing without permission or
        // without a login.
        AppLoginCard(state.canManageUsers, teacher, onUserIntent)
    }
    val contact = @Composable {
        ContactCard(teacher)
    }

    // Wide: personal and contact on the left, login on the right. Narrow: personal, login, then
    // contact, keeping the login card near the top.
    TwoColumns(
        left = { personal(); contact() },
        right = { login() },
        single = { personal(); login(); contact() },
    )
}

/**
 * Personal fields are gathered as label and value pairs, and only those with a value are shown.
 */
@Composable
private fun PersonalDetailsCard(teacher: EmployeeDetail, onEdit: () -> Unit) {
    // Short alias for the person record used by several lines below.
    val p = teacher.person
    // Calls with an argument go to the trimming nonBlank function, not the extension, so stored
    // values lose surrounding spaces here.
    val fields = buildList {
        displayDate(p.dob)?.let { add("Date of birth" to it) }
        // titleCase lowercases then capitalises the first letter: "FEMALE" becomes "Female" and
        // "F" stays "F".
        nonBlank(p.gender)?.let { add("Gender" to titleCase(it)) }
        nonBlank(teacher.fatherOrHusbandName)?.let { add("Father / husband" to it) }
        nonBlank(teacher.qualifications)?.let { add("Qualification" to it) }
        nonBlank(teacher.experience)?.let { add("Experience" to it) }
        // Joined also appears in HeroFacts; both use the same displayDate fallback, so they match.
        displayDate(teacher.joiningDate)?.let { add("Joined" to it) }
    }
    // The Edit action is the same onEdit the top bar uses, so both open the same editor.
    DetailSection(
        title = "Personal details",
        action = "Edit" to onEdit,
    ) {
        // When every field is missing the content shows a placeholder line instead of an empty
        // grid.
        PersonalDetailsContent(fields)
    }
}

/**
 * Extension form: keeps the string untrimmed as long as it has some non-space character; null and
 * blank become null.
 */
private fun String?.nonBlank(): String? = this?.takeIf { it.isNotBlank() }

/**
 * Overload that takes the login already converted to an AppUser; it is chosen by argument types
 * over the one with the Boolean flag first.
 */
@Composable
private fun AppLoginCard(teacher: EmployeeDetail, user: AppUser, onUserIntent: (UsersIntent) -> Unit) {
    // The tints are handed down for the key badge and the turn-off link colour.
    val tints = MaterialTheme.extendedColors.tints
    // Section titled "App login"; all its rows send UsersIntent values.
    DetailSection(title = "App login") {
        AppLoginCardContent(user, tints, onUserIntent)
    }
}

/**
 * Contact card: mobile and email in a grid, a long email on its own row, then the address with a
 * place icon.
 */
@Composable
private fun ContactCard(teacher: EmployeeDetail) {
    val person = teacher.person
    // The extension nonBlank keeps the email untrimmed; its length below counts any inner
    // characters as stored.
    val email = person.email.nonBlank()
    // A long email gets its own full-width row so it reads in full rather than truncating.
    val emailOwnRow = email != null && email.length > 22
    // Mobile comes first, and the email joins it only when short enough to share the grid.
    val contact = buildList {
        person.phone.nonBlank()?.let { add("Mobile" to it) }
        if (email != null && !emailOwnRow) add("Email" to email)
    }
    // The address is shown under the grid when present, as free text next to a place icon.
    val address = person.address.nonBlank()
    // The whole card is skipped only when there is nothing at all; a long email alone still
    // produces a card.
    if (contact.isEmpty() && email == null && address == null) return

    // The scheme is passed down for the address icon and text colours.
    val scheme = MaterialTheme.colorScheme
    DetailSection("Contact & address") {
        // contactDetails lays out the grid, the long email row and the address in that order.
        contactDetails(contact, emailOwnRow, email, address, scheme)
    }
}

/**
 * Work tab: attendance, subjects, timetable and library cards, or a single placeholder card when
 * only subjects would remain.
 */
@Composable
private fun WorkTab(
    state: StaffDetailState,
    teacher: EmployeeDetail,
    onEdit: () -> Unit,
    onTimetable: (Long) -> Unit,
    onArrangeCover: (Long) -> Unit,
    librarySection: @Composable () -> Unit,
) {
    // Empty when the state has no attendance summary yet.
    val attendance: @Composable () -> Unit = {
        state.attendance?.let { AttendanceCard(it) }
    }
    // Subjects are always offered here, for teachers and other staff alike; the card shows its own
    // empty message.
    val subjects: @Composable () -> Unit = { SubjectsCard(teacher, onEdit) }
    // Needs both the teacher flag and a teacher id; without the id nothing is drawn even for a
    // teacher.
    val timetable: @Composable () -> Unit = {
        if (teacher.isTeacher) teacher.teacherId?.let { TimetableCard(it, state.canArrangeCover, onTimetable, onArrangeCover) }
    }
    // The library slot is drawn only with library permission, so StaffBorrowerCard never composes
    // for users without it.
    val library: @Composable () -> Unit = { if (state.canSeeLibrary) librarySection() }

    // These flags decide whether any real card exists; subjects are left out, so a non-teacher
    // with no attendance and no library access sees only the placeholder.
    val hasAttendance = state.attendance != null
    // Only the teacher flag is checked here, so a teacher whose id is null still skips the
    // placeholder.
    val hasTimetable = teacher.isTeacher
    val hasLibrary = state.canSeeLibrary
    // Example: office staff, no attendance loaded, no library access gives the single placeholder
    // card and no subjects card.
    if (!hasAttendance && !hasTimetable && !hasLibrary) {
        DetailSection("Work") {
            Text(
                "No timetable or subjects to show.",
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        // Returning early keeps TwoColumns out of composition for this case.
        return
    }
    // Wide: attendance and subjects on the left, timetable and library on the right. Narrow: all
    // four in that order.
    TwoColumns(
        left = { attendance(); subjects() },
        right = { timetable(); library() },
        single = { attendance(); subjects(); timetable(); library() },
    )
}

/**
 * Monthly attendance with the percentage in the header and a progress bar above a counts line.
 */
@Composable
private fun AttendanceCard(summary: AttendanceSummary) {
    // Passed to the trailing value and the bar's track colour.
    val scheme = MaterialTheme.colorScheme
    // The success colour fills the progress bar.
    val success = MaterialTheme.extendedColors.success
    // The percentage arrives as text. "87.5" gives 0.875, "120" is clamped to 1.0 and an
    // unparsable value gives null, which leaves the bar unfilled.
    val fraction = summary.percent.toFloatOrNull()?.let { (it / 100f).coerceIn(0f, 1f) }
    // The trailing slot shows the whole-number percentage or a dash.
    DetailSection(
        title = "Attendance this month",
        trailing = {
            attendanceValue(summary, scheme)
        },
    ) {
        // The fraction is worked out once here and passed down so the bar does not parse the text
        // again.
        attendanceCardContent(scheme, summary, fraction, success)
    }
}

/**
 * Subject chips, with an Edit action that opens the same editor as the profile.
 */
@Composable
private fun SubjectsCard(teacher: EmployeeDetail, onEdit: () -> Unit) {
    // Navy tint shared by every subject chip.
    val navy = MaterialTheme.extendedColors.tints.navy
    // Edit uses the shared onEdit callback.
    DetailSection(
        title = "Subjects",
        action = "Edit" to onEdit,
    ) {
        // The content shows chips or a no-subjects line.
        subjectsCardContent(teacher, navy)
    }
}

/**
 * Timetable card; it takes the teacher id, not the employee id, for both actions.
 */
@Composable
private fun TimetableCard(
    teacherId: Long,
    canArrangeCover: Boolean,
    onTimetable: (Long) -> Unit,
    onArrangeCover: (Long) -> Unit,
) {
    // The body holds a short line of text and the action buttons.
    DetailSection("Timetable") {
        // canArrangeCover decides whether the second button appears.
        timetableCardContent(onTimetable, teacherId, canArrangeCover, onArrangeCover)
    }
}

/* ────────────────────────────── Documents ────────────────────────────── */

@Composable
private fun DocsTab(
    state: StaffDetailState,
    onIntent: (StaffDetailIntent) -> Unit,
    onIssueCertificate: () -> Unit,
) {
    // Both are passed to docsTabContent for colours and badges.
    val scheme = MaterialTheme.colorScheme
    // The tints are also used by the ID card row below.
    val tints = MaterialTheme.extendedColors.tints
    // Certificates and the ID card stack with 14dp between them.
    Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
        // The certificates section is only shown to users allowed to see certificates.
        if (state.canViewCertificates) {
            // Issue new is a navigation callback, while each row's Reprint sends an intent to the
            // view model.
            DetailSection(
                title = "Certificates",
                action = "Issue new" to onIssueCertificate,
            ) {
                // Lists every certificate, cancelled ones included, or an empty-state line.
                docsTabContent(state, scheme, tints, onIntent)
            }
        }
        // The ID card row is shown to everyone who can open this tab, whatever the certificate
        // permission.
        AppFlatCard(Modifier.fillMaxWidth()) {
            // The row's Print button sends the same PrintIdCard intent as the top bar menu item.
            DocsTabCard(tints, onIntent)
        }
    }
}

/**
 * This function and the String? extension above both compile to a static nonBlank(String) method
 * on the JVM, so the rename keeps their signatures apart. Unlike the extension, this one trims: "
 * x " gives "x".
 */
@JvmName("nonBlankOf")
private fun nonBlank(value: String?): String? = value?.trim()?.takeIf { it.isNotEmpty() }

/**
 * Falls back to the trimmed raw value when the ISO formatter returns null, so an unparsable date
 * is still shown as typed, and a blank one gives null.
 */
private fun displayDate(isoDate: String?): String? =
    isoToDisplayDate(isoDate) ?: nonBlank(isoDate)

/**
 * Only the first character is capitalised after lowercasing the rest: "ON_LEAVE" becomes
 * "On_leave".
 */
private fun titleCase(text: String): String =
    text.lowercase().replaceFirstChar { it.uppercaseChar() }

/**
 * Pay tab content: the salary section for this employee, with its messages sent to the screen's
 * snackbar.
 */
@Composable
internal fun StaffSalaryItem(
    employeeId: Long,
    scope: CoroutineScope,
    snackbar: SnackbarHostState,
) {
    // The handler is remembered per scope, so StaffSalarySection gets the same onMessage across
    // recompositions while the scope stays the same. Its messages show in the screen's snackbar.
    val onSalaryMessage = remember(scope) {
        { message: String -> scope.launch { showStaffDetailSnackbar(snackbar, message) }; Unit }
    }
    // onMessage keeps the same identity while the scope is unchanged, so the section does not see
    // a new callback on every recomposition.
    StaffSalarySection(employeeId = employeeId, onMessage = onSalaryMessage)
}

/**
 * Library card for this employee as a staff borrower.
 */
@Composable
internal fun StaffBorrowerCard(employeeId: Long) {
    // frame wraps the borrower card in the same DetailSection styling as the other cards, titled
    // "Library".
    BorrowerLibraryCard(
        type = BorrowerType.STAFF,
        id = employeeId,
        frame = { content -> DetailSection("Library", content = content) },
    )
}

/**
 * Top bar: breadcrumb, name, back, edit and a menu of two print actions.
 */
@Composable
private fun StaffDetailHeader(
    state: StaffDetailState,
    onBack: () -> Unit,
    onEdit: () -> Unit,
    onIntent: (StaffDetailIntent) -> Unit,
) {
    // The title is null until the employee loads, so the bar can show its loading form.
    DetailPageTopBar(
        crumb = "Staff",
        title = state.teacher?.person?.fullName,
        onBack = onBack,
        onEdit = onEdit,
        menu = listOf(
            DetailMenuItem(
                label = "Print ID card",
                icon = Icons.Outlined.Badge,
                onClick = remember(onIntent) {
                    { onIntent(StaffDetailIntent.PrintIdCard) }
                },
            ),
            DetailMenuItem(
                label = "Print appointment letter",
                icon = Icons.Outlined.Print,
                onClick = remember(onIntent) {
                    { onIntent(StaffDetailIntent.PrintAppointmentLetter) }
                },
            ),
        ),
    )
}

/**
 * Kept separate so the Scaffold's snackbarHost lambda stays a one-line call.
 */
@Composable
private fun StaffDetailSnackbar(snackbarHostState: SnackbarHostState) {
    // Draws whatever the shared host state is currently showing.
    SnackbarHost(snackbarHostState)
}

/**
 * Places the same sections side by side or in one column depending on the width this call gets.
 */
@Composable
private fun TwoColumns(
    left: @Composable () -> Unit,
    right: @Composable () -> Unit,
    single: @Composable () -> Unit,
) {
    // The width is measured where TwoColumns sits, inside the tab column, not across the window,
    // so a two-pane screen may still get one column here.
    BoxWithConstraints {
        // Wide layouts show left and right side by side; narrow ones show the single column.
        if (maxWidth >= 640.dp) {
            // Top alignment lets columns of different heights start level.
            Row(
                horizontalArrangement = Arrangement.spacedBy(14.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Both columns weigh 1f, so they split the width evenly after the 14dp gap.
                Column(
                    Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(14.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    // Sections in the left column keep the order in which the lambda calls them.
                    left()
                }
                // The right column gets the same spacing and alignment so cards in both columns
                // line up.
                Column(
                    Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(14.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    // Often shorter than the left; it may draw nothing at all when its sections
                    // are empty.
                    right()
                }
            }
        } else {
            // Narrow form: the single lambda decides the full order of every section.
            Column(
                verticalArrangement = Arrangement.spacedBy(14.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // Only this lambda is composed in narrow mode; left and right are not called at
                // all.
                single()
            }
        }
    }
}

/** Status, role, employee number and joining-year chips of the staff header. */
@Composable
private fun FlowRowScope.HeroChipRow(
    teacher: EmployeeDetail,
    active: Boolean,
    teal: ColorFamily,
    scheme: ColorScheme,
) {
    // The status chip is the only coloured one: teal when active, neutral otherwise. titleCase
    // turns "ACTIVE" into "Active".
    HeroChip(
        titleCase(teacher.status),
        if (active) teal.colorContainer else scheme.surfaceContainerHigh,
        if (active) teal.onColorContainer else scheme.onSurfaceVariant,
        active,
    )
    // Neutral role chip, labelled by roleLabel from the designation.
    HeroChip(
        roleLabel(teacher.designation),
        scheme.surfaceContainerHigh,
        scheme.onSurfaceVariant,
    )
    // Neutral chip with the label employeeNoLabel builds from the employee number.
    HeroChip(
        employeeNoLabel(teacher.employeeNo),
        scheme.surfaceContainerHigh,
        scheme.onSurfaceVariant,
    )
    // Added only when joinedYear finds a four-digit year, e.g. "Joined 2021".
    joinedYear(teacher)?.let { year ->
        HeroChip(
            "Joined $year",
            scheme.surfaceContainerHigh,
            scheme.onSurfaceVariant,
        )
    }
}

/** Entries of the login menu; each one closes the menu before sending its intent. */
@Composable
private fun ColumnScope.LoginMenuItems(
    user: AppUser,
    onUserIntent: (UsersIntent) -> Unit,
    open: MutableState<Boolean>,
) {
    // Closes the menu before sending the intent, so the dropdown is gone by the time the users
    // sheet opens.
    DropdownMenuItem(
        text = { Text("Reset password") },
        leadingIcon = { Icon(Icons.Filled.Key, contentDescription = null) },
        onClick = {
            open.value = false
            onUserIntent(UsersIntent.OpenResetPassword(user))
        },
    )
    // The change-role sheet opens for this same AppUser.
    DropdownMenuItem(
        text = { Text("Change role") },
        leadingIcon = { Icon(Icons.Filled.AdminPanelSettings, contentDescription = null) },
        onClick = {
            open.value = false
            onUserIntent(UsersIntent.OpenChangeRole(user))
        },
    )
    // A divider sets the turn-off/on action apart from the two sheet actions above.
    HorizontalDivider()
    // The label and the flag both follow the current isActive, so one item turns an active login
    // off and a turned-off login back on.
    DropdownMenuItem(
        text = { Text(if (user.isActive) "Turn off login" else "Turn login back on") },
        onClick = {
            open.value = false
            onUserIntent(UsersIntent.SetActive(user, !user.isActive))
        },
    )
}

/**
 * Thin wrapper around the personal details card with the same edit action.
 */
@Composable
private fun PersonalDetails(teacher: EmployeeDetail, onEdit: () -> Unit) {
    PersonalDetailsCard(teacher, onEdit)
}

/** Shows the app login card only to users who may manage logins, and only if the staff member has one. */
@Composable
private fun AppLoginCard(
    canManageUsers: Boolean,
    teacher: EmployeeDetail,
    onUserIntent: (UsersIntent) -> Unit,
) {
    // Permission is checked before anything is read from the login.
    if (canManageUsers) {
        // Copied to a local so the null check smart-casts for the conversion below.
        val login = teacher.login
        if (login != null) {
            // The employee id and full name are passed into the conversion along with the login.
            AppLoginCard(teacher, login.asAppUser(teacher.id, teacher.person.fullName), onUserIntent)
        }
    }
}

/**
 * Thin wrapper around the contact card.
 */
@Composable
private fun Contact(teacher: EmployeeDetail) {
    ContactCard(teacher)
}

/**
 * Draws personal then contact, the order of the profile's wide left column.
 */
@Composable
private fun PersonalAndContactSections(
    personal: @Composable () -> Unit,
    contact: @Composable () -> Unit,
) {
    personal()
    contact()
}

/**
 * Draws only the login section, the content of the profile's wide right column.
 */
@Composable
private fun LoginSection(login: @Composable () -> Unit) {
    login()
}

/**
 * Draws personal, login, then contact, the profile's narrow order.
 */
@Composable
private fun AllProfileSections(
    personal: @Composable () -> Unit,
    login: @Composable () -> Unit,
    contact: @Composable () -> Unit,
) {
    personal()
    login()
    contact()
}

// Section bodies of the staff detail screen's personal details and app login cards.

// ─── Personal details ───────────────────────────────────────────────────────

/** Personal details section body: the recorded fields as a grid, or a
 *  placeholder line when none are recorded. */
@Composable
private fun ColumnScope.PersonalDetailsContent(
    fields: List<Pair<String, String>>,
) {
    // An empty list means none of the personal fields had a value, so a placeholder replaces the
    // grid.
    if (fields.isEmpty()) {
        Text(
            "Nothing recorded yet.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
        )
    } else {
        // Shows each pair as a labelled field.
        DetailFieldGrid(fields)
    }
}

// ─── App login card ─────────────────────────────────────────────────────────

/** Login row (e-mail, role, active badge), reset password, change role and
 *  turn login off/on. Everything is a `UsersIntent`. */
@Composable
private fun ColumnScope.AppLoginCardContent(
    user: AppUser,
    tints: BadgeTints,
    onUserIntent: (UsersIntent) -> Unit,
) {
    // A null email shows as an empty title. The subtitle adds "turned off" after the role label
    // when the login is inactive.
    DetailRow(
        title = user.email ?: "",
        subtitle = if (user.isActive) user.roleLabel else "${user.roleLabel} · turned off",
        leading = { DetailBadge(Icons.Outlined.Key, if (user.isActive) tints.teal else tints.amber) },
    )
    // The two buttons wrap onto a second line when the card is narrow.
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Opens the users sheet for a password reset on this user.
        DetailOutlinedButton(
            "Reset password",
            Icons.Outlined.Lock,
            onClick = { onUserIntent(UsersIntent.OpenResetPassword(user)) },
        )
        // Opens the users sheet for a new role.
        DetailOutlinedButton(
            "Change role",
            Icons.Outlined.SwapHoriz,
            onClick = { onUserIntent(UsersIntent.OpenChangeRole(user)) },
        )
    }
    // A text link instead of a button. Amber when it would turn the login off, the standard link
    // colour when it would turn it back on.
    Text(
        if (user.isActive) "Turn off login" else "Turn login back on",
        color = if (user.isActive) tints.amber.onColorContainer else detailLinkColor(),
        fontWeight = FontWeight.ExtraBold,
        style = MaterialTheme.typography.labelLarge,
        modifier = Modifier
            .clip(RoundedCornerShape(6.dp))
            .clickable { onUserIntent(UsersIntent.SetActive(user, !user.isActive)) }
            .padding(horizontal = 4.dp, vertical = 2.dp),
    )
}

@Composable
private fun ColumnScope.contactDetails(
    contact: List<Pair<String, String>>,
    emailOwnRow: Boolean,
    email: String?,
    address: String?,
    scheme: ColorScheme,
) {
    // The grid holds mobile, plus the email when it is short enough to share a row.
    if (contact.isNotEmpty()) DetailFieldGrid(contact)
    // A long email gets a full-width field so it is not squeezed into a grid cell.
    if (emailOwnRow) {
        // ContactCard only sets emailOwnRow when the email is non-null, which is what lets the !!
        // hold.
        DetailField("Email", email!!)
    }
    // The address follows the email, last in the card.
    if (address != null) {
        // Top alignment keeps the icon beside the first line when an address wraps over several
        // lines.
        Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Icon(
                Icons.Outlined.Place, null,
                modifier = Modifier.size(18.dp),
                tint = scheme.onSurfaceVariant,
            )
            // The address is shown as stored, in full, with no line limit.
            Text(
                address,
                style = MaterialTheme.typography.bodyMedium,
                color = scheme.onSurface,
                fontWeight = FontWeight.SemiBold,
            )
        }
    }
}

/**
 * Draws the attendance card only when the state has a summary.
 */
@Composable
private fun attendanceSection(state: StaffDetailState) {
    state.attendance?.let { AttendanceCard(it) }
}

/**
 * Unlike WorkTab's subjects lambda, this one shows the card only for teachers.
 */
@Composable
private fun subjectsSection(teacher: EmployeeDetail, onEdit: () -> Unit) {
    if (teacher.isTeacher) SubjectsCard(teacher, onEdit)
}

/**
 * Needs only a teacher id; the teacher flag is not checked here.
 */
@Composable
private fun timetableSection(
    teacher: EmployeeDetail,
    state: StaffDetailState,
    onTimetable: (Long) -> Unit,
    onArrangeCover: (Long) -> Unit,
) {
    // The cover button appears only with the cover permission.
    teacher.teacherId?.let { TimetableCard(it, state.canArrangeCover, onTimetable, onArrangeCover) }
}

/**
 * Draws the library content only with library permission.
 */
@Composable
private fun librarySection(state: StaffDetailState, content: @Composable () -> Unit) {
    if (state.canSeeLibrary) content()
}

/**
 * Draws attendance then subjects, the Work tab's wide left column order.
 */
@Composable
private fun attendanceAndSubjects(attendanceSection: @Composable () -> Unit, subjectsSection: @Composable () -> Unit) {
    attendanceSection()
    subjectsSection()
}

/**
 * Draws timetable then library, the Work tab's wide right column order.
 */
@Composable
private fun timetableAndLibrary(timetableSection: @Composable () -> Unit, librarySection: @Composable () -> Unit) {
    timetableSection()
    librarySection()
}

/**
 * Draws all four Work sections in the narrow order.
 */
@Composable
private fun allSections(
    attendanceSection: @Composable () -> Unit, subjectsSection: @Composable () -> Unit,
    timetableSection: @Composable () -> Unit, librarySection: @Composable () -> Unit,
) {
    attendanceSection()
    subjectsSection()
    timetableSection()
    librarySection()
}

// Whole-number percentage, or a dash while nothing has been marked.
@Composable
private fun RowScope.attendanceValue(summary: AttendanceSummary, scheme: ColorScheme) {
    // The part before the decimal point is kept, so the value is cut, not rounded: "99.9" shows
    // "99%". With no days marked, the dash avoids showing a misleading 0%.
    val value = if (summary.marked == 0) "—" else "${summary.percent.substringBefore('.')}%"
    // Shown in the section header's trailing slot, level with the title.
    Text(value, style = MaterialTheme.typography.headlineSmall,
        fontWeight = FontWeight.ExtraBold, color = scheme.onSurface)
}

// This file holds a part of the staff detail screen's top-level functions: the
// inner content blocks of the attendance, subjects and timetable cards.

@Composable
private fun ColumnScope.attendanceCardContent(
    scheme: ColorScheme,
    summary: AttendanceSummary,
    fraction: Float?,
    success: ColorFamily,
) {
    // The grey track is always drawn, even when there is no fill, so the card keeps its height.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(8.dp)
            .clip(RoundedCornerShape(4.dp))
            .background(scheme.surfaceContainerHigh),
        contentAlignment = Alignment.TopStart,
    ) {
        // No fill with no marked days or an unparsable percent; a fraction of 0 draws a zero-width
        // bar.
        if (fraction != null && summary.marked > 0) {
            // fillMaxWidth(fraction) sizes the fill as a share of the track: 0.875 covers 87.5% of
            // it.
            Box(
                modifier = Modifier
                    .fillMaxWidth(fraction)
                    .height(8.dp)
                    .clip(RoundedCornerShape(4.dp))
                    .background(success.color),
            )
        }
    }
    // Example: present 18, marked 20, absent 1, late 1, half day 0 gives "18 of 20 days · 1 absent
    // · 1 late"; zero counts are left out.
    val summaryText = if (summary.marked == 0) "Not marked yet this month" else buildList {
        add("${summary.present} of ${summary.marked} days")
        if (summary.absent > 0) add("${summary.absent} absent")
        if (summary.late > 0) add("${summary.late} late")
        if (summary.halfDay > 0) add("${summary.halfDay} half day")
    }.joinToString(" · ")
    // The counts line sits under the bar in small muted text.
    Text(
        text = summaryText,
        style = MaterialTheme.typography.bodySmall,
        color = scheme.onSurfaceVariant,
    )
}

/**
 * Subject chips in the navy tint, or a muted line when none are assigned.
 */
@Composable
private fun ColumnScope.subjectsCardContent(teacher: EmployeeDetail, navy: ColorFamily) {
    // An empty list shows the message instead of an empty FlowRow.
    if (teacher.subjects.isEmpty()) {
        Text(
            text = "No subjects assigned.",
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    } else {
        // Chips wrap onto more lines when there are many subjects.
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Subjects are shown in list order, one chip each.
            for (subject in teacher.subjects) {
                // Named arguments leave out the flag the status chip passes as its fourth value.
                HeroChip(label = subject, container = navy.colorContainer, content = navy.onColorContainer)
            }
        }
    }
}

/**
 * Buttons for the timetable card; both receive the same teacher id.
 */
@Composable
private fun FlowRowScope.timetableCardActions(
    onTimetable: (Long) -> Unit,
    teacherId: Long,
    canArrangeCover: Boolean,
    onArrangeCover: (Long) -> Unit,
) {
    // Open timetable is always offered.
    DetailOutlinedButton("Open timetable", Icons.Outlined.CalendarMonth, onClick = { onTimetable(teacherId) })
    // Arrange cover is shown only with the cover permission.
    if (canArrangeCover) {
        DetailOutlinedButton("Arrange cover", Icons.Outlined.SwapHoriz, onClick = { onArrangeCover(teacherId) })
    }
}

/**
 * Timetable card body: a short description, then the action buttons.
 */
@Composable
private fun ColumnScope.timetableCardContent(
    onTimetable: (Long) -> Unit,
    teacherId: Long,
    canArrangeCover: Boolean,
    onArrangeCover: (Long) -> Unit,
) {
    // Static descriptive text; it does not depend on the teacher.
    Text(
        text = "Their week as the office has it, period by period.",
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
    // The buttons wrap onto a second line on narrow cards.
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Needs FlowRowScope, so it is called from inside this FlowRow.
        timetableCardActions(onTimetable, teacherId, canArrangeCover, onArrangeCover)
    }
}

/**
 * Certificate rows for the docs tab.
 */
@Composable
private fun ColumnScope.docsTabContent(
    state: StaffDetailState,
    scheme: ColorScheme,
    tints: BadgeTints,
    onIntent: (StaffDetailIntent) -> Unit,
) {
    // The empty message and the loop below both run; with no certificates the loop adds nothing.
    if (state.certificates.isEmpty()) {
        Text(
            text = "No certificates issued yet.",
            style = MaterialTheme.typography.bodyMedium,
            color = scheme.onSurfaceVariant,
        )
    }
    // One row per certificate, in list order. The subtitle joins number and issue date as stored,
    // e.g. a number and "2021-04-01" joined by a dot.
    state.certificates.forEach { c ->
        DetailRow(
            title = c.typeLabel,
            subtitle = listOf(c.certificateNo, c.issuedOn).joinToString(" · "),
            leading = { DetailBadge(Icons.Outlined.WorkspacePremium, tints.plum) },
            below = if (c.isCancelled) {{
                // Cancelled rows add a line in the error colour with the reason when there is one,
                // for example "Cancelled: issued in error", or just "Cancelled".
                Text(
                    text = "Cancelled" + (c.cancelReason?.let { ": $it" } ?: ""),
                    style = MaterialTheme.typography.bodySmall,
                    color = scheme.error,
                )
            }} else null,
            trailing = {
                DetailLink("Reprint", onClick = { onIntent(StaffDetailIntent.PrintCertificate(c.id)) })
            },
        )
    }
}

/**
 * Badge for the ID card row, drawn at 40dp.
 */
@Composable
private fun docsTabBadge(tints: BadgeTints) {
    // The teal tint matches an active login badge.
    DetailBadge(Icons.Outlined.Badge, tints.teal, 40.dp)
}

/**
 * Print button in the ID card row's trailing slot.
 */
@Composable
private fun RowScope.docsTabPrintButton(onIntent: (StaffDetailIntent) -> Unit) {
    // Sends the same PrintIdCard intent as the top bar menu item.
    DetailOutlinedButton(
        "Print",
        Icons.Outlined.Print,
        onClick = { onIntent(StaffDetailIntent.PrintIdCard) },
    )
}

// Content of the flat card in the documents tab: the staff ID card row.
@Composable
private fun ColumnScope.DocsTabCard(
    badgeTints: BadgeTints,
    onIntent: (StaffDetailIntent) -> Unit,
) {
    // The 18dp padding gives the row inner spacing inside the flat card, which adds none of its
    // own here.
    Box(modifier = Modifier.padding(18.dp)) {
        // The badge leads and the Print button trails the title and subtitle.
        DetailRow(
            title = "Staff ID card",
            subtitle = "Photo, role and employee no.",
            leading = { docsTabBadge(badgeTints) },
            trailing = { docsTabPrintButton(onIntent) },
        )
    }
}

/** A loaded teacher for the previews. */
internal fun sampleStaffDetailState() = StaffDetailState(
    isLoading = false,
    teacher = EmployeeDetail(
        14, 14, "EMP-1-00014", "TEACHER", "2021-04-01", "ACTIVE", "M.Sc., B.Ed.", null, "6 years", "32000.00",
        listOf("Math", "Science"), Person("Meena", "Gupta", null, "F", "meena@school.example", "9876500014", null),
    ),
)
