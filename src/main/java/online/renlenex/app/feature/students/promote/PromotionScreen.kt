/*
 * Builds the Compose screen that moves a class's students into a target class for the next
 * academic year, driven by a PromotionState and a PromotionIntent callback. PromotionScreen
 * collects the view model's state and passes intents up, and PromotionContent wraps PromotionBody
 * in a Scaffold whose bottom bar depends on the stage. PromotionBody shows loading, a load error,
 * the post-run result list or the setup list, in that order of priority. Each PromotionRow pairs a
 * student with an outcome and an included flag; the counts line, outcome tags and menus change
 * these only by sending intents, so every change goes through the view model. The open and closed
 * state of each dropdown is local MutableState kept by the composable that owns it.
 */
package online.renlenex.app.feature.students.promote

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.ScaffoldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Regular
import com.adamglin.phosphoricons.regular.ArrowLeft
import online.renlenex.app.domain.model.PromoteResult
import online.renlenex.app.domain.model.PromotionResult
import online.renlenex.app.domain.model.RolledForwardClasses
import online.renlenex.app.domain.model.SchoolClass
import online.renlenex.app.domain.model.StudentSummary
import online.renlenex.app.theme.ColorFamily
import online.renlenex.app.theme.extendedColors
import online.renlenex.app.ui.component.APP_FORM_MAX_WIDTH
import online.renlenex.app.ui.component.AlertDialogV2
import online.renlenex.app.ui.component.AppBanner
import online.renlenex.app.ui.component.AppBannerType
import online.renlenex.app.ui.component.AppButton
import online.renlenex.app.ui.component.AppButtonVariant
import online.renlenex.app.ui.component.AppFormSubmitBar
import online.renlenex.app.ui.component.AppPageTopBar
import online.renlenex.app.ui.component.PersonAvatar
import online.renlenex.app.ui.component.appLinkColor
import online.renlenex.app.ui.component.AppDropdownField
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun PromotionScreen(
    onBack: () -> Unit,
    viewModel: PromotionViewModel = koinViewModel(),
) {
    // collectAsState subscribes to the view model's state flow, so each new PromotionState
    // recomposes everything below it.
    val state by viewModel.state.collectAsState()
    // Keyed on the view model, so the same bound function reference survives recompositions and
    // PromotionContent is not handed a new lambda on every state change.
    val onIntent = remember(viewModel) { viewModel::onIntent }
    PromotionContent(state = state, onIntent = onIntent, onBack = onBack)
}

/**
 * Lays out the top app bar, the stage-dependent bottom bar and the body, and works out two flags
 * that are shared with them: wide for layout and reviewing for the submit bar.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PromotionContent(
    state: PromotionState,
    onIntent: (PromotionIntent) -> Unit,
    onBack: () -> Unit,
) {
    // Tablet / desktop branch: the window container is at least 600dp wide.
    val wide = with(LocalDensity.current) {
        // containerSize is in pixels, so it is converted to dp first; for example a 1080 px window
        // at density 2.75 is about 393 dp, which gives the narrow layout.
        LocalWindowInfo.current.containerSize.width.toDp()
    } >= 600.dp

    // The bottom bar shows only while reviewing a loaded, non-empty set without a result.
    val reviewing = state.result == null && state.rows.isNotEmpty() && (!state.isLoadingStudents)

    // Content insets are limited to the horizontal sides, so the bottom inset is left to the bar
    // itself; ResultBar pads for the safe drawing area on its own.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(text = "Promote Students") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(
                            imageVector = PhosphorIcons.Regular.ArrowLeft,
                            contentDescription = "Go back",
                        )
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.background,
                ),
            )
        },
        bottomBar = { promotionContentBody(state, onIntent, onBack, wide, reviewing) },
        containerColor = MaterialTheme.colorScheme.background,
        contentWindowInsets = ScaffoldDefaults.contentWindowInsets
            .only(WindowInsetsSides.Horizontal),
    ) { padding ->
        PromotionBody(wide, state, onIntent, padding)
    }
}

/**
 * Hosts the setup list in a LazyColumn; setupStepBody adds its items, and the extra bottom padding
 * keeps the last item clear of the edge.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun SetupStep(
    state: PromotionState,
    onIntent: (PromotionIntent) -> Unit,
) {
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(top = 4.dp, bottom = 24.dp),
    ) {
        setupStepBody(state, onIntent)
    }
}

/**
 * Shows a label and the current class name as a tappable field and opens a menu of classes;
 * picking one sends the class id to onPick and closes the menu.
 */
@Composable
internal fun ClassPick(
    label: String, value: String, classes: List<SchoolClass>,
    enabled: Boolean, modifier: Modifier, onPick: (Long) -> Unit,
) {
    val scheme = MaterialTheme.colorScheme
    // Each picker keeps its own open flag, so two pickers on screen open and close independently.
    val open = remember { mutableStateOf(false) }
    // The Box is the dropdown menu's anchor.
    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        Column(
            modifier = Modifier.fillMaxWidth()
                .clip(RoundedCornerShape(10.dp))
                .clickable(enabled = enabled, onClickLabel = "Change") { open.value = true }
                .padding(vertical = 4.dp),
        ) {
            Text(label, style = MaterialTheme.typography.bodySmall, color = scheme.onSurfaceVariant)
            Text(value, style = MaterialTheme.typography.titleSmall, color = scheme.onSurface,
                fontWeight = FontWeight.ExtraBold, maxLines = 2, overflow = TextOverflow.Ellipsis)
        }
        DropdownMenu(expanded = open.value, onDismissRequest = { open.value = false }) {
            classes.forEach { c ->
                DropdownMenuItem(text = { Text(c.label) }, onClick = { onPick(c.id); open.value = false })
            }
        }
    }
}

/**
 * Two year pickers in a dialog; each choice is sent as an intent as soon as it is made, so Done
 * only closes the dialog and does not commit anything.
 */
@Composable
internal fun YearDialog(state: PromotionState, onIntent: (PromotionIntent) -> Unit, onDismiss: () -> Unit) {
    AlertDialogV2(
        onDismissRequest = onDismiss,
        title = { Text("Academic years") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                AppDropdownField(
                    label = "From", selected = state.fromYear, options = state.yearOptions.map { it to it },
                    onSelect = { year: String -> onIntent(PromotionIntent.FromYearChanged(year)) },
                )
                AppDropdownField(
                    label = "Into", selected = state.toYear, options = state.yearOptions.map { it to it },
                    onSelect = { year: String -> onIntent(PromotionIntent.ToYearChanged(year)) },
                )
            }
        },
        confirmButton = { TextButton(onClick = { onDismiss() }) { Text("Done") } },
    )
}

// Summary row of student counts with a "Set all" dropdown.
@Composable
internal fun CountsLine(state: PromotionState, onIntent: (PromotionIntent) -> Unit) {
    val c = MaterialTheme.colorScheme
    var open by remember { mutableStateOf(false) }
    val excluded = state.rows.size - state.includedCount
    // Builds the summary with optional parts; for example 6 rows, 3 promoted, 1 retained, 1
    // passing out and 5 included reads "6 students · 3 promote · 1 retain · 1 passes out · 1 left
    // out". The promote part is always present, even at zero.
    val parts = buildList {
        add("${state.rows.size} student${if (state.rows.size == 1) "" else "s"}")
        add("${state.promotedCount} promote")
        if (state.retainedCount > 0) add("${state.retainedCount} retain")
        // The verb agrees with the count: 1 gives "passes out", 2 gives "pass out".
        if (state.passedOutCount > 0) add("${state.passedOutCount} pass${if (state.passedOutCount == 1) "es" else ""} out")
        if (excluded > 0) add("$excluded left out")
    }
    Row(Modifier.fillMaxWidth().padding(bottom = 10.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(parts.joinToString(" · "), color = c.onSurfaceVariant, fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.bodyMedium, modifier = Modifier.weight(1f))
        Box {
            Text("Set all", color = appLinkColor(), fontWeight = FontWeight.ExtraBold,
                style = MaterialTheme.typography.labelLarge,
                modifier = Modifier.clip(RoundedCornerShape(8.dp))
                    .clickable(role = Role.Button) { open = true }.padding(6.dp))
            // This inline menu offers only Promote and Retain for every row; countsLineMenu below
            // lists every PromotionResult entry.
            DropdownMenu(expanded = open, onDismissRequest = { open = false }) {
                DropdownMenuItem(text = { Text("→ Promote") }, onClick = {
                    open = false; onIntent(PromotionIntent.AllRowsResultChanged(PromotionResult.PROMOTED))
                })
                DropdownMenuItem(text = { Text("↺ Retain") }, onClick = {
                    open = false; onIntent(PromotionIntent.AllRowsResultChanged(PromotionResult.RETAINED))
                })
            }
        }
    }
}

/**
 * Draws one student's avatar, name, admission number and outcome tag inside the caller's Row,
 * which is why it extends RowScope and can use weight.
 */
@Composable
internal fun RowScope.StudentRowContent(
    row: PromotionRow,
    onIntent: (PromotionIntent) -> Unit,
) {
    val scheme = MaterialTheme.colorScheme
    // Rows left out of the promotion are drawn faded.
    val dim = if (row.included) 1f else 0.5f
    PersonAvatar(name = row.student.fullName, photoUrl = row.student.photoUrl, size = 40.dp, alpha = dim)
    Column(Modifier.weight(1f)) {
        Text(
            row.student.fullName,
            style = MaterialTheme.typography.titleSmall,
            fontWeight = FontWeight.ExtraBold,
            color = scheme.onSurface.copy(alpha = dim),
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
        Text(
            "Adm ${row.student.displayRegNo}",
            style = MaterialTheme.typography.bodySmall,
            color = scheme.onSurfaceVariant,
            maxLines = 1, overflow = TextOverflow.Ellipsis,
        )
    }
    // Remembered per onIntent and row, so a changed row gives a new callback carrying the current
    // student id.
    val onPick = remember(onIntent, row) {
        { toggleTarget: PromotionResult -> onIntent(PromotionIntent.RowResultChanged(row.student.id, toggleTarget)) }
    }
    OutcomeTag(row = row, onPick = onPick)
}

/** Clickable tag showing a row's outcome; opens a menu to pick another outcome. */
@Composable
private fun OutcomeTag(row: PromotionRow, onPick: (PromotionResult) -> Unit) {
    val colorScheme = MaterialTheme.colorScheme
    val tints = MaterialTheme.extendedColors.tints
    val open = remember { mutableStateOf(false) }
    val neutral =
        ColorFamily(
            colorScheme.onSurfaceVariant,
            colorScheme.surface,
            colorScheme.surfaceContainerHigh,
            colorScheme.onSurfaceVariant,
        )
    // Exclusion takes priority over the outcome, so a left-out row reads "Left out" whatever
    // result it holds; promoted rows get the teal tint, retained rows amber, and any other result
    // the neutral family.
    val (text, family) =
        when {
            !row.included -> "Left out" to null
            row.result == PromotionResult.PROMOTED -> row.result.label to tints.teal
            row.result == PromotionResult.RETAINED -> row.result.label to tints.amber
            else -> row.result.label to neutral
        }
    Box(contentAlignment = Alignment.TopStart) {
        // A null family, used only for left-out rows, falls back to the surface colour with an
        // outline border; tinted families draw with no border.
        Surface(
            onClick = { open.value = true },
            shape = RoundedCornerShape(8.dp),
            color = family?.colorContainer ?: colorScheme.surface,
            border =
                if (family == null) {
                    BorderStroke(
                        1.dp,
                        colorScheme.outlineVariant,
                    )
                } else {
                    null
                },
        ) {
            Row(
                modifier = Modifier.padding(horizontal = 9.dp, vertical = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(2.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(
                    imageVector = Icons.Filled.ArrowDropDown,
                    contentDescription = null,
                    tint = family?.onColorContainer ?: colorScheme.onSurfaceVariant,
                    modifier = Modifier.size(12.dp),
                )
                Spacer(Modifier.width(1.dp))
                Text(
                    text = text,
                    style = MaterialTheme.typography.labelSmall,
                    color = family?.onColorContainer ?: colorScheme.onSurfaceVariant,
                )
            }
        }
        DropdownMenu(expanded = open.value, onDismissRequest = { open.value = false }) {
            // Lists every PromotionResult entry. Picking one sends only RowResultChanged, so
            // whether a left-out row is included again depends on how the view model handles that
            // intent.
            PromotionResult.entries.forEach { r ->
                DropdownMenuItem(
                    text = { Text(r.label) },
                    onClick = {
                        onPick(r)
                        open.value = false
                    },
                )
            }
        }
    }
}

/**
 * Submit bar whose label and enabled state follow includedCount; for example 0 gives "Nobody to
 * promote" and a disabled bar, 1 gives "Promote 1 student", and 5 gives "Promote 5 students".
 */
@Composable
private fun PromoteBar(
    state: PromotionState,
    onIntent: (PromotionIntent) -> Unit,
    wide: Boolean,
) {
    val n = state.includedCount
    AppFormSubmitBar(
        label = if (n == 0) "Nobody to promote" else "Promote $n student" + if (n == 1) "" else "s",
        enabled = n > 0,
        submitting = state.isSubmitting,
        submittingLabel = "Promoting…",
        onClick = { onIntent(PromotionIntent.Submit) },
        expanded = wide,
    )
}

/**
 * Shows the post-run list, or nothing at all while no result is set.
 */
@Composable
private fun ResultStep(state: PromotionState, onIntent: (PromotionIntent) -> Unit) {
    val result = state.result ?: return
    // Maps student id to student so result entries can be matched to names; with duplicate ids,
    // associate keeps the last row.
    val studentsById = state.rows.associate { it.student.id to it.student }
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(top = 4.dp, bottom = 24.dp),
    ) {
        resultStepContent(result, state, studentsById, onIntent)
    }
}

/**
 * Past-tense wording for each outcome. The when has no else, so adding a PromotionResult entry
 * will not compile until it is mapped here.
 */
internal fun pastTense(result: PromotionResult): String = when (result) {
    PromotionResult.PROMOTED -> "Promoted"
    PromotionResult.RETAINED -> "Retained"
    PromotionResult.PASSED_OUT -> "Passed out"
}

// Bottom bar with two actions: promote another class or finish. Buttons share the row
// on narrow screens and sit at the end on wide ones.
@Composable
private fun ResultBar(onIntent: (PromotionIntent) -> Unit, onBack: () -> Unit, wide: Boolean) {
    // Bar shown after a run, with two actions: RunAnother starts over, and Done calls onBack.
    val scheme = MaterialTheme.colorScheme
    // Pads for the bottom and side safe drawing insets itself, because the Scaffold passes only
    // horizontal insets to its content.
    Column(
        Modifier
            .fillMaxWidth()
            .background(scheme.surface)
            .windowInsetsPadding(WindowInsets.safeDrawing.only(WindowInsetsSides.Bottom + WindowInsetsSides.Horizontal)),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        HorizontalDivider(color = scheme.surfaceVariant)
        // Capped at APP_FORM_MAX_WIDTH to line up with the body. On wide screens the buttons keep
        // their own size and sit at the end; on narrow screens each takes weight 1, so they split
        // the width evenly.
        Row(
            Modifier
                .widthIn(max = APP_FORM_MAX_WIDTH)
                .fillMaxWidth()
                .padding(horizontal = if (wide) 28.dp else 16.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp, if (wide) Alignment.End else Alignment.Start),
            verticalAlignment = Alignment.Top,
        ) {
            AppButton(
                text = "Promote another class",
                onClick = { onIntent(PromotionIntent.RunAnother) },
                modifier = if (wide) Modifier else Modifier.weight(1f),
                variant = AppButtonVariant.Secondary,
                fullWidth = false,
            )
            AppButton(
                text = "Done",
                onClick = onBack,
                modifier = if (wide) Modifier.widthIn(min = 140.dp) else Modifier.weight(1f),
                fullWidth = false,
            )
        }
    }
}

/**
 * Error banner with a Retry button; the caller decides what a retry does.
 */
@Composable
private fun LoadError(message: String, onRetry: () -> Unit) {
    Column(
        modifier = Modifier.fillMaxSize().padding(top = 8.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        AppBanner(message, AppBannerType.Error)
        AppButton(text = "Retry", onClick = onRetry, variant = AppButtonVariant.Secondary)
    }
}

/**
 * Fixed state for previews: one source and one target class, and six students covering all three
 * outcomes. The last row passes false as its third argument.
 */
fun samplePromotionState(): PromotionState {
    val sessions = listOf("2026-27", "2027-28")
    val fromClasses = listOf(
        SchoolClass(
            id = 1,
            name = "Class 5",
            section = "A",
            academicYear = "2026-27",
        ),
    )
    val toClasses = listOf(
        SchoolClass(
            id = 2,
            name = "Class 6",
            section = "A",
            academicYear = "2027-28",
        ),
    )
    val fromClassId = 1L
    val toClassId = 2L
    val rows = listOf(
        PromotionRow(sampleStudent(1, "Aarav", "Reddy", "1024"), PromotionResult.PROMOTED),
        PromotionRow(sampleStudent(2, "Diya", "Kapoor", "1017"), PromotionResult.PROMOTED),
        PromotionRow(sampleStudent(3, "Ishaan", "Mehta", "1112"), PromotionResult.RETAINED),
        PromotionRow(sampleStudent(4, "Kabir", "Verma", "1058"), PromotionResult.PROMOTED),
        PromotionRow(sampleStudent(5, "Meera", "Shah", "0990"), PromotionResult.PASSED_OUT),
        PromotionRow(sampleStudent(6, "Neel", "Joshi", "1201"), PromotionResult.PROMOTED, false),
    )
    // isLoading is false, so PromotionBody skips the loading block for this state.
    return PromotionState(
        isLoading = false,
        selectedSourceClassId = fromClassId,
        targetClassId = toClassId,
        yearOptions = sessions,
        fromYear = "2026-27",
        toYear = "2027-28",
        sourceClasses = fromClasses,
        targetClasses = toClasses,
        rows = rows,
    )
}

/** A sample student enrolled in Class 5 A, for previews. */
private fun sampleStudent(id: Long, firstName: String, lastName: String, rollNumber: String) = StudentSummary(
    id = id,
    admissionNo = rollNumber,
    firstName = firstName,
    lastName = lastName,
    status = "ACTIVE",
    balance = "0",
    phone = null,
    className = "Class 5",
    classSection = "A",
)

/**
 * Top bar whose title and subtitle change once a result exists, with the content width capped to
 * match the form.
 */
@Composable
private fun promotionContentTopBar(state: PromotionState, onBack: () -> Unit) {
    AppPageTopBar(
        title = if (state.result != null) "Promotion done" else "Promote students",
        onBack = onBack,
        subtitle = if (state.result != null) "Undo anyone moved by mistake" else "Year-end move to the next class",
        backLabel = "Students",
        contentMaxWidth = APP_FORM_MAX_WIDTH,
    )
}

/**
 * Chooses the bottom bar: ResultBar once a result exists, otherwise PromoteBar only while
 * reviewing. While loading, on an error or with no rows, the when matches nothing and no bar is
 * drawn.
 */
@Composable
private fun promotionContentBody(
    state: PromotionState,
    onIntent: (PromotionIntent) -> Unit,
    onBack: () -> Unit,
    wide: Boolean,
    reviewing: Boolean,
) {
    when {
        state.result != null -> ResultBar(onIntent, onBack, wide)
        reviewing -> PromoteBar(state, onIntent, wide)
    }
}

/**
 * Error banner for the form error, falling back to an empty message when there is none. The
 * AnimatedVisibilityScope receiver means it can only be called inside AnimatedVisibility content.
 */
@Composable
private fun AnimatedVisibilityScope.promotionFormErrorBanner(state: PromotionState) {
    val formError = state.formError ?: ""
    AppBanner(formError, AppBannerType.Error)
}

// Body of PromotionContent, laid out inside the padding it is given.
@Composable
private fun PromotionBody(
    wide: Boolean,
    state: PromotionState,
    onIntent: (PromotionIntent) -> Unit,
    padding: PaddingValues,
) {
    // The outer Box applies the Scaffold padding and centres the column; the inner Box caps its
    // width and sets the side margins.
    Box(
        modifier =
            Modifier
                .fillMaxSize()
                .padding(padding),
        contentAlignment = Alignment.TopCenter,
    ) {
        Box(
            modifier =
                Modifier
                    .widthIn(max = APP_FORM_MAX_WIDTH)
                    .fillMaxSize()
                    .padding(horizontal = if (wide) 28.dp else 16.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            // Checks run in priority order: loading hides everything else, and a load error hides
            // both the result and the setup steps.
            when {
                state.isLoading -> LoadingBlock()

                state.loadError != null ->
                    LoadError(
                        message = state.loadError,
                        onRetry = { onIntent(PromotionIntent.Retry) },
                    )

                state.result != null -> ResultStep(state, onIntent)

                else -> SetupStep(state, onIntent)
            }

            // The form error overlays the top of the content rather than taking a row in it.
            AnimatedVisibility(
                visible = state.result == null && state.formError != null,
                modifier = Modifier.align(Alignment.TopCenter).padding(top = 4.dp),
                enter = fadeIn() + expandVertically(),
                exit = fadeOut() + shrinkVertically(),
            ) {
                // Hidden once a result exists; resultStepItem shows formError as its own banner in
                // the result list.
                AppBanner(message = state.formError.orEmpty(), type = AppBannerType.Error)
            }
        }
    }
}

/**
 * Adds the session card as one lazy-list item, with spacing below it.
 */
internal fun LazyListScope.SetupSessionItem(
    state: PromotionState,
    onIntent: (PromotionIntent) -> Unit,
) {
    item {
        SessionCard(
            state = state,
            onIntent = onIntent,
            modifier = Modifier.padding(bottom = 14.dp),
        )
    }
}

/**
 * Adds a success banner describing the classes created for the next year. For example 12 created,
 * toYear "2027-28", 3 fee heads and 2 skipped gives "Created 12 classes for 2027-28 and copied 3
 * fee heads. 2 already existed."
 */
internal fun LazyListScope.SetupResultBanner(result: RolledForwardClasses) {
    item {
        val note =
            buildString {
                append("Created ").append(result.created.size)
                append(" classes for ").append(result.toYear)
                // With no fee heads copied the first sentence simply ends with a period; "classes"
                // stays plural even when one class was created.
                if (result.feeHeadsCopied > 0) {
                    append(" and copied ").append(result.feeHeadsCopied).append(" fee heads.")
                } else {
                    append('.')
                }
                if (result.skipped > 0) append(" ").append(result.skipped).append(" already existed.")
            }
        AppBanner(type = AppBannerType.Success, message = note, modifier = Modifier.padding(bottom = 14.dp))
    }
}

/**
 * Placeholder item shown before a class is picked; its subtitle names the target year from
 * state.toYear.
 */
internal fun LazyListScope.SetupEmptyItem(state: PromotionState) {
    item {
        EmptyLine(
            title = "Pick a class to promote",
            subtitle = "Its students show here, each with what happens to them in ${state.toYear}.",
        )
    }
}

// This file shows part of the promotion screen: the count and outcome dropdown menus,
// the student row outcome handler, the outcome tag text and the result banner step.
@Composable
private fun countsLineOutcomeText(outcome: PromotionResult) {
    // Menu item text for one outcome, taken from the outcome's label.
    Text(outcome.label)
}

/** "Set all" to [outcome], closing the menu first. */
private fun countsLineOutcomePick(onIntent: (PromotionIntent) -> Unit, outcome: PromotionResult, openState: MutableState<Boolean>) {
    // The menu is closed before the intent is sent, so it is already closed when the resulting
    // state arrives.
    openState.value = false
    onIntent(PromotionIntent.AllRowsResultChanged(outcome))
}

/**
 * Writing the MutableState recomposes every composable that reads it, which opens or closes the
 * tag menu.
 */
private fun setOutcomeTagOpen(openState: MutableState<Boolean>, value: Boolean) {
    openState.value = value
}

/**
 * Menu body with one item per PromotionResult entry; choosing one applies that outcome to all
 * rows.
 */
@Composable
private fun ColumnScope.countsLineMenu(onIntent: (PromotionIntent) -> Unit, openState: MutableState<Boolean>) {
    PromotionResult.entries.forEach { outcome ->
        DropdownMenuItem(
            text = { countsLineOutcomeText(outcome) },
            onClick = { countsLineOutcomePick(onIntent, outcome, openState) },
        )
    }
}

/** One student row's submitted result: a selected outcome forces the student in. */
private fun studentRowOutcome(onIntent: (PromotionIntent) -> Unit, row: PromotionRow, outcome: PromotionResult?) {
    // A null outcome means Clear and sends only the exclusion intent, so the row keeps its
    // previous result.
    if (outcome == null) {
        onIntent(PromotionIntent.RowIncludedChanged(row.student.id, false))
    } else {
        // Inclusion is sent before the result, so a left-out row is back in the set when its new
        // outcome arrives; rows that are already included skip this intent.
        if (!row.included) onIntent(PromotionIntent.RowIncludedChanged(row.student.id, true))
        onIntent(PromotionIntent.RowResultChanged(row.student.id, outcome))
    }
}

/** Compact outcome tag for a student row. */
@Composable
private fun outcomeTagText(label: String, family: ColorFamily?, scheme: ColorScheme) {
    // The ▾ is added to the label, and wrapping is off so the tag stays on one line.
    Text(
        "$label ▾",
        color = family?.onColorContainer ?: scheme.onSurfaceVariant,
        fontWeight = FontWeight.ExtraBold,
        softWrap = false,
        maxLines = 1,
        style = MaterialTheme.typography.labelMedium,
        modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp),
    )
}

/**
 * Menu item text for one outcome in the row tag menu.
 */
@Composable
private fun outcomeTagItemText(outcome: PromotionResult) {
    Text(outcome.label)
}

/**
 * Closes the menu, then reports the chosen outcome.
 */
private fun outcomeTagPick(onPick: (PromotionResult?) -> Unit, outcome: PromotionResult, openState: MutableState<Boolean>) {
    setOutcomeTagOpen(openState, false)
    onPick(outcome)
}

/**
 * Reports null; with studentRowOutcome as onPick, that leaves the student out.
 */
private fun outcomeTagClear(onPick: (PromotionResult?) -> Unit, openState: MutableState<Boolean>) {
    setOutcomeTagOpen(openState, false)
    onPick(null)
}

/**
 * One item per outcome, then a divider and a Clear item that passes null instead of an outcome.
 */
@Composable
private fun ColumnScope.outcomeTagMenu(onPick: (PromotionResult?) -> Unit, openState: MutableState<Boolean>) {
    PromotionResult.entries.forEach { outcome ->
        DropdownMenuItem(
            text = { outcomeTagItemText(outcome) },
            onClick = { outcomeTagPick(onPick, outcome, openState) },
        )
    }
    HorizontalDivider()
    DropdownMenuItem(text = { Text("Clear") }, onClick = { outcomeTagClear(onPick, openState) })
}

/** Success and error banners once the promotion has run. */
@Composable
internal fun LazyItemScope.resultStepItem(result: PromoteResult, state: PromotionState) {
    // Banners shown at the top of the result list: always the success banner, then the form error
    // if there is one.
    Column(
        Modifier.padding(bottom = 14.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // Singular only when exactly one student was processed, so 0 or 5 read "students"; for
        // example 1 student into 2027-28 gives "Moved 1 student into 2027-28."
        val verb = if (result.processed == 1) "student" else "students"
        AppBanner(
            "Moved ${result.processed} $verb into ${result.toAcademicYear}.",
            AppBannerType.Success,
        )
        // Nothing is added when formError is null.
        state.formError?.let { AppBanner(it, AppBannerType.Error) }
    }
}
