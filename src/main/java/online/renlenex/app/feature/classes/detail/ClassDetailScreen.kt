/*
 * Shows one class's details: the screen takes a ClassDetailViewModel from Koin, built with
 * classId, and collects its state. It passes that state, the permission flags and the navigation
 * callbacks to a stateless content composable. The content lays out a Scaffold with the detail
 * page's top bar over the class body, a shimmer or an error. Only intents go back to the view
 * model; all navigation stays with the caller.
 */
package online.renlenex.app.feature.classes.detail

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.MenuBook
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.MenuBook
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.CalendarMonth
import androidx.compose.material.icons.outlined.CheckBox
import androidx.compose.material.icons.outlined.CheckBoxOutlineBlank
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material.icons.outlined.EditNote
import androidx.compose.material.icons.outlined.PersonAdd
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.ScaffoldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import online.renlenex.app.core.navigation.stacksProfileHeader
import online.renlenex.app.core.util.formatInrFull
import online.renlenex.app.core.util.isoToRelativeDate
import online.renlenex.app.domain.model.ClassSubject
import online.renlenex.app.domain.model.Homework
import online.renlenex.app.domain.model.SchoolClass
import online.renlenex.app.domain.model.StudentSummary
import online.renlenex.app.domain.model.admissionLabel
import online.renlenex.app.feature.classes.studentsLabel
import online.renlenex.app.feature.students.detail.DETAIL_TWO_PANE_MIN_WIDTH
import online.renlenex.app.feature.students.detail.DetailBadge
import online.renlenex.app.feature.students.detail.DetailLink
import online.renlenex.app.feature.students.detail.DetailOutlinedButton
import online.renlenex.app.feature.students.detail.DetailPageTopBar
import online.renlenex.app.feature.students.detail.DetailRow
import online.renlenex.app.feature.students.detail.DetailSection
import online.renlenex.app.feature.students.detail.DetailTag
import online.renlenex.app.feature.students.detail.HeroChip
import online.renlenex.app.feature.students.detail.HeroLayout
import online.renlenex.app.theme.AppTheme
import online.renlenex.app.theme.BadgeTints
import online.renlenex.app.theme.ColorFamily
import online.renlenex.app.theme.LocalRenlenexColors
import online.renlenex.app.theme.RenlenexPurple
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

/*
 * Shows one class's details: the screen takes a ClassDetailViewModel from Koin, built with
 * classId, and collects its state. It passes that state, the permission flags and the navigation
 * callbacks to a stateless content composable. The content lays out a Scaffold with the detail
 * page's top bar over the class body, a shimmer or an error. Only intents go back to the view
 * model; all navigation stays with the caller.
 */


private const val HOMEWORK_CARD_ROWS = 4

/**
 * Koin builds the default view model from classId, so each class id gets a view model created with
 * that id; a caller may pass its own instance instead.
 */
@Composable
fun ClassDetailScreen(
    classId: Long,
    canManage: Boolean,
    canViewMoney: Boolean,
    onEdit: () -> Unit,
    onStudentClick: (Long) -> Unit,
    onAddStudent: () -> Unit,
    onAssignStudent: () -> Unit,
    onBack: () -> Unit,
    /** Opens this class's timetable. */
    onTimetable: (() -> Unit)? = {},
    /** Opens this class's homework list. */
    onHomework: (() -> Unit)? = {},
    viewModel: ClassDetailViewModel = koinViewModel { parametersOf(classId) },
) {
    // Each new state the view model emits triggers recomposition of the content below.
    val state by viewModel.state.collectAsState()
    // Keyed on the view model, this keeps one function reference across recompositions, so
    // children get a new onIntent only when the view model instance changes.
    val onIntent = remember(viewModel) { viewModel::onIntent }

    ClassDetailContent(
        state = state,
        onIntent = onIntent,
        onTimetable = onTimetable,
        onHomework = onHomework,
        canManage = canManage,
        canViewMoney = canViewMoney,
        onEdit = onEdit,
        onStudentClick = onStudentClick,
        onAddStudent = onAddStudent,
        onAssignStudent = onAssignStudent,
        onBack = onBack,
    )
}


/**
 * Stateless: it renders only from its arguments, and when no flags are given it shows both manage
 * and money features.
 */
@Composable
fun ClassDetailContent(
    state: ClassDetailState,
    onIntent: (ClassDetailIntent) -> Unit,
    onTimetable: (() -> Unit)? = {},
    onHomework: (() -> Unit)? = {},
    canManage: Boolean = true,
    canViewMoney: Boolean = true,
    onEdit: () -> Unit,
    onStudentClick: (Long) -> Unit,
    onAddStudent: () -> Unit,
    onAssignStudent: () -> Unit,
    onBack: () -> Unit,
) {
    // The Scaffold padding is applied after the background, so the background still fills the
    // whole area behind the bars.
    Scaffold(
        topBar = {
            // Edit action only for viewers who can manage classes.
            DetailPageTopBar("Classes", state.klass?.label, onBack, if (canManage) onEdit else null)
        },
    ) { padding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.background)
                .padding(padding),
            contentAlignment = Alignment.TopCenter,
        ) {
            // Copying the class to a local lets the non-null check smart-cast it for the ClassBody
            // call.
            val klass = state.klass
            // Branch order matters. A loaded class wins over isLoading, so a reload keeps the
            // content instead of flashing the shimmer. If there is no class, no loading and no
            // error, the box stays empty.
            when {
                // Shimmer only while loading with no class yet.
                klass != null -> ClassBody(state, klass, canManage, canViewMoney, onEdit, onStudentClick, onAddStudent, onAssignStudent, onIntent, onTimetable ?: {}, onHomework ?: {})
                state.isLoading -> ClassShimmer()
                state.errorMessage != null -> Column(
                    modifier = Modifier.padding(24.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    AppBanner(state.errorMessage, AppBannerType.Error)
                    Spacer(Modifier.height(16.dp))
                    // Retry sends the same Load intent that the screen's launch effect sends.
                    AppButton("Retry", onClick = { onIntent(ClassDetailIntent.Load) }, variant = AppButtonVariant.Secondary, fullWidth = false)
                }
            }
        }
    }
}

/*
 * Renders the detail screen for one school class. ClassBody builds every section as a composable
 * lambda and then calls them in a fixed order inside a box capped at 1200 dp. Before laying out,
 * it measures that box and passes the chosen HeroLayout down to the hero card. ClassHero wraps the
 * class name, plus an edit button for managers, in a flat card. HeroName picks its text colour
 * from the luminance of the theme background.
 */


// ─── Body ───────────────────────────────────────────────────────────────
// Each section is built once here and then placed by the width-aware
// layout inside the capped, full-width box below.
@Composable
private fun ClassBody(
    state: ClassDetailState,
    klass: SchoolClass,
    canManage: Boolean,
    canViewMoney: Boolean,
    onEdit: () -> Unit,
    onStudentClick: (Long) -> Unit,
    onAddStudent: () -> Unit,
    onAssignStudent: () -> Unit,
    onIntent: (ClassDetailIntent) -> Unit,
    onTimetable: () -> Unit,
    onHomework: () -> Unit,
) {
    // Each section is held as a lambda and invoked exactly once by the layout below. Fees are
    // shown only to viewers allowed to see money.
    val tints = MaterialTheme.extendedColors.tints
    val feeCard: @Composable () -> Unit = { if (canViewMoney) FeesCard(klass) }
    // The roster lambda takes how many rows it previews, which the layout picks by width.
    val rosterCard: @Composable (Int) -> Unit = { preview ->
        RosterCard(
            state, klass, preview, canManage, canViewMoney, onStudentClick, onAddStudent, onAssignStudent,
        )
    }
    val subjectsCard = @Composable {
        SubjectsCard(state, onIntent, tints.navy)
    }
    val timetableCard = @Composable {
        DetailSection("Timetable") { TimetableContent(state, tints.navy, onTimetable) }
    }
    val homeworkCard: @Composable () -> Unit = {
        // Homework is loaded only for those who set it; otherwise the section stays out.
        state.homework?.let { entries ->
            DetailSection("Homework", action = "All" to onHomework) { HomeworkContent(entries, MaterialTheme.colorScheme, tints.plum) }
        }
    }
    val transportCard: @Composable () -> Unit = { state.transport?.let { GoingHomeByCard(it, klass.label) } }

    // Because widthIn comes before fillMaxWidth, the box fills a narrow screen but stops at 1200
    // dp. On a 1600 dp window, maxWidth inside is therefore 1200 dp.
    BoxWithConstraints(
        modifier = Modifier
            .widthIn(max = 1200.dp)
            .fillMaxWidth(),
    ) {
        // The layout is chosen from the capped width, not the window width, so very wide screens
        // all resolve to the 1200 dp case.
        classBodyContent(
            klass, canManage, onEdit, subjectsCard, feeCard, rosterCard, timetableCard, homeworkCard, transportCard,
        )
    }
}

/*
 * Lays out the class detail body by reading the available width and choosing one of three
 * arrangements: two side-by-side scrolling panes, one scrolling column split into two sub-columns,
 * or one scrolling column of stacked sections. The caller passes each section as a composable
 * slot, and every branch calls each slot exactly once, so only placement and order differ. The
 * roster slot alone receives a number, its column count, which shrinks as the layout narrows. Only
 * the hero is built here, from the class, the manage flag and the edit callback.
 */


// Body of the class detail screen: two independently scrolling panes when the
// space is wide enough, otherwise a single scrolling column.
@Composable
private fun BoxWithConstraintsScope.classBodyContent(
    klass: SchoolClass,
    canManage: Boolean,
    onEdit: () -> Unit,
    subjects: @Composable () -> Unit,
    fees: @Composable () -> Unit,
    roster: @Composable (columnCount: Int) -> Unit,
    timetable: @Composable () -> Unit,
    homework: @Composable () -> Unit,
    transport: @Composable () -> Unit,
) {
    // Keeps the last card of each scrolling pane clear of the bottom system bars.
    val bottom = Modifier.windowInsetsPadding(
        WindowInsets.safeDrawing.only(WindowInsetsSides.Bottom),
    )
    // maxWidth comes from the enclosing BoxWithConstraints, so the branch is chosen again whenever
    // the incoming constraints change.
    when {
        // The outer Row fills the screen and does not scroll itself. Each pane below keeps its own
        // remembered scroll state, which is what lets the panes scroll independently.
        maxWidth >= DETAIL_TWO_PANE_MIN_WIDTH -> Row(
            Modifier.fillMaxSize().padding(horizontal = 28.dp),
            horizontalArrangement = Arrangement.spacedBy(20.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Left pane: the hero followed by the subjects.
            Column(
                Modifier.width(340.dp)
                    .verticalScroll(rememberScrollState())
                    .padding(top = 4.dp, bottom = 20.dp)
                    .then(bottom),
                verticalArrangement = Arrangement.spacedBy(14.dp),
            ) {
                // The left pane is fixed at 340dp, so the hero always uses its column layout here,
                // whatever the total width.
                ClassHero(klass, canManage, onEdit, layout = HeroLayout.Column)
                subjects()
            }
            // The right pane takes all the width left after the 340dp pane, the 28dp side padding
            // on each side and the 20dp gap.
            Column(
                Modifier.weight(1f)
                    .verticalScroll(rememberScrollState())
                    .padding(top = 4.dp, bottom = 20.dp)
                    .then(bottom),
                verticalArrangement = Arrangement.spacedBy(14.dp),
            ) {
                // Fees span the full pane width above the roster and the
                // operations tiles.
                fees()
                Row(
                    horizontalArrangement = Arrangement.spacedBy(14.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Roster and operations share the row in a 1.4 to 1 ratio. For example, in a
                    // 614dp row the 14dp gap leaves 600dp, giving the roster 350dp and the tiles
                    // 250dp.
                    Column(
                        Modifier.weight(1.4f),
                        verticalArrangement = Arrangement.spacedBy(14.dp),
                    ) { roster(8) }
                    Column(
                        Modifier.weight(1f),
                        verticalArrangement = Arrangement.spacedBy(14.dp),
                    ) {
                        timetable()
                        homework()
                        transport()
                    }
                }
            }
        }
        else -> {
            // The same stacking flag picks the hero layout and narrows the side padding from 28dp
            // to 16dp.
            val stacked = stacksProfileHeader(maxWidth)
            val pad = if (stacked) 16.dp else 28.dp
            // Split the content into two columns from 640dp up.
            val twoCol = maxWidth >= 640.dp
            // Padding comes after verticalScroll, so it sits inside the scrolled content. The 20dp
            // gap and the bottom inset scroll into view after the last card instead of clipping
            // it.
            Column(
                Modifier.fillMaxWidth()
                    .verticalScroll(rememberScrollState())
                    .padding(start = pad, top = 4.dp, end = pad, bottom = 20.dp)
                    .then(bottom),
                verticalArrangement = Arrangement.spacedBy(14.dp),
            ) {
                ClassHero(
                    klass,
                    canManage,
                    onEdit,
                    if (stacked) HeroLayout.Stacked else HeroLayout.Row,
                )
                // For example, a 700dp width that is still below the two-pane threshold takes this
                // branch and gives the roster 5 columns. Below 640dp the layout falls to the
                // single list, and the roster gets 4 columns.
                if (twoCol) {
                    // Fees and roster on the left; curriculum and operations on the right.
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(14.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // Both sub-columns weigh 1f, so each gets half of the width left after the
                        // 14dp gap.
                        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(14.dp)) {
                            fees()
                            roster(5)
                        }
                        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(14.dp)) {
                            subjects()
                            timetable()
                            homework()
                            transport()
                        }
                    }
                } else {
                    // At the narrowest widths every section stacks in one column: fees and roster
                    // first, then subjects and the operations tiles.
                    fees()
                    roster(4)
                    subjects()
                    timetable()
                    homework()
                    transport()
                }
            }
        }
    }
}

/**
 * The class name, in extra-bold `headlineSmall` at [size] with a 1.25× line
 * height. On dark backgrounds it uses `onSurface`, otherwise the navy tint.
 */
@Composable
internal fun HeroName(
    text: String,
    align: TextAlign,
    size: TextUnit,
) {
    val scheme = MaterialTheme.colorScheme
    // A background luminance below 0.5 counts as dark, so a near-black background gets onSurface
    // and a white one gets the navy tint. The line height scales with size, so 24 sp text gets a
    // 30 sp line height.
    Text(
        text = text,
        style = MaterialTheme.typography.headlineSmall.copy(fontSize = size, lineHeight = size * 1.25f),
        fontWeight = FontWeight.ExtraBold,
        color = if (scheme.background.luminance() < 0.5f) scheme.onSurface
        else MaterialTheme.extendedColors.tints.navy.onColorContainer,
        textAlign = align,
    )
}

/*
 * Renders a class's hero chips, the academic year and the student count, in a wrapping row where
 * both chips share the scheme's surfaceContainerHigh background and onSurfaceVariant content
 * color.
 */


// Academic year and student count chips shown in the class hero.
@Composable
internal fun ClassHeroChips(
    klass: SchoolClass,
    scheme: ColorScheme,
    flowRowArrangement: Arrangement.Horizontal,
) {
    // Chips wrap onto new lines when space runs out, with 6dp between lines; the caller decides
    // horizontal spacing.
    FlowRow(
        horizontalArrangement = flowRowArrangement,
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // The academic year is shown unchanged.
        HeroChip(klass.academicYear, scheme.surfaceContainerHigh, scheme.onSurfaceVariant)
        // The raw count is turned into display text by studentsLabel.
        HeroChip(
            studentsLabel(klass.studentCount),
            scheme.surfaceContainerHigh,
            scheme.onSurfaceVariant,
        )
    }
}

/*
 * Renders two parts of a class detail screen from a SchoolClass: a strip showing the class
 * teacher, and a Fees section. Every visual choice in the strip depends on whether a non-blank
 * teacher name exists. The fees card turns the class's outstanding total text into a number before
 * passing it on.
 */


@Composable
internal fun ClassTeacherStrip(
    klass: SchoolClass,
    canManage: Boolean,
    onEdit: () -> Unit,
) {
    val scheme = MaterialTheme.colorScheme
    val plum = MaterialTheme.extendedColors.tints.plum
    // A blank or whitespace-only name counts as no teacher, so "  " shows the unassigned state
    // rather than an empty avatar.
    val teacher = klass.classTeacherName?.takeIf { teacher -> teacher.isNotBlank() }

    Row(
        modifier =
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(if (teacher != null) scheme.surfaceContainerHigh else plum.colorContainer)
            .padding(horizontal = 14.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (teacher != null) {
            PersonAvatar(name = teacher, photoUrl = null, size = 36.dp)
        }
        // Weight 1 lets the text column take the remaining width, so the avatar and link keep
        // their size and long names wrap.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                "Class teacher",
                style = MaterialTheme.typography.labelMedium,
                color = if (teacher != null) scheme.onSurfaceVariant else plum.onColorContainer,
                fontWeight = FontWeight.Bold,
            )
            Text(
                teacher ?: "Not assigned yet",
                style = MaterialTheme.typography.bodyMedium,
                fontWeight = FontWeight.ExtraBold,
                color = scheme.onSurface,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // The link appears only when no teacher is set and the viewer can manage, so an assigned
        // class shows no edit control here.
        if (teacher == null && canManage) DetailLink("Assign", onEdit)
    }
}

/*
 * Shows a class's monthly fee, amount due and this month's collection as three cells in a "Fees"
 * section, with missing values shown as a dash.
 */


/**
 * The three fee cells of a class: laid out in a row when they fit inline, stacked otherwise.
 */
@Composable
fun FeesCard(klass: SchoolClass) {
    val scheme = MaterialTheme.colorScheme
    val amber = LocalRenlenexColors.current.amber
    // The due amount arrives as text and is parsed only to choose its colour; null or unparsable
    // text counts as 0.0. For example, "1500" gives amber and "0" gives the normal colour.
    val due = klass.outstandingTotal?.toDoubleOrNull() ?: 0.0
    DetailSection(title = "Fees") {
        // Each cell takes its modifier, so the row can give all of them an equal weight.
        val cells = listOf<@Composable (Modifier) -> Unit>(
            { m -> FeeCell("Monthly fee", klass.monthlyTuitionFee?.let { formatInrFull(it) } ?: "—", null, scheme.onSurface, m) },
            { m ->
                FeeCell(
                    "Due",
                    klass.outstandingTotal?.let { formatInrFull(it) } ?: "—",
                    null,
                    if (due > 0) amber.onColorContainer else scheme.onSurface,
                    m,
                )
            },
            { m -> FeeCell("Collected", klass.collectedThisMonth?.let { formatInrFull(it) } ?: "—", "this month", scheme.onSurface, m) },
        )
        // The cells are built once above, so both layouts draw the same content in the same order.
        if (rowChipFitsInline()) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // An equal weight splits the row width into thirds, whatever each amount's length.
                cells.forEach { it(Modifier.weight(1f)) }
            }
        } else {
            Column(
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // Weight exists only inside a Row, so stacked cells get a plain Modifier and take
                // their natural width.
                cells.forEach { it(Modifier) }
            }
        }
    }
}

/*
 * Renders a class's roster as a titled section with a preview of student rows, an expand toggle
 * and, for managers, a menu to add or assign students. RosterCard decides what the section shows
 * from the loading flag, the roster and the preview limit, then draws each student with RosterRow.
 * Each row carries a fee tag only when money may be viewed, placed beside or below the row by
 * rowChipFitsInline. The expand and menu flags are held with rememberSaveable, so they survive
 * recreation. FeeCell is a standalone label and value cell that the caller colours and positions.
 */


/** Label over a bold single-line value, with an optional note below. */
@Composable
private fun FeeCell(
    label: String,
    value: String,
    note: String?,
    color: Color,
    modifier: Modifier,
) {
    val colors = MaterialTheme.colorScheme
    Column(modifier, verticalArrangement = Arrangement.spacedBy(2.dp), horizontalAlignment = Alignment.Start) {
        Text(label, style = MaterialTheme.typography.bodySmall, color = colors.onSurfaceVariant)
        // One line with an ellipsis keeps a long value from pushing the cell taller than its
        // neighbours.
        Text(value, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.ExtraBold, color = color, maxLines = 1, overflow = TextOverflow.Ellipsis)
        // A null note leaves out the third line entirely, so no empty gap is drawn.
        if (note != null) Text(note, style = MaterialTheme.typography.bodySmall, color = colors.onSurfaceVariant)
    }
}

/**
 * Chooses one of three bodies: a spinner, an empty-state message, or the list with an optional
 * show-all or show-fewer link.
 */
@Composable
private fun RosterCard(
    state: ClassDetailState,
    klass: SchoolClass,
    preview: Int,
    canManage: Boolean,
    canViewMoney: Boolean,
    onStudentClick: (Long) -> Unit,
    onAddStudent: () -> Unit,
    onAssignStudent: () -> Unit,
) {
    val colors = MaterialTheme.colorScheme
    // Starts collapsed, so only the preview rows show until the link is tapped.
    var expanded by rememberSaveable { mutableStateOf(false) }
    val roster = state.roster
    // Prefer the loaded roster size; fall back to the class's stored count while it is empty.
    val count = if (roster.isNotEmpty()) roster.size else klass.studentCount

    DetailSection(
        title = "Students · $count",
    ) {
        if (canManage) {
            // The menu state exists only for managers, and without manage rights no add button is
            // shown.
            var menuOpen by rememberSaveable { mutableStateOf(false) }
            IconButton(onClick = { menuOpen = true }, modifier = Modifier.size(32.dp)) {
                Icon(Icons.Filled.Add, contentDescription = "Assign students", tint = colors.primary)
            }
            DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
                // Closes the menu before running the callback, so the menu is not still open if
                // the user returns here.
                DropdownMenuItem(text = { Text("New student") }, onClick = { menuOpen = false; onAddStudent() })
                DropdownMenuItem(text = { Text("From existing") }, onClick = { menuOpen = false; onAssignStudent() })
            }
        }
        // A preview of zero or less means no limit. Example: preview 5 and 12 students give 5
        // shown and 7 hidden; when expanded, all 12 are shown and none are hidden.
        val shown = if (expanded) roster else roster.take(if (preview > 0) preview else roster.size)
        val hidden = roster.size - shown.size
        when {
            // The spinner replaces the list only when nothing is loaded yet, so a reload with rows
            // already present keeps them on screen.
            state.isLoading && roster.isEmpty() -> {
                CircularProgressIndicator(strokeWidth = 2.dp, modifier = Modifier.size(18.dp))
            }
            // Reached when loading has finished with no students, although the title may still
            // show the class's stored count.
            roster.isEmpty() -> {
                Text(
                    "No students enrolled yet.",
                    style = MaterialTheme.typography.bodyMedium,
                    color = colors.onSurfaceVariant,
                )
            }
            else -> {
                shown.forEachIndexed { i, s ->
                    if (i > 0) HorizontalDivider(color = colors.outline.copy(alpha = 0.5f))
                    RosterRow(s, canViewMoney) { onStudentClick(s.id) }
                }
                // The link also shows while expanded, so the user can collapse again. If the
                // preview covers the whole roster, no link appears.
                if (hidden > 0 || expanded) {
                    Text(
                        text = if (expanded) "Show fewer" else "Show all ${roster.size}",
                        style = MaterialTheme.typography.labelLarge,
                        fontWeight = FontWeight.SemiBold,
                        color = RenlenexPurple,
                        modifier = Modifier.fillMaxWidth().clickable { expanded = !expanded }.padding(top = 10.dp),
                        textAlign = androidx.compose.ui.text.style.TextAlign.Center,
                    )
                }
            }
        }
    }
}

@Composable
private fun RosterRow(s: StudentSummary, canViewMoney: Boolean, onClick: () -> Unit) {
    val tints = MaterialTheme.extendedColors.tints
    val inlineChip = rowChipFitsInline()
    // Without money rights the tag is null, so neither the trailing slot nor the below slot draws
    // anything.
    val tag: (@Composable () -> Unit)? = if (canViewMoney) {
        { RosterRowTag(s, tints) }
    } else null
    // The fee tag sits beside the row when it fits, otherwise on its own line below.
    DetailRow(
        title = s.fullName,
        subtitle = admissionLabel(s.displayRegNo),
        leading = { RosterRowAvatar(s) },
        onClick = onClick,
        below = if (tag != null && !inlineChip) { { RosterRowBelowTag(tag) } } else null,
        trailing = { RosterRowInlineTag(tag, inlineChip) },
    )
}

/*
 * Composable pieces for a class detail screen's roster and subjects sections. RosterCardContent
 * chooses between an error banner, an empty message or a list of roster rows. The shared showAll
 * flag, toggled by a link, decides whether that list is cut to the preview count. Management
 * buttons follow whenever canManage is true. Row helpers build each row's dues tag and avatar, and
 * SubjectsChips fills a FlowRow with one chip per subject.
 */


// Dues tag for a roster row: amount due in amber, otherwise "No dues" in teal.
@Composable
private fun RosterRowTag(student: StudentSummary, tints: BadgeTints) {
    // balance is a string; an unparseable value becomes 0.0, so it shows "No dues" instead of
    // failing, and zero or negative balances land there too.
    val due = student.balance.toDoubleOrNull() ?: 0.0
    if (due > 0.0) {
        // The tag text uses the raw balance string, not the parsed double, so formatting is left
        // to formatInrFull.
        DetailTag(formatInrFull(student.balance) + " due", tints.amber.colorContainer, tints.amber.onColorContainer)
    } else {
        DetailTag("No dues", tints.teal.colorContainer, tints.teal.onColorContainer)
    }
}

@Composable
private fun RosterRowAvatar(student: StudentSummary) {
    PersonAvatar(
        name = student.fullName,
        photoUrl = student.photoUrl,
        size = 36.dp,
    )
}

// Tag placed below the row's text.
@Composable
private fun ColumnScope.RosterRowBelowTag(tag: @Composable () -> Unit) {
    tag()
}

// Tag placed inline at the row's end.
@Composable
private fun RowScope.RosterRowInlineTag(tag: (@Composable () -> Unit)?, inline: Boolean) {
    // Renders nothing unless a tag is supplied and inline is true.
    if (tag != null && inline) {
        tag()
    }
}

/*
 * Renders the subjects section of a class detail screen from a ClassDetailState and sends every
 * user action back through onIntent as a ClassDetailIntent, never changing state itself.
 * editingSubjects picks the body first, then the emptiness of state.subjects. While editing, the
 * check marks are read from state.subjects, so a toggle appears only after the handler produces a
 * new state.
 */


// Subjects of the class: an editable checklist while editing, an empty note
// when none are set, otherwise the chosen subjects as chips.
@Composable
private fun SubjectsCard(
    state: ClassDetailState,
    onIntent: (ClassDetailIntent) -> Unit,
    navy: ColorFamily,
) {
    val scheme = MaterialTheme.colorScheme

    DetailSection(title = "Subjects") {
        // Editing is checked before emptiness, so a class with no subjects still shows the
        // checklist once editing starts.
        if (state.editingSubjects) {
            Column {
                // Rows come from allSubjects, the full choice list, not from the assigned ones; if
                // allSubjects is empty only the buttons appear.
                state.allSubjects.forEach { subject ->
                    val on = state.subjects.any { it.subjectId == subject.id }
                    // A row is checked when any assigned entry's subjectId equals its id, so
                    // subject 7 shows checked if state.subjects holds an entry with subjectId 7.
                    // Clip comes before clickable so the ripple is rounded, and padding comes
                    // after it so the padded area is still clickable.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(8.dp))
                            .clickable { onIntent(ClassDetailIntent.SubjectToggled(subject.id)) }
                            .padding(vertical = 8.dp),
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The icon and its tint are the only checked cue, since it has no content
                        // description.
                        Icon(
                            imageVector = if (on) Icons.Outlined.CheckBox
                                else Icons.Outlined.CheckBoxOutlineBlank,
                            contentDescription = null,
                            modifier = Modifier.size(20.dp),
                            tint = if (on) scheme.primary
                                else scheme.onSurfaceVariant,
                        )
                        Text(subject.name, color = scheme.onSurface,
                            style = MaterialTheme.typography.bodyMedium)
                    }
                }
            }
            // Both buttons take weight 1f, so they split the row width equally.
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                AppButton("Cancel", { onIntent(ClassDetailIntent.CancelSubjects) },
                    variant = AppButtonVariant.Secondary,
                    modifier = Modifier.weight(1f))
                // Shows progress while the chosen subjects are being saved.
                AppButton("Save", { onIntent(ClassDetailIntent.SaveSubjects) },
                    modifier = Modifier.weight(1f),
                    loading = state.savingSubjects)
            }
        } else if (state.subjects.isEmpty()) {
            Text("None set yet.", color = scheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium)
        } else {
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Chips show subjectName in the order of state.subjects, tinted with navy.
                SubjectsChips(state, navy)
            }
        }
    }
}

@Composable
private fun androidx.compose.foundation.layout.FlowRowScope.SubjectsChips(state: ClassDetailState, navy: ColorFamily) {
    // Chips follow state.subjects order; an empty list emits nothing.
    state.subjects.forEach { subject ->
        HeroChip(subject.name, navy.colorContainer, navy.onColorContainer)
    }
}

/*
 * Renders two parts of a class's detail view as rows inside a column: a timetable summary and a
 * short list of recent homework. Both build their rows from the shared DetailRow, DetailBadge and
 * DetailLink pieces, tinted with the given colour families.
 */


@Composable
private fun ColumnScope.TimetableContent(
    state: ClassDetailState,
    navy: ColorFamily,
    onTimetable: () -> Unit,
) {
    // Any unassigned count of zero or below shows "Every period has a teacher"; the "Open" link
    // just invokes onTimetable.
    DetailRow(
        title = "${state.timetableFilled} of ${state.timetablePeriods} periods filled",
        subtitle = if (state.timetableUnassigned > 0)
            "${state.timetableUnassigned} with no teacher yet" else "Every period has a teacher",
        leading = {
            DetailBadge(Icons.Outlined.CalendarMonth, navy)
        },
        trailing = {
            DetailLink(label = "Open", onClick = onTimetable)
        },
    )
}

/** Shows at most four homework entries, followed by a count of the ones left out. */
@Composable
private fun ColumnScope.HomeworkContent(entries: List<Homework>, scheme: ColorScheme, plum: ColorFamily) {
    // With no entries, only this message appears, since the loop and the count below then draw
    // nothing.
    if (entries.isEmpty()) {
        Text("Nothing set in the last week.", style = MaterialTheme.typography.bodyMedium,
            color = scheme.onSurfaceVariant)
    }
    // The headline keeps only the body's first line, so a multi-line note reads as "Maths · first
    // line".
    entries.take(4).forEach { hw ->
        val what = "${hw.subjectName} · ${hw.body.lineSequence().firstOrNull().orEmpty()}"
        // listOfNotNull drops a null poster or due date, and each date falls back to its raw ISO
        // text when relative conversion returns null.
        val meta = listOfNotNull(hw.postedByName,
            isoToRelativeDate(hw.assignedOn) ?: hw.assignedOn,
            hw.dueOn?.let { "due ${isoToRelativeDate(it) ?: it}" },
        ).joinToString(" · ")
        DetailRow(title = what, subtitle = meta, leading = {
            DetailBadge(Icons.Outlined.EditNote, plum)
        })
    }
    // For six entries, four rows show followed by "and 2 more".
    if (entries.size > 4) {
        Text("and ${entries.size - 4} more", style = MaterialTheme.typography.bodySmall,
            color = scheme.onSurfaceVariant)
    }
}

/**
 * A loading placeholder, capped at 1200dp wide. The left column has three 160dp cards, each with
 * four bars at 60% width. A fixed 340dp right column, with three 140dp cards of three bars each,
 * is added only when there is room.
 */
@Composable
private fun ClassShimmer() {
    BoxWithConstraints(Modifier.widthIn(max = 1200.dp).fillMaxWidth()) {
        val cs = MaterialTheme.colorScheme
        // `width` is a fraction of the available width and `height` is in dp, defaulting to 18.
        // The background and rounded shape are drawn before any `padding` chained on later, so
        // that padding insets the bars inside the grey card.
        fun box(width: Float, height: Int = 18) = Modifier.fillMaxWidth(width).height(height.dp).background(cs.surfaceVariant, RoundedCornerShape(8.dp))
        val wide = maxWidth >= 820.dp
        Row(horizontalArrangement = Arrangement.spacedBy(14.dp)) {
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(16.dp)) {
                repeat(3) {
                    Column(box(1f, 160).padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                        repeat(4) { Box(box(0.6f)) }
                    }
                }
            }
            // The right column appears only at 820dp or more. The 400dp previews show one column,
            // while the 1200dp preview shows both.
            if (wide) {
                Column(Modifier.width(340.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
                    repeat(3) {
                        Column(box(1f, 140).padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                            repeat(3) { Box(box(0.6f)) }
                        }
                    }
                }
            }
        }
    }
}

/** A loaded class with a few students, for the previews. */
internal fun sampleClassDetailState() = ClassDetailState(
    isLoading = false,
    klass = SchoolClass(
        1L, "Class 5", "A", "2026-27", classTeacherName = "Priya Sharma", classTeacherId = 1L,
        monthlyTuitionFee = "3500.00", outstandingTotal = "78000.00", collectedThisMonth = "42500.00",
        studentCount = 2, maleCount = 1, femaleCount = 1,
    ),
    roster = listOf(
        StudentSummary(1, "1024", null, "Aarav", "Sharma", "ACTIVE", "0.00", null, "Class 5", "A"),
        StudentSummary(2, "1017", null, "Ananya", "Kapoor", "ACTIVE", "4500.00", null, "Class 5", "A"),
    ),
)
