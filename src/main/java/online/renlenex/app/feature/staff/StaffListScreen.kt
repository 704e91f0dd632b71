/*
 * Builds the Staff directory screen from a StaffListState held by a Koin-supplied view model.
 * State flows down into either a wide, scrolling page with a weighted table or a compact lazy
 * list, and every user action flows back up as a StaffListIntent through onIntent. Both layouts
 * share the four attendance stat tiles, the status filter chips and the StaffTag rules, and the
 * tiles fall back to list totals until the day's DashboardSummary is present. The wide table draws
 * a header row, then eight shimmer rows while loading, or else the loaded rows followed by a pager
 * footer. The compact list is assembled from per-item builders, one of which asks for the next
 * page each time it is composed with a new list size, and an absent-staff sheet is layered over
 * either layout whenever the state carries one.
 */
package online.renlenex.app.feature.staff

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.Badge
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material.icons.outlined.EventBusy
import androidx.compose.material.icons.outlined.Groups
import androidx.compose.material.icons.outlined.HowToReg
import androidx.compose.material.icons.outlined.PersonOff
import androidx.compose.material.icons.outlined.UploadFile
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import online.renlenex.app.core.platform.supportsBulkPrint
import online.renlenex.app.core.platform.supportsBulkUpload
import online.renlenex.app.core.session.RefreshOnRequest
import online.renlenex.app.core.util.formatCount
import online.renlenex.app.domain.model.DashboardSummary
import online.renlenex.app.domain.model.EmployeeSummary
import online.renlenex.app.feature.dashboard.AbsentStaffSheetHost
import online.renlenex.app.theme.extendedColors
import online.renlenex.app.theme.rowChipFitsInline
import online.renlenex.app.ui.component.AddFab
import online.renlenex.app.ui.component.AppBanner
import online.renlenex.app.ui.component.AppBannerType
import online.renlenex.app.ui.component.AppButton
import online.renlenex.app.ui.component.AppButtonVariant
import online.renlenex.app.ui.component.AppCompactPageHeader
import online.renlenex.app.ui.component.AppCountChip
import online.renlenex.app.ui.component.AppFlatCard
import online.renlenex.app.ui.component.AppGreyTag
import online.renlenex.app.ui.component.AppPageAction
import online.renlenex.app.ui.component.AppPagerFooter
import online.renlenex.app.ui.component.AppSearchField
import online.renlenex.app.ui.component.AppShimmerBlock
import online.renlenex.app.ui.component.AppShimmerCircle
import online.renlenex.app.ui.component.AppShimmerHost
import online.renlenex.app.ui.component.AppShimmerText
import online.renlenex.app.ui.component.AppStableSlot
import online.renlenex.app.ui.component.AppStatTile
import online.renlenex.app.ui.component.AppTag
import online.renlenex.app.ui.component.AppToggleChipRow
import online.renlenex.app.ui.component.AppWidePageHeader
import online.renlenex.app.ui.component.PersonAvatar
import org.koin.compose.viewmodel.koinViewModel

/**
 * Screen entry point that owns the view model: it collects its state, wires refresh requests to a
 * Retry intent and hands everything else to StaffListContent, so the layouts themselves stay free
 * of view-model references.
 */
@Composable
fun StaffListScreen(
    wide: Boolean,
    onAdd: () -> Unit,
    onStaffClick: (Long) -> Unit,
    onBulkUpload: (() -> Unit)? = null,
    onIdCards: (() -> Unit)? = null,
    pageTitle: Boolean = false,
    onArrangeCover: ((Long) -> Unit)? = remember { { _: Long -> } },
    viewModel: StaffListViewModel = koinViewModel(),
) {
    // Collecting through a delegate recomposes this screen on every new state the view model
    // emits.
    val state by viewModel.state.collectAsState()
    // The lambda is remembered per view model so RefreshOnRequest receives the same instance
    // across recompositions rather than a fresh one each time.
    RefreshOnRequest(remember(viewModel) { { viewModel.onIntent(StaffListIntent.Retry) } })
    // onArrangeCover is not passed here; it is only needed by the absent-staff sheet below.
    StaffListContent(
        state = state, wide = wide,
        onIntent = viewModel::onIntent, onAdd = onAdd, onStaffClick = onStaffClick,
        onBulkUpload = onBulkUpload,
        onIdCards = onIdCards,
        pageTitle = pageTitle,
    )
    // Absent-staff sheet, shown while the state holds one.
    val absentStaff = state.absentStaff
    // The sheet is composed after the content, so it sits on top of whichever layout was drawn;
    // dismissing it sends AbsentStaffDismissed, and the sheet goes away once the state no longer
    // holds absent staff.
    if (absentStaff != null) {
        // A null onArrangeCover is replaced by a lambda that ignores the id, so the sheet always
        // receives a callback.
        AbsentStaffSheetHost(
            absentStaff,
            remember(viewModel) { { viewModel.onIntent(StaffListIntent.AbsentStaffDismissed) } },
            onArrangeCover ?: {},
        )
    }
}

/**
 * The Staff directory for a pre-built [state]: the wide table or the compact list.
 */
@Composable
fun StaffListContent(
    state: StaffListState,
    wide: Boolean,
    onIntent: (StaffListIntent) -> Unit,
    onAdd: () -> Unit,
    onStaffClick: (Long) -> Unit,
    onBulkUpload: (() -> Unit)? = null,
    onIdCards: (() -> Unit)? = null,
    pageTitle: Boolean = false,
) {
    // The caller decides the layout; the bulk-upload and ID-card callbacks only reach the wide
    // layout, which is the only one that shows those actions.
    if (wide) WideStaffList(state, onIntent, onAdd, onStaffClick, onBulkUpload, onIdCards, pageTitle)
    else CompactStaffList(state, onIntent, onAdd, onStaffClick, pageTitle)
}

private const val SEARCH_HINT = "Name, employee no. or phone"

// Column weights of the wide directory table.
private const val COL_STAFF = 2.2f
/**
 * These weights add up to 6.6, so the staff column takes a third of the row; the header cells,
 * StaffTableRow and ShimmerTableRow all write the same numbers as literals, so a change must be
 * made in all of them to keep the columns aligned.
 */
private const val COL_ROLE = 1.0f
private const val COL_EMP = 1.0f
private const val COL_SUBJECTS = 1.3f
private const val COL_LOGIN = 1.1f

/**
 * Preview rows covering a teacher with subjects, a non-teacher designation and an INACTIVE status,
 * so each StaffTag branch can be seen.
 */
private val sampleStaff = listOf(
    EmployeeSummary(1, 1, "EMP-1-00001", "Priya", "Sharma", "TEACHER", "ACTIVE", "9876543210", null, listOf("Math", "Science"), true),
    EmployeeSummary(2, 2, "EMP-1-00002", "Rahul", "Mehta", "TEACHER", "ACTIVE", null, null, listOf("English")),
    EmployeeSummary(3, null, "EMP-1-00003", "Sunita", "Rao", "Principal", "ACTIVE", "9876500001", null, emptyList(), true),
    EmployeeSummary(4, 4, "EMP-1-00004", "Vikram", "Singh", "TEACHER", "INACTIVE", null, null, emptyList()),
)

/** A loaded page of [sampleStaff] for the previews. */
internal fun sampleStaffState() = StaffListState(isLoading = false, teachers = sampleStaff, total = sampleStaff.size.toLong())
// Dashboard summary with wide placeholder values, used for sizing.
private val TODAY_SIZING_SAMPLE = DashboardSummary(
    0L, 888L, null, "", null, null,
    0L, 0L, 0L, 0L, 0L, 0L,
    8888L, 0L, 8888L, 8888L,
)

/**
 * Shared by both layouts; the grid receives a null or real summary from the slot, and
 * StaffTileGrid handles both.
 */
@Composable
private fun StaffTiles(state: StaffListState, onIntent: (StaffListIntent) -> Unit) {
    // A stable slot sized from the sample holds the place until today's summary lands.
    AppStableSlot(
        ready = state.today,
        sample = TODAY_SIZING_SAMPLE,
        content = { today ->
            StaffTileGrid(state = state, today = today, onIntent = onIntent)
        }
    )
}

/** "884 teachers · 2 others" — teacher/other split of the staff total. */
private fun onStaffCaption(teachers: Long, total: Long): String {
    // Clamped so that a teacher count above the total never yields a negative "others"; for
    // example, total 886 and teachers 884 give 2 others, while total 5 and teachers 7 give 0.
    val others = (total - teachers).coerceAtLeast(0L)
    // Only the teacher term switches between singular and plural.
    return "${formatCount(teachers)} ${if (teachers == 1L) "teacher" else "teachers"} · ${formatCount(others)} others"
}

/**
 * The gutter defaults to 16 dp for the compact list; the wide search row passes 0 dp because the
 * chips sit inline after the search field.
 */
@Composable
private fun StatusChips(state: StaffListState, onIntent: (StaffListIntent) -> Unit, gutter: Dp = 16.dp) {
    // "All" sends null as the filter value, and the chip whose value equals state.status is drawn
    // as selected, so a null status selects "All".
    AppToggleChipRow(
        listOf("Active" to "ACTIVE", "Inactive" to "INACTIVE", "All" to null),
        selected = state.status,
        gutter = gutter,
        onSelect = remember(onIntent) { { value -> onIntent(StaffListIntent.StatusFilterChanged(value)) } }
    )
}

// Compact staff list: a full-size box holding the lazy list of staff and, without a page title,
// the add button.
@Composable
internal fun CompactStaffList(
    state: StaffListState, onIntent: (StaffListIntent) -> Unit,
    onAdd: () -> Unit, onStaffClick: (Long) -> Unit, pageTitle: Boolean,
) {
    // The box lets the add button float over the list instead of taking a row in it.
    Box(Modifier.fillMaxSize()) {
        // The bottom padding is 88 dp when the floating add button is shown and 24 dp otherwise,
        // so the last row can scroll clear of the button; the bottom safe-drawing inset is added
        // on top so rows also clear the system bars.
        LazyColumn(
            Modifier.fillMaxSize(),
            contentPadding = PaddingValues(
                top = 12.dp,
                bottom = (if (pageTitle) 24.dp else 88.dp) + WindowInsets.safeDrawing.asPaddingValues().calculateBottomPadding(),
            ),
        ) {
            // With pageTitle set, the header's own "Add staff" action replaces the floating button
            // below.
            compactStaffListItems(state, onIntent, onAdd, onStaffClick, pageTitle)
        }
        // Aligned to the bottom-right corner of the full-size box with a 20 dp margin.
        if (!pageTitle) AddFab(onAdd, "Add staff", Modifier.align(Alignment.BottomEnd).padding(20.dp))
    }
}

// --- Row -------------------------------------------------------------------

@Composable
fun RowScope.StaffRowContent(member: EmployeeSummary) {
    // Row body for a staff member in a RowScope: avatar, a weighted text column, an optional
    // inline tag and a trailing chevron.
    val cs = MaterialTheme.colorScheme
    // When true, the status tag goes at the row's end; when false, it goes under the meta line
    // inside the text column.
    val wide = rowChipFitsInline()

    PersonAvatar(
        name = member.fullName,
        photoUrl = member.photoUrl,
        size = 40.dp,
    )

    // Weight 1 makes the text column take all the width left after the avatar, the tag and the
    // chevron.
    Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
        Text(
            member.fullName,
            style = MaterialTheme.typography.titleSmall,
            fontWeight = FontWeight.ExtraBold,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
            color = cs.onSurface,
        )
        // Only non-null parts are joined with " · ", so a member without subjects shows no empty
        // segment or doubled separator.
        val meta = listOfNotNull(
            roleLabel(member.designation),
            member.subjectsLabel,
            employeeNoLabel(member.employeeNo),
        ).joinToString(" · ")
        Text(meta, style = MaterialTheme.typography.bodySmall, color = cs.onSurfaceVariant, maxLines = 2, overflow = TextOverflow.Ellipsis)
        // Tag goes under the text when there is no room for it inline
        if (!wide) StaffTag(member)
    }
    // This call and the one inside the column are exclusive, so the tag is drawn exactly once
    // whenever StaffTag draws anything.
    if (wide) StaffTag(member)
    // Decorative chevron with no content description; the whole row's click is handled by the
    // caller.
    Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, null, tint = cs.onSurfaceVariant.copy(alpha = 0.6f))
}

/**
 * Picks at most one tag, checked in order: a non-ACTIVE status wins over a missing login, and the
 * teal "Signs in" tag only appears when showOk is set and both earlier checks pass.
 */
@Composable
internal fun StaffTag(member: EmployeeSummary, showOk: Boolean = false) {
    val tints = MaterialTheme.extendedColors.tints
    when {
        // The raw status is shown title-cased, so "INACTIVE" becomes "Inactive".
        member.status != "ACTIVE" -> AppGreyTag(titleCase(member.status))
        !member.hasLogin -> AppTag("No app login", tints.amber.colorContainer, tints.amber.onColorContainer)
        // With showOk false, an active member who has a login gets no tag at all, which is how the
        // compact row uses it.
        showOk -> AppTag("Signs in", tints.teal.colorContainer, tints.teal.onColorContainer)
    }
}

// The wide layout: the page header, the search row with status chips and count, the action
// buttons and the staff content.
@Composable
internal fun WideStaffList(
    state: StaffListState,
    onIntent: (StaffListIntent) -> Unit,
    onAdd: () -> Unit,
    onStaffClick: (Long) -> Unit,
    onBulkUpload: (() -> Unit)?,
    onIdCards: (() -> Unit)?,
    pageTitle: Boolean,
) {
    // The whole page, including the table, scrolls as one column; the table rows are therefore
    // composed all at once rather than lazily, bounded by the page size the state holds.
    Column(modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 28.dp, vertical = 24.dp)) {
        // Content is capped at 1200 dp wide and centred, so very wide windows get side margins
        // instead of stretched columns.
        Column(modifier = Modifier.widthIn(max = 1200.dp).align(Alignment.CenterHorizontally)) {
            // "Add staff" is always added and always last, so there is at least one action in
            // either placement below.
            val actions = buildList {
                // An action is offered only when the caller passed a callback and the platform
                // flag allows it; either alone is not enough.
                if (onBulkUpload != null && supportsBulkUpload) add(AppPageAction("Bulk upload", Icons.Outlined.UploadFile, onBulkUpload))
                if (onIdCards != null && supportsBulkPrint) add(AppPageAction("ID cards", Icons.Outlined.Badge, onIdCards))
                add(AppPageAction("Add staff", Icons.Outlined.Add, onAdd, primary = true))
            }
            // With a page title the actions live in the header; otherwise they are drawn as a
            // button row under the search row.
            if (pageTitle) {
                AppWidePageHeader(title = "Staff", actions = actions)
                Spacer(Modifier.height(16.dp))
            }
            StaffTiles(state, onIntent)
            Spacer(Modifier.height(16.dp))
            // Wide search row: search field + quick status filter + count chip
            Row(verticalAlignment = Alignment.CenterVertically) {
                AppSearchField(
                    value = state.search,
                    onValueChange = remember(onIntent) { { onIntent(StaffListIntent.SearchChanged(it)) } },
                    modifier = Modifier.width(320.dp),
                    placeholder = "Name, employee no. or phone",
                )
                Spacer(Modifier.width(10.dp))
                // The weighted box takes the space between the 320 dp search field and the count
                // chip, keeping the chip pinned to the row's end.
                Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) { StatusChips(state, onIntent, gutter = 0.dp) }
                // Exactly one reads "1 person"; every other total, including 0, reads as a count
                // followed by "staff".
                AppCountChip(if (state.total == 1L) "1 person" else "${formatCount(state.total)} staff")
            }
            if (!pageTitle) {
                Spacer(Modifier.height(12.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                    // Primary actions get the primary button variant and the rest the secondary
                    // one, keeping the order in which they were built.
                    actions.forEach { action ->
                        AppButton(
                            text = action.label, onClick = action.onClick,
                            variant = if (action.primary) AppButtonVariant.Primary else AppButtonVariant.Secondary,
                            leadingIcon = action.icon, fullWidth = false,
                        )
                    }
                }
            }
            Spacer(Modifier.height(16.dp))
            // BoxWithConstraints gives WideStaffBox the measured width of this column.
            BoxWithConstraints { WideStaffBox(state, onIntent, onStaffClick) }
        }
    }
}

/** The staff table: its header, rows and pager in a flat card. */
@Composable
internal fun StaffTable(
    state: StaffListState,
    onIntent: (StaffListIntent) -> Unit,
    onStaffClick: (Long) -> Unit,
) {
    // Card wrapper around the table content; the card fills the width so the weighted columns
    // share the full card.
    AppFlatCard(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.fillMaxWidth()) {
            // The colour scheme is read here and passed down, so the table content uses it for all
            // of its dividers.
            StaffTableContent(MaterialTheme.colorScheme, state, onIntent, onStaffClick)
        }
    }
}

/**
 * A header label whose weight must match the cell below it so the column lines up.
 */
@Composable
private fun RowScope.HeaderCell(
    text: String,
    weight: Float,
) {
    Text(
        text = text,
        modifier = Modifier.weight(weight),
        style = MaterialTheme.typography.labelSmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        fontWeight = FontWeight.ExtraBold,
    )
}

// Draws a single staff row with avatar, name, role, employee number, subjects and a tag.
@Composable
private fun StaffTableRow(member: EmployeeSummary, onClick: () -> Unit) {
    // One clickable table row; the 20 dp horizontal padding matches the header row and the shimmer
    // rows, so cells line up.
    val scheme = MaterialTheme.colorScheme
    Row(
        Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 20.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The staff cell keeps the avatar at its natural size, while the name and phone share the
        // rest of the 2.2 weight.
        Row(Modifier.weight(2.2f), verticalAlignment = Alignment.CenterVertically) {
            PersonAvatar(name = member.fullName, photoUrl = member.photoUrl)
            Spacer(Modifier.width(12.dp))
            Column {
                Text(
                    member.fullName,
                    fontWeight = FontWeight.ExtraBold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = MaterialTheme.typography.bodyMedium,
                )
                // The phone line appears only when a phone exists, so rows without one are one
                // text line shorter.
                member.phone?.let {
                    Text(
                        it,
                        color = scheme.onSurfaceVariant,
                        maxLines = 1,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
        }
        Text(
            roleLabel(member.designation),
            Modifier.weight(1f),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = MaterialTheme.typography.bodyMedium,
        )
        Text(
            member.employeeNo,
            Modifier.weight(1f),
            color = scheme.onSurfaceVariant,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = MaterialTheme.typography.bodyMedium,
        )
        // A missing subjects label shows a dash rather than an empty cell.
        Text(
            member.subjectsLabel ?: "—",
            Modifier.weight(1.3f),
            color = scheme.onSurfaceVariant,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = MaterialTheme.typography.bodyMedium,
        )
        // showOk is true here, so every row shows one tag in the login column: grey for a
        // non-active status, amber for no login, teal otherwise.
        Box(Modifier.weight(1.1f), contentAlignment = Alignment.TopStart) {
            StaffTag(member, true)
        }
    }
}

// Shimmer placeholder row for the staff table, drawn while the list is loading.
@Composable
private fun ShimmerTableRow(index: Int) {
    // Mirrors StaffTableRow's padding and column weights, so the loading table has the same column
    // widths as the loaded one.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // Name + phone
        Row(
            modifier = Modifier.weight(2.2f),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            AppShimmerCircle(40.dp)
            Spacer(modifier = Modifier.width(12.dp))
            Column(
                verticalArrangement = Arrangement.spacedBy(4.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // Even and odd rows use sample texts of different lengths, so the shimmer bars
                // vary in width instead of forming a uniform block.
                AppShimmerText(
                    if (index % 2 == 0) "Jane Example" else "John Example Doe",
                    MaterialTheme.typography.bodyMedium,
                )
                AppShimmerText(
                    "12345 67890",
                    MaterialTheme.typography.bodySmall,
                )
            }
        }

        // Role
        Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
            AppShimmerText(
                "Teacher",
                MaterialTheme.typography.bodyMedium,
            )
        }

        // Code
        Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
            AppShimmerText(
                "EMP-014",
                MaterialTheme.typography.bodyMedium,
            )
        }

        // Subjects
        Box(modifier = Modifier.weight(1.3f), contentAlignment = Alignment.TopStart) {
            AppShimmerText(
                "Maths, Science",
                MaterialTheme.typography.bodyMedium,
            )
        }

        Box(modifier = Modifier.weight(1.1f), contentAlignment = Alignment.TopStart) {
            // A fixed 72 by 20 dp block stands in for the tag chip.
            AppShimmerBlock(72.dp, 20.dp)
        }
    }
}

/**
 * Error banner with a secondary Retry button; the caller decides which intent Retry sends.
 */
@Composable
internal fun ErrorState(message: String, onRetry: () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        AppBanner(message = message, type = AppBannerType.Error)
        Spacer(Modifier.height(16.dp))
        AppButton(label = "Retry", onClick = onRetry, variant = AppButtonVariant.Secondary, fullWidth = false)
    }
}

/**
 * Message for a loaded list with no rows; it takes no arguments, so its text never changes with
 * the filter in use.
 */
@Composable
internal fun EmptyState() {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(48.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            "No staff found",
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.Bold,
        )
        Spacer(Modifier.height(6.dp))
        Text(
            "Try a different search or filter.",
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

/** Lowercases the text and capitalises its first character. */
private fun titleCase(value: String): String {
    // Lowercasing first means "ACTIVE" becomes "Active" and "ON_LEAVE" becomes "On_leave"; only
    // the first character is raised.
    val s = value.lowercase()
    // An empty status returns empty instead of indexing past the end.
    return if (s.isEmpty()) s else s[0].uppercaseChar() + s.substring(1)
}

/**
 * Builds the four stat tiles from today's summary, or from list fallbacks while it is null, then
 * hands them to the grid overload that places them.
 */
@Composable
private fun StaffTileGrid(
    state: StaffListState,
    today: DashboardSummary?,
    onIntent: (StaffListIntent) -> Unit,
) {
    val tints = MaterialTheme.extendedColors.tints
    // Until today's summary arrives, the total falls back to the count in the list state.
    val total = today?.staffTotal ?: state.total
    // With no summary, marked is 0, so the "In today" caption reads "Roll not taken yet" even
    // before loading finishes.
    val marked = today?.staffMarkedToday ?: 0L
    // Kept nullable so that "no present count" can show as a dash, distinct from a real zero.
    val present = today?.staffPresentToday

    // Each cell receives its modifier from the grid; values stay empty until today's summary is loaded.
    val tiles = listOf<@Composable (Modifier) -> Unit>(
        { m ->
            AppStatTile(
                Icons.Outlined.Groups,
                tints.navy,
                "On staff",
                today?.let { formatCount(total) },
                today?.let { onStaffCaption(it.teachers, total) },
                m,
            )
        },
        { m ->
            AppStatTile(
                Icons.Outlined.HowToReg,
                MaterialTheme.extendedColors.success,
                "In today",
                today?.let { present?.let { formatCount(it) } ?: "\u2014" },
                if (marked > 0L) {
                    // For example, 40 present of 45 marked gives the caption "40 of 45 marked"; a
                    // null present count is shown as 0 here.
                    formatCount(present ?: 0L) + " of " + formatCount(marked) + " marked"
                } else {
                    "Roll not taken yet"
                },
                m,
            )
        },
        { m ->
            // Staff whose roll is marked but who are not present; tapping opens the absent list.
            AppStatTile(
                Icons.Outlined.PersonOff,
                tints.amber,
                "Not in",
                today?.let { formatCount((marked - (present ?: 0L)).coerceAtLeast(0L)) },
                "See who \u2192",
                m,
                onClick = remember(onIntent) { { onIntent(StaffListIntent.AbsentStaffRequested) } },
            )
        },
        { m ->
            AppStatTile(
                Icons.Outlined.EventBusy,
                tints.plum,
                "On leave",
                today?.let { formatCount(it.staffExcludedToday ?: 0L) },
                "Leave and week offs",
                m,
            )
        },
    )
    // Each tile lambda receives its modifier from this overload, which lays them out using the
    // available width.
    BoxWithConstraints { StaffTileGrid(tiles) }
}

// Compact list item: page header with the "Add staff" action.
@Composable
internal fun LazyItemScope.compactStaffListAddItem(onAdd: () -> Unit) {
    // The header is a list item, so it scrolls away with the content in the compact layout.
    Box(modifier = Modifier.padding(horizontal = 16.dp).padding(bottom = 14.dp)) {
        AppCompactPageHeader(
            title = "Staff",
            action = AppPageAction(
                label = "Add staff",
                icon = Icons.Outlined.Add,
                onClick = onAdd,
                primary = true
            )
        )
    }
}

// Compact list item: the staff tiles.
@Composable
internal fun LazyItemScope.compactStaffListTilesItem(
    state: StaffListState,
    onIntent: (StaffListIntent) -> Unit
) {
    // The bottom padding separates the tiles from the search header that follows.
    Box(modifier = Modifier.padding(horizontal = 16.dp).padding(bottom = 12.dp)) {
        StaffTiles(state = state, onIntent = onIntent)
    }
}

// Sticky header of the compact list: the search field, on the screen background.
@Composable
internal fun LazyItemScope.compactStaffListSearchHeader(
    state: StaffListState,
    onIntent: (StaffListIntent) -> Unit
){
    // The background is applied before the padding, so the padded area is filled too and rows
    // scrolling under the sticky header do not show through it.
    Box(modifier = Modifier.background(MaterialTheme.colorScheme.background).padding(horizontal = 16.dp).padding(bottom = 12.dp)) {
        // Unlike the wide row, this change lambda is not remembered, so a new instance is made on
        // every recomposition.
        AppSearchField(
            value = state.search,
            onValueChange = { onIntent(StaffListIntent.SearchChanged(it)) },
            placeholder = "Name, employee no. or phone"
        )
    }
}

// Item builders of the compact staff list: the status chips, the error state, the staff count label,
// the item key and the loading row.
@Composable
internal fun LazyItemScope.compactStaffListStatusItem(
    state: StaffListState,
    onIntent: (StaffListIntent) -> Unit,
) {
    // No horizontal padding here; StatusChips applies its own 16 dp gutter.
    Box(Modifier.padding(bottom = 12.dp), contentAlignment = Alignment.TopStart) {
        StatusChips(state, onIntent)
    }
}

@Composable
internal fun LazyItemScope.compactStaffListErrorItem(
    state: StaffListState,
    onIntent: (StaffListIntent) -> Unit,
) {
    // A null error message shows as an empty banner rather than failing.
    ErrorState(state.errorMessage.orEmpty()) { onIntent(StaffListIntent.Retry) }
}

@Composable
internal fun LazyItemScope.compactStaffListCountItem(state: StaffListState) {
    // Uses the same singular and plural rule as the wide count chip.
    Text(
        text = if (state.total == 1L) "1 person" else "${formatCount(state.total)} staff",
        style = MaterialTheme.typography.labelLarge,
        fontWeight = FontWeight.Bold,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        modifier = Modifier
            .padding(horizontal = 16.dp)
            .padding(bottom = 10.dp),
    )
}

/**
 * Keys on the employee id alone and ignores the index, so ids must be unique within the list; a
 * lazy list rejects duplicate keys.
 */
private fun compactStaffListKey(index: Int, employee: EmployeeSummary): Any = employee.id

/**
 * Pagination trigger: placed as the last list item, it asks for more as soon as it is composed,
 * meaning the user has scrolled to the end.
 */
@Composable
internal fun LazyItemScope.compactStaffListLoadingItem(
    state: StaffListState,
    onIntent: (StaffListIntent) -> Unit,
) {
    // Re-runs whenever the number of loaded teachers changes.
    LaunchedEffect(state.teachers.size) {
        // Keyed on the list size, so a new request goes out only after a page has been appended;
        // if LoadMore adds nothing, it does not repeat while the item stays composed.
        onIntent(StaffListIntent.LoadMore)
    }
    Box(
        modifier = Modifier.fillMaxWidth().padding(12.dp),
        contentAlignment = Alignment.Center,
    ) {
        CircularProgressIndicator(Modifier.size(24.dp))
    }
}

// Content of the staff table card: the header row, then either a loading shimmer
// or the staff rows followed by the pager.
@Composable
private fun ColumnScope.StaffTableContent(
    colors: ColorScheme,
    state: StaffListState,
    onIntent: (StaffListIntent) -> Unit,
    onStaffClick: (Long) -> Unit,
) {
    // Table header
    Row(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp, vertical = 14.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // These weights add up to 6.6 and match StaffTableRow and ShimmerTableRow, so the header
        // labels sit over their columns.
        HeaderCell("STAFF", 2.2f)
        HeaderCell("ROLE", 1f)
        HeaderCell("EMP NO.", 1f)
        HeaderCell("SUBJECTS", 1.3f)
        HeaderCell("APP LOGIN", 1.1f)
    }
    HorizontalDivider(color = colors.surfaceVariant)

    // While loading, no real rows or pager are drawn, only placeholders.
    if (state.isLoading) {
        AppShimmerHost {
            Column {
                // A fixed eight placeholder rows are drawn, each followed by a divider as real
                // rows are.
                repeat(8) { i ->
                    ShimmerTableRow(i)
                    HorizontalDivider(color = colors.surfaceVariant)
                }
            }
        }
    } else {
        // Rows are drawn in state order with a divider after each, including the last one before
        // the pager.
        state.teachers.forEach { t ->
            val onClick = remember(onStaffClick, t) { { onStaffClick(t.id) } }
            // The click lambda is remembered per member and callback, so an unchanged row gets the
            // same instance on recomposition.
            StaffTableRow(t, onClick)
            HorizontalDivider(color = colors.surfaceVariant)
        }

        // Pagination
        val onPage = remember(onIntent) { { p: Int -> onIntent(StaffListIntent.GoToPage(p)) } }
        // The pager gets the current page, the page count, the rows on this page, the page size
        // and the overall total; page choices come back as GoToPage intents.
        AppPagerFooter(state.page, state.totalPages, state.teachers.size, state.pageSize, state.total, onPage)
    }
}
