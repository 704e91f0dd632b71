/*
 * Builds the signed-in shell around an inner NavHost. shellItems turns the login's permissions
 * into tabs and compactItems trims them for a bottom bar. MainScreen picks a bottom-bar, rail or
 * sidebar shell from the window size and hands every shell the same content and state: the
 * highlighted tab, the expanded flag, the organisation header and the subscription status. Every
 * tab press goes through a single open function that checks the route exists before navigating.
 * MainNavHost registers the dashboard, student, class, exam, timetable and More routes itself, and
 * lets other areas add theirs through NavGraphBuilder extensions.
 */
package online.renlenex.app.feature.main

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.outlined.AccountBalanceWallet
import androidx.compose.material.icons.outlined.Badge
import androidx.compose.material.icons.outlined.Business
import androidx.compose.material.icons.outlined.CalendarMonth
import androidx.compose.material.icons.outlined.Class
import androidx.compose.material.icons.outlined.Dashboard
import androidx.compose.material.icons.outlined.DirectionsBus
import androidx.compose.material.icons.outlined.EventAvailable
import androidx.compose.material.icons.outlined.Forum
import androidx.compose.material.icons.outlined.Grading
import androidx.compose.material.icons.outlined.HelpOutline
import androidx.compose.material.icons.outlined.Inventory2
import androidx.compose.material.icons.outlined.LocalLibrary
import androidx.compose.material.icons.outlined.ManageAccounts
import androidx.compose.material.icons.outlined.Menu
import androidx.compose.material.icons.outlined.MenuBook
import androidx.compose.material.icons.outlined.MoreHoriz
import androidx.compose.material.icons.outlined.Notifications
import androidx.compose.material.icons.outlined.Password
import androidx.compose.material.icons.outlined.Payments
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.ReceiptLong
import androidx.compose.material.icons.outlined.School
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material.icons.outlined.SwapHoriz
import androidx.compose.material.icons.outlined.WorkspacePremium
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemColors
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.NavigationRail
import androidx.compose.material3.NavigationRailItem
import androidx.compose.material3.NavigationRailItemColors
import androidx.compose.material3.NavigationRailItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import androidx.savedstate.read
import coil3.compose.AsyncImage
import kotlinx.coroutines.launch
import online.renlenex.app.core.navigation.Destination
import online.renlenex.app.core.navigation.NavigationStyle
import online.renlenex.app.core.navigation.isWideContent
import online.renlenex.app.core.navigation.navigationStyleFor
import online.renlenex.app.core.platform.listsSubscriptionInMenu
import online.renlenex.app.core.session.DataChanges
import online.renlenex.app.core.session.Permissions
import online.renlenex.app.core.session.SessionEvents
import online.renlenex.app.core.session.isParentLogin
import online.renlenex.app.core.session.isStaffLogin
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.AuthUser
import online.renlenex.app.domain.model.ImportType
import online.renlenex.app.domain.model.Organization
import online.renlenex.app.domain.model.SubscriptionStatus
import online.renlenex.app.domain.repository.AuthRepository
import online.renlenex.app.domain.repository.CampusRepository
import online.renlenex.app.domain.repository.OrganizationRepository
import online.renlenex.app.feature.auth.password.ChangePasswordScreen
import online.renlenex.app.feature.calendar.SchoolCalendarScreen
import online.renlenex.app.feature.classes.ClassListScreen
import online.renlenex.app.feature.classes.add.AddClassScreen
import online.renlenex.app.feature.classes.assign.AssignStudentScreen
import online.renlenex.app.feature.classes.detail.ClassDetailScreen
import online.renlenex.app.feature.classes.edit.EditClassScreen
import online.renlenex.app.feature.dashboard.DashboardScreen
import online.renlenex.app.feature.homework.HomeworkTodayCard
import online.renlenex.app.feature.homework.HomeworkScreen
import online.renlenex.app.feature.library.libraryStoreTransportRoutes
import online.renlenex.app.feature.messaging.messagingParentCertificatesRoutes
import online.renlenex.app.feature.parent.ParentRoot
import online.renlenex.app.feature.onboarding.FirstRunActions
import online.renlenex.app.feature.onboarding.FirstRunGate
import online.renlenex.app.feature.students.StudentListIntent
import online.renlenex.app.feature.students.StudentListScreen
import online.renlenex.app.feature.students.add.AddStudentScreen
import online.renlenex.app.feature.students.bulk.BulkUploadScreen
import online.renlenex.app.feature.students.detail.StudentDetailScreen
import online.renlenex.app.feature.students.duplicates.DuplicateGuardiansScreen
import online.renlenex.app.feature.students.promote.PromotionScreen
import online.renlenex.app.feature.subscription.SubscriptionDashboardNotice
import online.renlenex.app.feature.subscription.SubscriptionEndedScreen
import online.renlenex.app.feature.subscription.SubscriptionPausedSheet
import online.renlenex.app.feature.subscription.SubscriptionScreen
import online.renlenex.app.feature.subscription.SubscriptionStrip
import online.renlenex.app.feature.subscription.SubscriptionTracker
import online.renlenex.app.feature.fees.feesOrganizationRoutes
import online.renlenex.app.feature.timetable.ClassTimetableScreen
import online.renlenex.app.feature.timetable.CoverScreen
import online.renlenex.app.feature.timetable.FreeTeachersScreen
import online.renlenex.app.feature.timetable.MyWeekScreen
import online.renlenex.app.feature.timetable.SchoolDayScreen
import online.renlenex.app.feature.timetable.TimetableHomeScreen
import online.renlenex.app.theme.AppTheme
import online.renlenex.app.theme.navigationLabelsFit
import org.koin.compose.koinInject
import online.renlenex.app.feature.exams.BoardSetupScreen
import online.renlenex.app.feature.exams.CandidatesScreen
import online.renlenex.app.feature.exams.CreateExamScreen
import online.renlenex.app.feature.exams.ExamPapersScreen
import online.renlenex.app.feature.exams.ExamReviewScreen
import online.renlenex.app.feature.exams.ExamsHubScreen
import online.renlenex.app.feature.exams.FinalResultScreen
import online.renlenex.app.feature.exams.GradeScaleScreen
import online.renlenex.app.feature.exams.MarksEntryScreen
import online.renlenex.app.feature.exams.NewExamScreen
import online.renlenex.app.feature.exams.PassRuleScreen
import online.renlenex.app.feature.exams.ReportCardScreen
import online.renlenex.app.feature.exams.ResultRunsScreen
import online.renlenex.app.feature.exams.SchemeEditorScreen
import online.renlenex.app.feature.exams.SchemesScreen
import online.renlenex.app.feature.exams.StudentSubjectsScreen
import online.renlenex.app.feature.exams.SubjectsByClassScreen
import online.renlenex.app.feature.exams.TeacherExamsScreen
import online.renlenex.app.feature.exams.longArg
import online.renlenex.app.feature.staff.MY_PROFILE_ROUTE
import online.renlenex.app.feature.staff.staffAttendancePayrollRoutes
import online.renlenex.app.feature.subjects.SubjectEditScreen
import online.renlenex.app.feature.subjects.SubjectsScreen

/** Height of the shell's header row (top bar, rail and sidebar headers line up on it). */
val ShellHeaderHeight: Dp = 64.dp

/** One tab of the shell: its route in the inner NavHost, label and icon. */
data class ShellItem(val route: String, val label: String, val icon: ImageVector)

/**
 * The More page is a NavHost route but not one of shellItems' tabs. The highlight effect in
 * MainScreen therefore accepts it by name, and compactItems adds it to the bar by hand.
 */
private const val MORE_ROUTE = "more"
/**
 * The NavHost's start destination and the first tab of every staff login. Tab switches pop back to
 * it, so it stays at the bottom of the stack.
 */
private const val DASHBOARD_ROUTE = "dashboard"

/** The bar keeps this many tabs before the rest move behind "More". */
private const val COMPACT_TABS = 4

/**
 * The tabs a staff login sees, in bar order, each opened by the permission its area needs.
 * A parent login has no tabs here: it gets the parent shell.
 */
fun shellItems(role: AuthUser?): List<ShellItem> {
    // A null user or a parent login yields no tabs. MainScreen sends parent logins to ParentRoot
    // before it builds any shell.
    if (role == null || role.isParentLogin) return emptyList()
    // The build order is the bar order: Home first, then the areas as listed. This order decides
    // which tabs compactItems keeps on the bar and which move to the More page.
    return buildList {
        add(ShellItem(DASHBOARD_ROUTE, "Home", Icons.Outlined.Dashboard))
        if (role.can(Permissions.VIEW_STUDENTS)) add(ShellItem("students", "Students", Icons.Outlined.School))
        if (role.canAny(Permissions.COLLECT_PAYMENT, Permissions.VIEW_LEDGER, Permissions.CONFIGURE_FEES)) {
            add(ShellItem("fees", "Fees", Icons.Outlined.Payments))
        }
        if (role.canAny(Permissions.MARK_ATTENDANCE, Permissions.VIEW_ATTENDANCE)) {
            add(ShellItem("attendance", "Attendance", Icons.Outlined.EventAvailable))
        }
        if (role.canAny(Permissions.MANAGE_EXAMS, Permissions.ENTER_MARKS)) {
            add(ShellItem("exams", "Exams", Icons.Outlined.Grading))
        }
        if (role.canAny(Permissions.VIEW_TIMETABLE, Permissions.MANAGE_TIMETABLE)) {
            add(ShellItem("timetable", "Timetable", Icons.Outlined.CalendarMonth))
        }
        if (role.canAny(Permissions.ASSIGN_HOMEWORK, Permissions.MANAGE_HOMEWORK)) {
            add(ShellItem("homework", "Homework", Icons.Outlined.MenuBook))
        }
        if (role.canAny(Permissions.MESSAGE_PARENTS, Permissions.SEND_ANNOUNCEMENTS, Permissions.MANAGE_MESSAGING)) {
            add(ShellItem("messaging", "Messages", Icons.Outlined.Forum))
        }
        // Classes hangs on the same VIEW_STUDENTS check as Students, so a login always sees both
        // tabs or neither.
        if (role.can(Permissions.VIEW_STUDENTS)) add(ShellItem("classes", "Classes", Icons.Outlined.Class))
        if (role.can(Permissions.MANAGE_EMPLOYEES)) add(ShellItem("staff", "Staff", Icons.Outlined.Badge))
        if (role.canAny(Permissions.MANAGE_PAYROLL, Permissions.PAY_SALARIES)) {
            add(ShellItem("payroll", "Payroll", Icons.Outlined.AccountBalanceWallet))
        }
        if (role.canAny(Permissions.VIEW_TRANSPORT, Permissions.MANAGE_TRANSPORT)) {
            add(ShellItem("transport", "Transport", Icons.Outlined.DirectionsBus))
        }
        if (role.can(Permissions.MANAGE_LIBRARY)) add(ShellItem("library", "Library", Icons.Outlined.LocalLibrary))
        if (role.can(Permissions.MANAGE_STORE)) add(ShellItem("store", "Store", Icons.Outlined.Inventory2))
        if (role.canAny(Permissions.ISSUE_CERTIFICATES, Permissions.MANAGE_CERTIFICATES)) {
            add(ShellItem("certificates", "Certificates", Icons.Outlined.WorkspacePremium))
        }
    }
}

/**
 * The bottom bar's items: every tab when they fit, else the first [COMPACT_TABS] and a "More"
 * item that opens the rest.
 */
fun compactItems(role: AuthUser?): List<ShellItem> {
    val all = shellItems(role)
    // More replaces tabs only when it saves room. Five tabs all show, because a More item would
    // take the fifth place anyway; six tabs give the first four plus More, leaving tabs five and
    // six for the More page.
    return if (all.size <= COMPACT_TABS + 1) all
    else all.take(COMPACT_TABS) + ShellItem(MORE_ROUTE, "More", Icons.Outlined.MoreHoriz)
}

/**
 * Selected items use primary on a primary-container indicator, and unselected ones use
 * onSurfaceVariant. shellRailColors applies the same roles so the bar and the rail look alike.
 */
@Composable
fun shellNavBarColors(): NavigationBarItemColors = NavigationBarItemDefaults.colors(
    selectedIconColor = MaterialTheme.colorScheme.primary,
    selectedTextColor = MaterialTheme.colorScheme.primary,
    indicatorColor = MaterialTheme.colorScheme.primaryContainer,
    unselectedIconColor = MaterialTheme.colorScheme.onSurfaceVariant,
    unselectedTextColor = MaterialTheme.colorScheme.onSurfaceVariant,
)

/**
 * Same colour roles as shellNavBarColors, in the rail item's colour type.
 */
@Composable
fun shellRailColors(): NavigationRailItemColors = NavigationRailItemDefaults.colors(
    selectedIconColor = MaterialTheme.colorScheme.primary,
    selectedTextColor = MaterialTheme.colorScheme.primary,
    indicatorColor = MaterialTheme.colorScheme.primaryContainer,
    unselectedIconColor = MaterialTheme.colorScheme.onSurfaceVariant,
    unselectedTextColor = MaterialTheme.colorScheme.onSurfaceVariant,
)

/**
 * Fixed sample logins for a teacher, an accountant and a campus admin, all in organisation 1 and
 * campus 1.
 */
internal val previewTeacher = AuthUser(id = 1, email = "teacher@example.com", role = "TEACHER", organizationId = 1, campusId = 1)
internal val previewAccountant = AuthUser(id = 2, email = "accounts@example.com", role = "ACCOUNTANT", organizationId = 1, campusId = 1)
internal val previewUser = AuthUser(id = 3, email = "admin@example.com", role = "CAMPUS_ADMIN", organizationId = 1, campusId = 1)

/**
 * The signed-in home: a parent login gets the parent shell; staff get the shell whose style
 * follows the window (bottom bar, rail or sidebar) around the inner NavHost of their tabs.
 */
@Composable
fun MainScreen(
    onSwitchBranch: () -> Unit,
    onLogout: () -> Unit,
) {
    val auth: AuthRepository = koinInject()
    val campus: CampusRepository = koinInject()
    val organizations: OrganizationRepository = koinInject()
    // The user is read once and remembered, so a change to the current user is not seen until
    // MainScreen leaves and re-enters composition.
    val user = remember { auth.currentUser() }
    val tracker: SubscriptionTracker = koinInject()
    val sessionEvents: SessionEvents = koinInject()
    val scope = rememberCoroutineScope()
    // Signing out runs in a coroutine of the remembered scope, in sequence: the repository logout,
    // then clearing the subscription tracker, then the caller's onLogout.
    val logout: () -> Unit = { scope.launch { auth.logout(); tracker.clear(); onLogout() } }

    // Parent logins branch off before any staff state is created, so none of the subscription or
    // navigation state below exists for them. ParentRoot gets the caller's onLogout directly, not
    // the logout lambda above.
    if (user.isParentLogin) {
        ParentRoot(onSignedOut = onLogout)
        return
    }

    val subscription by tracker.state.collectAsState()
    var paused by remember { mutableStateOf(false) }
    // The tracker is refreshed once on entry. Its state flow then drives the ended screen, the
    // paused sheet, the strip and the dashboard notice.
    LaunchedEffect(Unit) { tracker.refresh() }
    // A save refused for an unpaid subscription (402) brings up the paused sheet.
    LaunchedEffect(Unit) {
        sessionEvents.subscriptionPaused.collect {
            tracker.refresh()
            paused = true
        }
    }
    var showBills by remember { mutableStateOf(false) }
    // Only a CANCELLED subscription blocks the shell. Every other status, and a null state before
    // the first load, goes on to the normal shell.
    val ended = subscription?.takeIf { it.status == SubscriptionStatus.CANCELLED }
    if (ended != null) {
        // The ended screen replaces the whole shell, so there is no NavHost here. showBills swaps
        // in the subscription screen directly, and its back only clears the flag.
        if (showBills) SubscriptionScreen(onBack = { showBills = false })
        else SubscriptionEndedScreen(ended, null, onOpenSubscription = { showBills = true }, onLogout = logout)
        return
    }

    val navController = rememberNavController()
    // active is the highlighted tab, kept across configuration changes. It is held apart from the
    // back stack because the screens inside a tab have routes that are not tabs.
    var active by rememberSaveable { mutableStateOf(DASHBOARD_ROUTE) }
    // Back to Home, More or a tab's start page moves the highlight there too.
    val current = navController.currentBackStackEntryAsState().value?.destination?.route
    LaunchedEffect(current) {
        // For example, going back from a student's detail to "students" highlights Students again,
        // while opening a detail route leaves the highlight where it was.
        if (current != null && (current == MORE_ROUTE || shellItems(user).any { it.route == current })) active = current
    }
    // Shared by the rail and sidebar shells and toggled by their menu buttons. It starts expanded.
    var expanded by rememberSaveable { mutableStateOf(true) }
    val dataChanges: DataChanges = koinInject()
    // The organisation starts as null, loads once, then reloads on every organizationChanged
    // signal. A failed reload keeps the last value instead of blanking the header.
    val organization by produceState<Organization?>(null) {
        value = (organizations.get() as? AppResult.Success)?.data
        // A saved name or logo shows in the header at once.
        dataChanges.organizationChanged.collect { value = (organizations.get() as? AppResult.Success)?.data ?: value }
    }
    // A missing organisation shows an empty name. A null logo makes ShellTitle fall back to its
    // mark.
    val orgName = organization?.name.orEmpty()
    val orgLogo = organization?.logoUrl
    val branchName = campus.activeCampusName().orEmpty()
    val open: (String) -> Unit = open@{ route ->
        // A tab whose area has not joined its screen to the NavHost yet stays unopened.
        if (navController.graph.findNode(route) == null) return@open
        // The tab already open goes back to its start page.
        if (route == active && navController.popBackStack(route, inclusive = false)) return@open
        // When popBackStack pops nothing, for example because the tab's start page is already on
        // top, control reaches here and navigates; launchSingleTop then keeps a second copy off
        // the stack. active is set before navigating so the highlight moves at once.
        active = route
        navController.navigate(route) {
            // Tabs replace one another above the dashboard, each opening at its start page, loaded afresh.
            popUpTo(navController.graph.findStartDestination().id)
            launchSingleTop = true
        }
    }

    // The subscription screen is a NavHost destination. launchSingleTop keeps it from being pushed
    // twice when the strip and the paused sheet both open it.
    val openBills = { navController.navigate(Destination.Subscription.route) { launchSingleTop = true } }
    if (paused) {
        // Pay closes the sheet and then opens the bills; dismissing only closes the sheet.
        SubscriptionPausedSheet(subscription, onPay = { paused = false; openBills() }, onDismiss = { paused = false })
    }

    BoxWithConstraints(Modifier.fillMaxSize()) {
        // wide comes from the box width alone and is handed to the screens. It is worked out
        // separately from the navigation style chosen below.
        val wide = isWideContent(maxWidth)
        // The same content goes into every shell, and each shell supplies its own modifier. The
        // subscription strip sits above the NavHost, which takes the remaining height.
        val content: @Composable (Modifier) -> Unit = { modifier ->
            Column(modifier) {
                SubscriptionStrip(subscription, onOpen = openBills)
                // Switch branch reaches MorePage only for super admins. For everyone else the
                // callback is null and the row is hidden.
                MainNavHost(
                    navController = navController,
                    user = user,
                    wide = wide,
                    onOpenTab = open,
                    onSwitchBranch = if (user?.isSuperAdmin == true) onSwitchBranch else null,
                    onLogout = logout,
                    modifier = Modifier.weight(1f),
                )
            }
        }
        // compactItems is computed for every style, but only the bottom bar uses it. The rail and
        // the sidebar list shellItems in full.
        val items = compactItems(user)
        when (navigationStyleFor(maxWidth, maxHeight)) {
            // moreOnly is true when compactItems added no More item because every tab fits. The
            // top bar then shows a button that opens More instead. Search and notifications open
            // the students and messaging tabs through open, so they follow the same route check
            // and highlighting as tab presses.
            NavigationStyle.BottomBar -> CompactShell(
                active = active,
                westernNumerals = true,
                role = user,
                items = items,
                moreOnly = items.none { it.route == MORE_ROUTE },
                orgName = orgName,
                orgLogo,
                branchName = branchName,
                classLabel = null,
                open,
                onNotifications = { open("messaging") },
                onSearch = { open("students") },
                onHelp = { open(MORE_ROUTE) },
                content = content,
            )
            // In the rail, Help and Settings both open the More page, which is where the account
            // actions live.
            NavigationStyle.Rail -> RailShell(
                active = active,
                westernNumerals = true,
                expanded = expanded,
                role = user,
                orgName = orgName,
                orgLogo,
                branchName = branchName,
                onMenu = { expanded = !expanded },
                onSearch = { open("students") },
                onNotifications = { open("messaging") },
                onHelp = { open(MORE_ROUTE) },
                onSettings = { open(MORE_ROUTE) },
                content = content,
                onOpen = open,
            )
            // When collapsed, the sidebar hands over to RailShell, so the expanded flag is what
            // turns this style into the rail.
            NavigationStyle.Sidebar -> SidebarShell(
                active = active,
                westernNumerals = true,
                expanded = expanded,
                role = user,
                orgName = orgName,
                orgLogo,
                branchName = branchName,
                onMenu = { expanded = !expanded },
                onSearch = { open("students") },
                onNotifications = { open("messaging") },
                onHelp = { open(MORE_ROUTE) },
                onSettings = { open(MORE_ROUTE) },
                content = content,
                onOpen = open,
            )
        }
    }
}

/**
 * The inner NavHost. Tab routes: dashboard, students, classes, fees, attendance, staff, payroll,
 * exams, timetable, homework, transport, library, store, messaging, certificates (see [shellItems]),
 * plus "more"; every other screen is a route of core/navigation/Destination. Each area adds its
 * `composable(...)` entries under its anchor; [onOpenTab] switches tabs, [navController] opens
 * destinations.
 */
@Composable
private fun MainNavHost(
    navController: NavHostController,
    user: AuthUser?,
    wide: Boolean,
    onOpenTab: (String) -> Unit,
    onSwitchBranch: (() -> Unit)?,
    onLogout: () -> Unit,
    modifier: Modifier,
) {
    // Dashboard is the start destination. open relies on this: its popUpTo(findStartDestination)
    // keeps the dashboard under every tab.
    NavHost(navController = navController, startDestination = DASHBOARD_ROUTE, modifier = modifier) {
        // area: dashboard
        composable(DASHBOARD_ROUTE) {
            val tracker: SubscriptionTracker = koinInject()
            val subscription by tracker.state.collectAsState()
            // Saved in this back stack entry's state. Tab switches pop back to the dashboard
            // without removing it, so dismissing the renewal notice lasts until that entry is
            // gone.
            var renewalDismissed by rememberSaveable { mutableStateOf(false) }
            // Unlike the plain go defined further down, this one checks the graph first, so a
            // first-run action whose destination is not registered does nothing.
            val go: (String) -> Unit = { route -> if (navController.graph.findNode(route) != null) navController.navigate(route) }
            FirstRunGate(
                wide = wide,
                actions = FirstRunActions(
                    onAddTeacher = { go(Destination.AddStaff.route) },
                    onUploadStaff = { go(Destination.BulkUploadTeachers.route) },
                    onAddClass = { go(Destination.AddClass.route) },
                    onAddStudent = { go(Destination.AddStudent.routeFor()) },
                    onUploadStudents = { go(Destination.BulkUploadStudents.route) },
                    onMessaging = { onOpenTab("messaging") },
                    onExams = { onOpenTab("exams") },
                    onSchoolProfile = { go(Destination.OrganizationProfile.route) },
                ),
                dashboard = {
                DashboardScreen(
                    wide = wide,
                    onArrangeCover = { go(Destination.Cover.routeFor(it)) },
                    notice = {
                        SubscriptionDashboardNotice(
                            subscription, renewalDismissed,
                            onOpen = { go(Destination.Subscription.route) },
                            onLater = { renewalDismissed = true },
                        )
                        if (user?.canAny(Permissions.ASSIGN_HOMEWORK, Permissions.MANAGE_HOMEWORK) == true) {
                            // The card uses the same homework permissions as the Homework tab in
                            // shellItems, so its link always leads to a tab the login has.
                            HomeworkTodayCard(onOpen = { onOpenTab("homework") })
                        }
                    },
                )
                },
            )
        }
        // The subscription route that the strip, the paused sheet, the notice and the More page
        // all open.
        composable(Destination.Subscription.route) {
            SubscriptionScreen(onBack = { navController.popBackStack() })
        }

        // area: students-classes
        val back: () -> Unit = { navController.popBackStack() }
        // Shared by the routes below. This go does not check the graph, and Navigation's navigate
        // fails on a route the graph lacks, so every target used with it must be registered.
        val go: (String) -> Unit = { navController.navigate(it) }
        // canManage follows CREATE_EDIT_STUDENTS, so a login with VIEW_STUDENTS alone sees the
        // list with canManage false.
        composable("students") {
            StudentListScreen(
                wide = wide,
                canManage = user?.can(Permissions.CREATE_EDIT_STUDENTS) == true,
                onAddStudent = { go(Destination.AddStudent.routeFor()) },
                onStudentClick = { go(Destination.StudentDetail.routeFor(it)) },
                onBulkUpload = { go(Destination.BulkUploadStudents.route) },
                onPromote = { go(Destination.Promotion.route) },
                onDuplicates = { go(Destination.DuplicateGuardians.route) },
            )
        }
        // The class argument is an optional string that defaults to null, and only a positive
        // value from longArg is used as the preselected class. After creation, popUpTo with
        // inclusive removes the form, so back from the new student's detail skips the form.
        composable(
            Destination.AddStudent.route,
            listOf(navArgument(Destination.AddStudent.ARG_CLASS_ID) { type = NavType.StringType; nullable = true; defaultValue = null }),
        ) { entry ->
            AddStudentScreen(
                onCreated = { id ->
                    navController.navigate(Destination.StudentDetail.routeFor(id)) { popUpTo(Destination.AddStudent.route) { inclusive = true } }
                },
                onBack = back,
                preselectedClassId = entry.longArg(Destination.AddStudent.ARG_CLASS_ID).takeIf { it > 0 },
            )
        }
        // Editing reuses AddStudentScreen with editStudentId set. Finishing the edit just pops
        // back.
        composable(Destination.EditStudent.route) { entry ->
            AddStudentScreen(onCreated = { back() }, onBack = back, editStudentId = entry.longArg(Destination.EditStudent.ARG_ID))
        }
        // studentId falls back to -1 when the argument is missing, per longPathValue, and that
        // value is passed on unchanged to the screen and to every route built from it.
        composable(Destination.StudentDetail.route, longPathArg(Destination.StudentDetail.ARG_ID)) { entry ->
            val studentId = entry.longPathValue(Destination.StudentDetail.ARG_ID)
            StudentDetailScreen(
                studentId = studentId,
                onBack = back,
                onEdit = { go(Destination.EditStudent.routeFor(studentId)) },
                onReportCard = { go(Destination.ReportCard.routeFor(it)) },
                onIssueCertificate = { go(Destination.IssueCertificate.routeFor(studentId = studentId)) },
                onMessageParents = { go(Destination.MessageThread.routeFor(studentId)) },
            )
        }
        // One upload screen serves both students and teachers; the ImportType decides which.
        composable(Destination.BulkUploadStudents.route) { BulkUploadScreen(onBack = back, type = ImportType.STUDENT) }
        composable(Destination.BulkUploadTeachers.route) { BulkUploadScreen(onBack = back, type = ImportType.TEACHER) }
        composable(Destination.Promotion.route) { PromotionScreen(onBack = back) }
        composable(Destination.DuplicateGuardians.route) { DuplicateGuardiansScreen(onBack = back) }
        // Leavers with dues reuse the student list with managing off, a no-op add action and a
        // start intent that switches it to that list. Back is given so the list can return.
        composable(Destination.LeaversWithDues.route) {
            StudentListScreen(
                wide = wide,
                canManage = false,
                onAddStudent = {},
                onStudentClick = { go(Destination.StudentDetail.routeFor(it)) },
                startIntent = StudentListIntent.ShowLeaversWithDues,
                onBack = back,
            )
        }
        composable("classes") {
            ClassListScreen(
                canManage = user?.can(Permissions.CREATE_EDIT_STUDENTS) == true,
                onClassClick = { go(Destination.ClassDetail.routeFor(it)) },
                onAddClass = { go(Destination.AddClass.route) },
            )
        }
        composable(Destination.AddClass.route) { AddClassScreen(onCreated = back, onBack = back) }
        // Editing and assigning follow CREATE_EDIT_STUDENTS, and money figures are gated
        // separately by VIEW_CLASS_DUES.
        composable(Destination.ClassDetail.route, longPathArg(Destination.ClassDetail.ARG_ID)) { entry ->
            val classId = entry.longPathValue(Destination.ClassDetail.ARG_ID)
            ClassDetailScreen(
                classId = classId,
                canManage = user?.can(Permissions.CREATE_EDIT_STUDENTS) == true,
                canViewMoney = user?.can(Permissions.VIEW_CLASS_DUES) == true,
                onEdit = { go(Destination.EditClass.routeFor(classId)) },
                onStudentClick = { go(Destination.StudentDetail.routeFor(it)) },
                onAddStudent = { go(Destination.AddStudent.routeFor(classId)) },
                onAssignStudent = { go(Destination.AssignStudents.routeFor(classId)) },
                onBack = back,
                onTimetable = { go(Destination.ClassTimetable.routeFor(classId)) },
                onHomework = { go(Destination.HomeworkForClass.routeFor(classId)) },
            )
        }
        composable(Destination.AssignStudents.route) { entry ->
            AssignStudentScreen(entry.longArg(Destination.AssignStudents.ARG_ID), onBack = back)
        }
        composable(Destination.EditClass.route) { entry ->
            EditClassScreen(entry.longArg(Destination.EditClass.ARG_ID), onSaved = back, onBack = back)
        }

        // area: staff-attendance-payroll
        staffAttendancePayrollRoutes(navController, user, wide)

        // area: exams
        composable("exams") {
            // Exam managers get the hub. Anyone else on this tab, which shellItems also lists for
            // ENTER_MARKS, gets the teacher screen that leads to marks entry.
            if (user?.can(Permissions.MANAGE_EXAMS) == true) {
                ExamsHubScreen(
                    onExamClick = { navController.navigate(Destination.ExamDetail.routeFor(it)) },
                    onNewExam = { navController.navigate(Destination.NewExam.route) },
                    onFinalResult = { navController.navigate(Destination.FinalResult.route) },
                    onPassRule = { navController.navigate(Destination.PassRule.route) },
                    onGradeScales = { navController.navigate(Destination.GradeScale.route) },
                    onSubjects = { navController.navigate(Destination.Subjects.route) },
                )
            } else {
                TeacherExamsScreen(onEnterMarks = { examId, classId, paperId ->
                    navController.navigate(Destination.MarksEntry.routeFor(examId, classId, paperId))
                })
            }
        }
        // The form is popped before the new exam opens, so back from the exam returns to the hub,
        // not to the form.
        composable(Destination.NewExam.route) {
            NewExamScreen(
                onBack = { navController.popBackStack() },
                onCreated = { navController.popBackStack(); navController.navigate(Destination.ExamDetail.routeFor(it)) },
            )
        }
        // Adding classes reuses CreateExamScreen with the exam id. On success it only pops back to
        // the exam.
        composable(Destination.AddExamClasses.route) { entry ->
            CreateExamScreen(
                onBack = { navController.popBackStack() },
                onCreated = { navController.popBackStack() },
                onGradeScales = { navController.navigate(Destination.GradeScale.route) },
                addToExamId = entry.longArg(Destination.AddExamClasses.ARG_EXAM_ID),
            )
        }
        // examId is captured once, so the marks, papers, classes and candidates routes opened from
        // here all carry the same exam.
        composable(Destination.ExamDetail.route, longPathArg(Destination.ExamDetail.ARG_EXAM_ID)) { entry ->
            val examId = entry.longPathValue(Destination.ExamDetail.ARG_EXAM_ID)
            ExamReviewScreen(
                examId = examId,
                onBack = { navController.popBackStack() },
                onMarks = { classId, paperId -> navController.navigate(Destination.MarksEntry.routeFor(examId, classId, paperId)) },
                onPapers = { classId -> navController.navigate(Destination.ExamPapers.routeFor(examId, classId)) },
                onAddClasses = { navController.navigate(Destination.AddExamClasses.routeFor(examId)) },
                onCandidates = { navController.navigate(Destination.ExamCandidates.routeFor(examId)) },
            )
        }
        composable(Destination.ExamPapers.route) { entry ->
            ExamPapersScreen(
                examId = entry.longArg(Destination.ExamPapers.ARG_EXAM_ID),
                classId = entry.longArg(Destination.ExamPapers.ARG_CLASS_ID),
                onBack = { navController.popBackStack() },
            )
        }
        composable(Destination.MarksEntry.route) { entry ->
            MarksEntryScreen(
                examId = entry.longArg(Destination.MarksEntry.ARG_EXAM_ID),
                classId = entry.longArg(Destination.MarksEntry.ARG_CLASS_ID),
                paperId = entry.longArg(Destination.MarksEntry.ARG_PAPER_ID),
                onBack = { navController.popBackStack() },
            )
        }
        composable(Destination.ReportCard.route) { entry ->
            ReportCardScreen(studentId = entry.longArg(Destination.ReportCard.ARG_STUDENT_ID), onBack = { navController.popBackStack() })
        }
        composable(Destination.FinalResult.route) {
            FinalResultScreen(
                onBack = { navController.popBackStack() },
                onGradeScales = { navController.navigate(Destination.GradeScale.route) },
                onPassRule = { navController.navigate(Destination.PassRule.route) },
                onResultRuns = { navController.navigate(Destination.ResultRuns.route) },
            )
        }
        composable(Destination.PassRule.route) { PassRuleScreen(onBack = { navController.popBackStack() }) }
        composable(Destination.ResultRuns.route) { ResultRunsScreen(onBack = { navController.popBackStack() }) }
        composable(Destination.GradeScale.route) { GradeScaleScreen(onBack = { navController.popBackStack() }) }
        composable(Destination.BoardSetup.route) { BoardSetupScreen(onBack = { navController.popBackStack() }) }
        composable(Destination.Subjects.route) {
            SubjectsScreen(
                onBack = { navController.popBackStack() },
                onOpenSubject = { navController.navigate(Destination.SubjectEdit.routeFor(it)) },
                onSubjectsByClass = { navController.navigate(Destination.SubjectsByClass.route) },
                onStudentSubjects = { navController.navigate(Destination.StudentSubjects.route) },
                onSchemes = { navController.navigate(Destination.Schemes.route) },
                onBoard = { navController.navigate(Destination.BoardSetup.route) },
            )
        }
        composable(Destination.SubjectEdit.route) { entry ->
            SubjectEditScreen(subjectId = entry.longArg(Destination.SubjectEdit.ARG_SUBJECT_ID), onBack = { navController.popBackStack() })
        }
        composable(Destination.SubjectsByClass.route) { SubjectsByClassScreen(onBack = { navController.popBackStack() }) }
        composable(Destination.StudentSubjects.route) { StudentSubjectsScreen(onBack = { navController.popBackStack() }) }
        composable(Destination.Schemes.route) {
            SchemesScreen(
                onBack = { navController.popBackStack() },
                onOpen = { navController.navigate(Destination.SchemeEditor.routeFor(it)) },
            )
        }
        composable(Destination.SchemeEditor.route) { entry ->
            SchemeEditorScreen(schemeId = entry.longArg(Destination.SchemeEditor.ARG_SCHEME_ID), onBack = { navController.popBackStack() })
        }
        composable(Destination.ExamCandidates.route) { entry ->
            CandidatesScreen(examId = entry.longArg(Destination.ExamCandidates.ARG_EXAM_ID), onBack = { navController.popBackStack() })
        }

        // area: fees-organization
        feesOrganizationRoutes(navController, user, wide)

        // area: timetable-calendar-homework
        val openClass: (Long) -> Unit = { navController.navigate(Destination.ClassTimetable.routeFor(it)) }
        // These helpers are shared by the timetable tab and the week screens below, so every entry
        // point opens the same destinations.
        val freeTeachers = { navController.navigate(Destination.FreeTeachers.route) }
        val calendar = { navController.navigate(Destination.SchoolCalendar.route) }
        composable("timetable") {
            // Timetable managers get the timetable home. Others, who reach the tab through
            // VIEW_TIMETABLE, get their own week screen.
            if (user?.can(Permissions.MANAGE_TIMETABLE) == true) {
                TimetableHomeScreen(
                    onOpenClass = openClass,
                    onSchoolDay = { navController.navigate(Destination.SchoolDay.route) },
                    onCalendar = calendar,
                    onFreeTeachers = freeTeachers,
                    onArrangeCover = { navController.navigate(Destination.Cover.routeFor(it)) },
                )
            } else {
                MyWeekScreen(onFreeTeachers = freeTeachers, onCalendar = calendar, onOpenClass = openClass)
            }
        }
        // The Homework tab opens HomeworkScreen with no class, while HomeworkForClass below passes
        // the class id from the route.
        composable("homework") { _: NavBackStackEntry -> HomeworkScreen() }
        composable(Destination.ClassTimetable.route) { ClassTimetableScreen(it.longArg(Destination.ClassTimetable.ARG_CLASS_ID), back) }
        composable(Destination.SchoolDay.route) { SchoolDayScreen(back) }
        composable(Destination.SchoolCalendar.route) { SchoolCalendarScreen(back) }
        // MyWeek passes null for the teacher, while TeacherWeek passes the id from its route and
        // leaves out the free-teachers and calendar links.
        composable(Destination.MyWeek.route) { MyWeekScreen(null, back, freeTeachers, calendar, openClass) }
        composable(Destination.TeacherWeek.route) { MyWeekScreen(it.longArg(Destination.TeacherWeek.ARG_TEACHER_ID), back, onOpenClass = openClass) }
        composable(Destination.Cover.route) { CoverScreen(it.longArg(Destination.Cover.ARG_TEACHER_ID), back) }
        composable(Destination.FreeTeachers.route) { FreeTeachersScreen(back) }
        composable(Destination.HomeworkForClass.route) { HomeworkScreen(it.longArg(Destination.HomeworkForClass.ARG_CLASS_ID)) }

        // area: library-store-transport
        libraryStoreTransportRoutes(navController)

        // area: messaging-parent-certificates
        messagingParentCertificatesRoutes(navController)

        // When wide is true, the page lists no tabs. Otherwise it lists exactly the tabs
        // compactItems left off the bar; for example, six tabs leave tabs five and six here, and
        // five or fewer leave none. The subscription row needs both the platform flag and
        // MANAGE_SUBSCRIPTION.
        composable(MORE_ROUTE) {
            MorePage(
                items = if (wide) emptyList() else shellItems(user) - compactItems(user).toSet(),
                onOpenTab = onOpenTab,
                onSubscription = if (listsSubscriptionInMenu && user?.can(Permissions.MANAGE_SUBSCRIPTION) == true) {
                    { navController.navigate(Destination.Subscription.route) }
                } else null,
                onSwitchBranch = onSwitchBranch,
                onLogout = onLogout,
                user = user,
                onOpenRoute = { navController.navigate(it) },
            )
        }
        // A password change that logs the user out calls onLogout directly, the same sign-out the
        // More page uses.
        composable(Destination.ChangePassword.route) { ChangePasswordScreen(onDone = back, onLoggedOut = onLogout, onBack = back) }
    }
}

/** The "More" page: the tabs the bar has no room for, then the account actions. */
@Composable
private fun MorePage(
    items: List<ShellItem>,
    onOpenTab: (String) -> Unit,
    onSubscription: (() -> Unit)?,
    onSwitchBranch: (() -> Unit)?,
    onLogout: () -> Unit,
    user: AuthUser?,
    onOpenRoute: (String) -> Unit,
) {
    // The page scrolls, so a long list of leftover tabs plus the account rows still fits on short
    // screens.
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(vertical = 8.dp)) {
        items.forEach { item ->
            MoreRow(item.icon, item.label) { onOpenTab(item.route) }
        }
        // The divider appears only when there are tabs above it to separate from the account rows.
        if (items.isNotEmpty()) HorizontalDivider(Modifier.padding(vertical = 8.dp))
        // My profile and payslips are for staff logins, and school profile and users need their
        // own permissions. Change password, My books and Sign out show for every login.
        if (user.isStaffLogin) {
            MoreRow(Icons.Outlined.Person, "My profile") { onOpenRoute(MY_PROFILE_ROUTE) }
            MoreRow(Icons.Outlined.ReceiptLong, "My payslips") { onOpenRoute(Destination.MyPayslips.route) }
        }
        if (user?.can(Permissions.MANAGE_ORGANIZATION) == true) MoreRow(Icons.Outlined.Business, "School profile") { onOpenRoute(Destination.OrganizationProfile.route) }
        if (user?.can(Permissions.MANAGE_USERS) == true) MoreRow(Icons.Outlined.ManageAccounts, "Users and logins") { onOpenRoute(Destination.Users.route) }
        MoreRow(Icons.Outlined.Password, "Change password") { onOpenRoute(Destination.ChangePassword.route) }
        // Subscription and Switch branch appear only when their callbacks are non-null, which
        // MainNavHost and MainScreen decide.
        onSubscription?.let { MoreRow(Icons.Outlined.WorkspacePremium, "Subscription", it) }
        MoreRow(Icons.Outlined.LocalLibrary, "My books") { onOpenRoute(Destination.MyBooks.route) }
        onSwitchBranch?.let { MoreRow(Icons.Outlined.SwapHoriz, "Switch branch", it) }
        MoreRow(Icons.AutoMirrored.Filled.Logout, "Sign out", onLogout)
    }
}

@Composable
private fun MoreRow(icon: ImageVector, label: String, onClick: () -> Unit) {
    // The icon has no content description because the headline beside it already names the row.
    ListItem(
        headlineContent = { Text(label) },
        leadingContent = { Icon(icon, contentDescription = null) },
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick),
    )
}

/** Org logo (or the app mark) and name over the branch name. */
@Composable
private fun ShellTitle(
    orgName: String,
    orgLogo: String?,
    branchName: String,
    modifier: Modifier = Modifier,
    mark: @Composable () -> Unit = ComposableSingletonsMainScreenKt.defaultShellMark,
) {
    // weight with fill = false lets the text column shrink and ellipsize next to the logo without
    // stretching to fill the row.
    Row(modifier, horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
        if (orgLogo != null) {
            // A logo URL is loaded asynchronously into a 32dp rounded square. Without one, the
            // mark slot is drawn instead.
            AsyncImage(orgLogo, contentDescription = null, modifier = Modifier.size(32.dp).clip(RoundedCornerShape(8.dp)))
        } else {
            mark()
        }
        Column(Modifier.weight(1f, fill = false)) {
            Text(
                orgName, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold,
                maxLines = 1, overflow = TextOverflow.Ellipsis,
            )
            // The second line is skipped when the branch name is empty, so an unnamed campus
            // leaves just the organisation name.
            if (branchName.isNotEmpty()) {
                Text(
                    branchName, style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant, maxLines = 1, overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}

/** The phone-width shell: a top bar, the content, and a bottom bar of [items]. */
@Composable
fun CompactShell(
    active: String,
    westernNumerals: Boolean,
    role: AuthUser?,
    items: List<ShellItem>,
    moreOnly: Boolean,
    orgName: String,
    orgLogo: String?,
    branchName: String,
    classLabel: String?,
    onOpen: ((String) -> Unit)?,
    onNotifications: () -> Unit,
    onSearch: () -> Unit,
    onHelp: () -> Unit,
    content: @Composable (Modifier) -> Unit,
) {
    // When labels do not fit, the bar shows icons alone, with each item's label kept as its
    // content description.
    val showLabels = navigationLabelsFit()
    // The scaffold's inner padding is applied to the content so it stays clear of the top and
    // bottom bars.
    Scaffold(
        topBar = {
            Row(
                Modifier.fillMaxWidth().heightIn(min = ShellHeaderHeight)
                    .background(MaterialTheme.colorScheme.background).padding(horizontal = 16.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // A non-null classLabel replaces the branch name under the organisation name;
                // MainScreen passes null.
                ShellTitle(orgName, orgLogo, classLabel ?: branchName, Modifier.weight(1f))
                IconButton(onClick = onSearch) { Icon(Icons.Outlined.Search, "Search") }
                IconButton(onClick = onNotifications) { Icon(Icons.Outlined.Notifications, "Messages") }
                // With every tab in the bar there is no "More" item, so the account page opens here.
                if (moreOnly) IconButton(onClick = onHelp, content = ComposableSingletonsMainScreenKt.moreIcon)
            }
        },
        bottomBar = {
            Column {
                HorizontalDivider(color = MaterialTheme.colorScheme.surfaceVariant)
                NavigationBar(containerColor = MaterialTheme.colorScheme.surface, tonalElevation = 0.dp) {
                    // onOpen is nullable, and a null onOpen leaves every bar item inert. An item
                    // is selected when its route equals active, including the More item.
                    items.forEach { item ->
                        NavigationBarItem(
                            selected = active == item.route,
                            onClick = { onOpen?.invoke(item.route) },
                            icon = { Icon(item.icon, contentDescription = item.label) },
                            label = if (showLabels) { { Text(item.label, maxLines = 1) } } else null,
                            colors = shellNavBarColors(),
                        )
                    }
                }
            }
        },
        containerColor = MaterialTheme.colorScheme.background,
    ) { padding -> content(Modifier.fillMaxSize().padding(padding)) }
}

/** The medium-width shell: a navigation rail of every tab beside the content. */
@Composable
fun RailShell(
    active: String,
    westernNumerals: Boolean,
    expanded: Boolean,
    role: AuthUser?,
    orgName: String,
    orgLogo: String?,
    branchName: String,
    onMenu: () -> Unit,
    onSearch: () -> Unit,
    onNotifications: () -> Unit,
    onHelp: () -> Unit,
    onSettings: () -> Unit,
    content: @Composable (Modifier) -> Unit,
    onOpen: (String) -> Unit = {},
) {
    // A collapsed rail shows icons only; labels also drop when they no longer fit the font scale.
    val showLabels = expanded && navigationLabelsFit()
    Row(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        NavigationRail(
            containerColor = MaterialTheme.colorScheme.surface,
            header = {
                IconButton(onClick = onMenu) { Icon(Icons.Outlined.Menu, "Menu") }
                ComposableSingletonsMainScreenKt.railHeaderLogo(this)
            },
        ) {
            // The tab list scrolls in its own weighted column, so the four action buttons below
            // stay at the rail's bottom however many tabs there are.
            Column(Modifier.weight(1f).verticalScroll(rememberScrollState())) {
                // The rail lists all of shellItems, so no More item appears here; the More page is
                // reached through the Help and Settings buttons.
                shellItems(role).forEach { item ->
                    NavigationRailItem(
                        selected = active == item.route,
                        onClick = { onOpen(item.route) },
                        icon = { Icon(item.icon, contentDescription = item.label) },
                        label = if (showLabels) { { Text(item.label, maxLines = 1) } } else null,
                        colors = shellRailColors(),
                    )
                }
            }
            IconButton(onClick = onSearch) { Icon(Icons.Outlined.Search, "Search") }
            IconButton(onClick = onNotifications) { Icon(Icons.Outlined.Notifications, "Messages") }
            IconButton(onClick = onHelp) { Icon(Icons.Outlined.HelpOutline, "Help") }
            IconButton(onClick = onSettings) { Icon(Icons.Outlined.Settings, "Settings") }
        }
        VerticalDivider(color = MaterialTheme.colorScheme.surfaceVariant)
        // The header row uses ShellHeaderHeight, so the title lines up with the rail's header. The
        // content fills the rest of the column.
        Column(Modifier.weight(1f)) {
            Row(
                Modifier.fillMaxWidth().heightIn(min = ShellHeaderHeight).padding(horizontal = 16.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                ShellTitle(orgName, orgLogo, branchName, Modifier.weight(1f))
            }
            content(Modifier.fillMaxSize())
        }
    }
}

/** The wide shell: a labelled sidebar of every tab (a rail when collapsed) beside the content. */
@Composable
fun SidebarShell(
    active: String,
    westernNumerals: Boolean,
    expanded: Boolean,
    role: AuthUser?,
    orgName: String,
    orgLogo: String?,
    branchName: String,
    onMenu: () -> Unit,
    onSearch: () -> Unit,
    onNotifications: () -> Unit,
    onHelp: () -> Unit,
    onSettings: () -> Unit,
    content: @Composable (Modifier) -> Unit,
    onOpen: (String) -> Unit = {},
) {
    // When collapsed, the sidebar becomes the same rail as the medium shell, with every argument
    // passed through in order.
    if (!expanded) {
        RailShell(
            active, westernNumerals, expanded = false, role, orgName, orgLogo, branchName,
            onMenu, onSearch, onNotifications, onHelp, onSettings, content, onOpen,
        )
        return
    }
    Row(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        // The sidebar has a fixed 248dp width on the surface colour. The content takes whatever
        // width is left.
        Column(
            Modifier.width(248.dp).fillMaxHeight().background(MaterialTheme.colorScheme.surface)
                .padding(horizontal = 12.dp),
        ) {
            Row(
                Modifier.fillMaxWidth().heightIn(min = ShellHeaderHeight),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                IconButton(onClick = onMenu) { Icon(Icons.Outlined.Menu, "Menu") }
                ShellTitle(orgName, orgLogo, branchName, Modifier.weight(1f), ComposableSingletonsMainScreenKt.sidebarLogo)
            }
            // Only the tab list scrolls, so the header and the action row stay in place.
            Column(Modifier.weight(1f).verticalScroll(rememberScrollState())) {
                shellItems(role).forEach { item ->
                    NavigationDrawerItem(
                        selected = active == item.route,
                        onClick = { onOpen(item.route) },
                        icon = { Icon(item.icon, contentDescription = null) },
                        label = { Text(item.label, maxLines = 1) },
                    )
                }
            }
            Row(Modifier.fillMaxWidth().padding(vertical = 8.dp)) {
                IconButton(onClick = onSearch) { Icon(Icons.Outlined.Search, "Search") }
                IconButton(onClick = onNotifications) { Icon(Icons.Outlined.Notifications, "Messages") }
                IconButton(onClick = onHelp) { Icon(Icons.Outlined.HelpOutline, "Help") }
                // The spacer pushes Settings to the far end of the action row, apart from the
                // other three buttons.
                Spacer(Modifier.weight(1f))
                IconButton(onClick = onSettings) { Icon(Icons.Outlined.Settings, "Settings") }
            }
        }
        VerticalDivider(color = MaterialTheme.colorScheme.surfaceVariant)
        // The content takes the remaining width and full height; unlike the rail shell, there is
        // no separate title row above it.
        content(Modifier.weight(1f).fillMaxHeight())
    }
}

@Preview
@Composable
private fun CompactShellTeacherPreview() = AppTheme { ComposableSingletonsMainScreenKt.compactShellTeacherPreview() }

@Preview
@Composable
private fun CompactShellAccountantPreview() = AppTheme { ComposableSingletonsMainScreenKt.compactShellAccountantPreview() }

@Preview
@Composable
private fun CompactShellClassPreview() = AppTheme { ComposableSingletonsMainScreenKt.compactShellClassPreview() }

@Preview(widthDp = 800, heightDp = 640)
@Composable
private fun RailShellPreview() = AppTheme { ComposableSingletonsMainScreenKt.railShellPreview() }

@Preview(widthDp = 1200, heightDp = 800)
@Composable
private fun SidebarShellPreview() = AppTheme { ComposableSingletonsMainScreenKt.sidebarShellPreview() }
/** A Long path argument, so that a literal route such as "classes/add" is not read as "classes/{id}". */
internal fun longPathArg(name: String) = listOf(navArgument(name) { type = NavType.LongType })

/** The value of a [longPathArg] argument, or -1 when it is missing. */
internal fun NavBackStackEntry.longPathValue(name: String): Long = arguments?.read { getLong(name) } ?: -1L
