/*
 * Renders a screen that imports many students or teachers from one CSV file, driven by a
 * BulkUploadState from a Koin-provided view model. BulkUploadScreen collects that state and hands
 * it to BulkUploadContent, which builds a Scaffold with a top bar, a body, and a submit bar that
 * appears only while a checked preview waits to be imported. The body's list items come from
 * bulkUploadContentItems, which shows one phase at a time in a fixed priority: import result,
 * validation in progress, preview check, then the template-and-pick start. A step tracker built
 * from the same state marks which phase is current. Buttons send BulkUploadIntent values such as
 * Commit, Reset and DownloadTemplate through onIntent, and the file picker and duplicate choice
 * pass onIntent on to helper functions.
 */
package online.renlenex.app.feature.students.bulk

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.outlined.Download
import androidx.compose.material.icons.outlined.UploadFile
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.ScaffoldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import io.github.vinceglb.filekit.compose.PickerResultLauncher
import io.github.vinceglb.filekit.compose.rememberFilePickerLauncher
import io.github.vinceglb.filekit.core.PickerMode
import io.github.vinceglb.filekit.core.PickerType
import io.github.vinceglb.filekit.core.PlatformFile
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import online.renlenex.app.domain.model.DuplicateMode
import online.renlenex.app.domain.model.ImportPreview
import online.renlenex.app.domain.model.ImportResult
import online.renlenex.app.domain.model.ImportType
import online.renlenex.app.theme.ColorFamily
import online.renlenex.app.theme.extendedColors
import online.renlenex.app.ui.component.APP_FORM_MAX_WIDTH
import online.renlenex.app.ui.component.AppActionRow
import online.renlenex.app.ui.component.AppBadge
import online.renlenex.app.ui.component.AppBadgeTone
import online.renlenex.app.ui.component.AppBanner
import online.renlenex.app.ui.component.AppBannerType
import online.renlenex.app.ui.component.AppButton
import online.renlenex.app.ui.component.AppButtonVariant
import online.renlenex.app.ui.component.AppCardHeading
import online.renlenex.app.ui.component.AppChoicePills
import online.renlenex.app.ui.component.AppFamilyBadge
import online.renlenex.app.ui.component.AppFlatCard
import online.renlenex.app.ui.component.AppFormSubmitBar
import online.renlenex.app.ui.component.AppFormTopBar
import online.renlenex.app.ui.component.AppFormSection
import online.renlenex.app.ui.component.AppGroupedSlice
import online.renlenex.app.ui.component.AppOutlinedPill
import online.renlenex.app.ui.component.AppRadioCard
import online.renlenex.app.ui.component.AppRow
import online.renlenex.app.ui.component.AppStat
import online.renlenex.app.ui.component.AuthBadge
import org.jetbrains.compose.resources.stringResource
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.parameter.parametersOf

@Composable
fun BulkUploadScreen(
    onBack: () -> Unit,
    type: ImportType = ImportType.STUDENT,
    viewModel: BulkUploadViewModel = koinViewModel(parameters = { parametersOf(type) }),
) {
    // collectAsState recomposes this screen each time the view model emits a new state.
    val state by viewModel.state.collectAsState()
    // The bound method reference sends every intent from the content straight to the view model,
    // so the content itself holds no state.
    BulkUploadContent(state, viewModel::onIntent, onBack)
}

/** What the bulk-upload entities are called, in words that follow [type]. */
private val BulkUploadState.entity get() = if (type == ImportType.TEACHER) "teacher" else "student"
/**
 * The plural is the singular plus "s", giving "students" or "teachers"; the "Upload …" title, the
 * default subtitle and the import button text all use it.
 */
private val BulkUploadState.entities get() = entity + "s"

/**
 * How many rows will actually be added: the valid rows, plus the duplicate rows
 * when duplicates are set to be updated.
 */
private fun BulkUploadState.importCount(preview: ImportPreview): Int =
    preview.validRows + if (duplicateMode == DuplicateMode.UPDATE) preview.duplicateRows else 0

/** The screen reads as three plain steps -- file, check, import. */
private val BulkUploadState.step: BulkStep
    get() = when {
        // Result is checked first, so a finished import shows the last step even if a preview is
        // still set.
        result != null -> BulkStep.IMPORT
        preview != null -> BulkStep.CHECK
        else -> BulkStep.FILE
    }

@Composable
fun BulkUploadContent(
    state: BulkUploadState,
    onIntent: (BulkUploadIntent) -> Unit,
    onBack: () -> Unit,
) {
    // Wide layout once the window is at least 600dp across.
    val wide = with(LocalDensity.current) { LocalWindowInfo.current.containerSize.width.toDp() } >= 600.dp
    // Copied into a local so the null checks below and inside the Scaffold lambdas smart-cast it.
    val preview = state.preview
    val subtitle = when {
        // With a checked file the row count is added and pluralised. For example, totalRows 1
        // gives "x.csv · 1 row" and totalRows 0 gives "x.csv · 0 rows".
        state.fileName != null && preview != null ->
            "${state.fileName} · ${preview.totalRows} row${if (preview.totalRows == 1) "" else "s"}"

        // A file that has been chosen but not yet checked shows just its name.
        state.fileName != null -> state.fileName
        else -> "Add many ${state.entities} from one file"
    }

    Scaffold(
        topBar = { AppFormTopBar("Upload ${state.entities}", onBack, subtitle) },
        bottomBar = {
            // The import bar shows while a checked file waits to be imported.
            if (preview != null && state.result == null) {
                // For example, 10 valid and 3 duplicate rows give 13 under UPDATE and 10 under
                // SKIP. A count of 0 disables the button, so an empty import cannot be committed.
                val count = state.importCount(preview)
                // loading follows isCommitting, so the button shows progress while the import
                // runs.
                AppFormSubmitBar(
                    "Import $count ${if (count == 1) state.entity else state.entities}",
                    onClick = { onIntent(BulkUploadIntent.Commit) },
                    loading = state.isCommitting,
                    enabled = count > 0,
                )
            }
        },
        containerColor = MaterialTheme.colorScheme.background,
        contentWindowInsets = ScaffoldDefaults.contentWindowInsets
            .only(WindowInsetsSides.Horizontal),
    ) { padding ->
        BulkUploadBody(wide, state, preview, onIntent, padding)
    }
}

// Draws each upload step as a numbered or checked circle, joined by divider lines.
@Composable
private fun StepTracker(current: BulkStep) {
  val cs = MaterialTheme.colorScheme
  val tints = MaterialTheme.extendedColors.tints
  Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
    // Each step is either done (its ordinal is below the current one), active, or still to come.
    // With the current step at ordinal 1, the step at ordinal 0 gets the check icon, ordinal 1 is
    // drawn as active with the number 2, and later steps keep their muted numbers.
    BulkStep.entries.forEachIndexed { i, step ->
      val done = step.ordinal < current.ordinal
      val active = step == current
      Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
      ) {
        Box(
          modifier =
            Modifier.sizeIn(minWidth = 24.dp, minHeight = 24.dp)
              .clip(CircleShape)
              .background(
                color =
                  when {
                    // Done steps use the teal tint, the active step uses navy, and later steps use
                    // a neutral surface colour.
                    done -> tints.teal.onColorContainer
                    active -> tints.navy.onColorContainer
                    else -> cs.surfaceContainerHigh
                  },
              ),
          contentAlignment = Alignment.Center,
        ) {
          if (done) {
            Icon(
              Icons.Filled.Check,
              contentDescription = "Done",
              tint = cs.surface,
              modifier = Modifier.padding(4.dp).size(14.dp),
            )
          } else {
            // The label is the 1-based position i + 1, not the ordinal.
            Text(
              (i + 1).toString(),
              style = MaterialTheme.typography.labelMedium,
              color = if (active) cs.surface else cs.onSurfaceVariant,
              fontWeight = FontWeight.ExtraBold,
              modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp),
            )
          }
        }
        Text(
          step.label,
          style = MaterialTheme.typography.labelLarge,
          color = if (active || done) cs.onSurface else cs.onSurfaceVariant,
          fontWeight = if (active || done) FontWeight.ExtraBold else FontWeight.SemiBold,
          maxLines = 1,
        )
      }
      // Dividers go only between steps, never after the last one. weight(1f) makes them share
      // whatever width the step labels leave.
      if (i != BulkStep.entries.lastIndex) {
        Box(
          modifier =
            Modifier.weight(1f)
              .padding(horizontal = 10.dp, vertical = 0.dp)
              .height(1.dp)
              .background(cs.surfaceVariant)
        )
      }
    }
  }
}

/**
 * Every item has a fixed key, so the LazyColumn keeps item identity when the optional duplicate
 * and error items come and go.
 */
private fun LazyListScope.checkItems(
    preview: ImportPreview,
    state: BulkUploadState,
    onIntent: (BulkUploadIntent) -> Unit,
) {
    item(key = "tiles") { checkItemsTile(preview) }
    // The duplicate choice only appears when the check found rows that already exist.
    if (preview.duplicateRows > 0) {
        // The chosen mode goes through onDuplicateModeChange with onIntent. That mode also changes
        // importCount, and with it the submit bar text.
        item(key = "dupes") { checkItemsFlatCard(preview, state) { onDuplicateModeChange(onIntent, it) } }
    }
    // Rows that failed validation are listed on the page.
    if (preview.errors.isNotEmpty()) {
        item(key = "fix-heading") {
            Text(
                "Fix these rows in your file",
                style = MaterialTheme.typography.titleSmall,
                fontWeight = FontWeight.ExtraBold,
            )
        }
        // All row errors sit in one list item, so they scroll as one block rather than as separate
        // lazy items.
        item(key = "e-rows") { checkItemsErrors(preview) }
    }
    // Always last, so the user can start over even when the preview has no errors.
    item(key = "again") { UploadFileItem(onIntent) }
}

/** One stat on the check panel. */
@Composable
internal fun CountTile(
    icon: ImageVector,
    tint: ColorFamily,
    label: String,
    value: Int,
    caption: String,
    modifier: Modifier,
    captionColor: Color? = null,
) {
    AppFlatCard(modifier = modifier) {
        // The colour scheme is read here and passed in, so CountTileContent does not look it up
        // again.
        CountTileContent(label, value, caption, captionColor, icon, tint, MaterialTheme.colorScheme)
    }
}

@Composable
private fun TemplateCard(state: BulkUploadState, onIntent: (BulkUploadIntent) -> Unit) {
    // Any type other than TEACHER gets the student template text.
    val isTeacher = state.type == ImportType.TEACHER
    AppFormSection(title = "Get the template") {
        BulkUploadTemplateCard(isTeacher, state, onIntent)
    }
}

/** The file picker card; only .csv files can be chosen. */
@Composable
private fun PickFileCard(state: BulkUploadState, onIntent: (BulkUploadIntent) -> Unit) {
    // This scope belongs to the card's composition, so file reading started from it is cancelled
    // if the card leaves the screen.
    val scope = rememberCoroutineScope()
    val launcher = rememberFilePickerLauncher(
        type = PickerType.File(extensions = listOf("csv")),
        mode = PickerMode.Single,
        // The picked file is read off the composition in the remembered scope, then handed on;
        // that scope ends when this card leaves the composition.
        onResult = { file -> onFilePicked(scope, onIntent, file) },
    )
    AppFormSection(
        title = "Upload your file",
        hint = "A .csv saved from Excel or Google Sheets. " +
            "Up to about 1,000 rows. Nothing is saved until you import.",
    ) {
        // The launcher is passed down, so the button only opens the picker and the result comes
        // back through onResult above.
        BulkUploadPickFileCard(state, launcher)
    }
}

// Builds the list items for the upload content: the step tracker, the error and template
// messages, and the result, checking, template and file-pick sections.
private fun LazyListScope.bulkUploadContentItems(
    state: BulkUploadState,
    onIntent: (BulkUploadIntent) -> Unit,
    preview: ImportPreview?,
) {
    // The tracker is always the first item, whatever the phase.
    item(key = "steps") { StepTracker(state.step) }

    // Error and template messages appear above the phase content and can show alongside any phase.
    state.errorMessage?.let { msg ->
        item(key = "error") { AppBanner(msg, AppBannerType.Error) }
    }
    state.templateMessage?.let { msg ->
        item(key = "template-msg") {
            AppBanner(msg, AppBannerType.Success)
        }
    }

    when {
        state.result != null -> resultItems(state.result, state, onIntent)
        // Validation is checked before the preview, so while a new file is being checked the
        // shimmer replaces an older preview.
        state.isValidating -> item(key = "checking") { CheckingShimmer() }
        preview != null -> checkItems(preview, state, onIntent)
        else -> {
            // The start phase: the template card first, then the picker.
            item(key = "template") { TemplateCard(state, onIntent) }
            item(key = "pick") { PickFileCard(state, onIntent) }
        }
    }
}

@Composable
private fun BulkUploadBody(
    wide: Boolean,
    state: BulkUploadState,
    preview: ImportPreview?,
    onIntent: (BulkUploadIntent) -> Unit,
    padding: PaddingValues,
) {
    Box(
        modifier = Modifier.fillMaxSize().padding(padding),
        contentAlignment = Alignment.TopCenter,
    ) {
        // The side padding is 28dp on wide windows and 16dp otherwise.
        val gutter = if (wide) 28.dp else 16.dp
        // The safe-area bottom inset is left out only while a preview is shown without a result.
        val bottomInset = if (state.result != null || preview == null) {
            // This condition is the reverse of the one that shows the submit bar. With no bar, the
            // list adds the system bottom inset so its last item clears the navigation area.
            WindowInsets.safeDrawing.asPaddingValues().calculateBottomPadding()
        } else {
            // The submit bar is shown in this case, and the Scaffold padding already includes its
            // height, so only the 24dp base padding is added.
            0.dp
        }
        // The width is capped at APP_FORM_MAX_WIDTH, and the parent Box's TopCenter alignment
        // centres the column on wide windows.
        LazyColumn(
            modifier = Modifier.widthIn(max = APP_FORM_MAX_WIDTH).fillMaxSize(),
            contentPadding = PaddingValues(start = gutter, top = 4.dp, end = gutter, bottom = 24.dp + bottomInset),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            bulkUploadContentItems(state, onIntent, preview)
        }
    }
}

@Composable
private fun ColumnScope.BulkUploadTemplateCard(
    isTeacher: Boolean,
    state: BulkUploadState,
    onIntent: (BulkUploadIntent) -> Unit,
) {
    // The first text lists the required and optional columns for the chosen type. The second gives
    // the format rules for uniqueness, dates and enum values.
    Text(
        if (isTeacher) "One teacher per row under the header. Only firstName is required; employeeNo, designation, joiningDate, status, qualifications, experience, monthlySalary, subjects, photoUrl and contact details are optional \u2014 a blank employeeNo is generated for you." else "One student per row under the header. Required: firstName, registrationNo, className, academicYear. section, rollNo, openingBalance, fatherName, aadhaarNo and contact details are optional.",
        style = MaterialTheme.typography.bodyMedium,
        color = MaterialTheme.colorScheme.onSurface,
    )
    Text(
        if (isTeacher) "employeeNo is your own staff number: leave it blank to generate one; when set it must be unique, and re-uploading the same one updates or skips that teacher. Separate subjects with a semicolon (\"Math;Science\"). photoUrl is a link to an image already online. Dates are yyyy-MM-dd; gender is MALE, FEMALE or OTHER; status is ACTIVE or INACTIVE." else "registrationNo is your own number and must be unique \u2014 re-uploading the same one updates or skips that student. className, section and academicYear must match a class that already exists (\"Class 8\", \"A\", \"2026-27\"). Dates are yyyy-MM-dd; gender is MALE, FEMALE or OTHER.",
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
    // loading follows isDownloadingTemplate, so the button shows progress while the template is
    // fetched. The outcome is reported through templateMessage or errorMessage.
    AppButton(
        "Download template",
        { onIntent(BulkUploadIntent.DownloadTemplate) },
        variant = AppButtonVariant.Secondary,
        loading = state.isDownloadingTemplate,
        icon = Icons.Outlined.Download,
        fillMaxWidth = false,
        compact = true,
    )
}

@Composable
private fun BulkUploadPickFileCard(
    state: BulkUploadState,
    launcher: PickerResultLauncher,
) {
    // The label changes once a file has been chosen.
    AppButton(
        if (state.fileName == null) "Choose CSV file" else "Choose a different file",
        { launcher.launch() },
        enabled = !state.isValidating && !state.isCommitting,
        icon = Icons.Outlined.UploadFile,
        fillMaxWidth = false,
    )
}

// A cancelled pick (null file) does nothing.
private fun onFilePicked(scope: CoroutineScope, onIntent: (BulkUploadIntent) -> Unit, file: PlatformFile?,
) {
    // Reading runs as a coroutine, so the picker callback returns at once. The file and onIntent
    // are handed to readPickedFile.
    if (file != null) scope.launch { readPickedFile(file, onIntent) }
}

// Items of the check step: the duplicate-handling choice and the list of row errors.

@Composable
private fun LazyItemScope.checkItemsFlatCard(preview: ImportPreview, state: BulkUploadState, onIntent: (DuplicateMode) -> Unit) = AppFlatCard(Modifier.fillMaxWidth()) {
    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // The heading shows the duplicate count from the preview.
        AppCardHeading("${preview.duplicateRows} already exist")
        // nullable = false keeps one option selected. The remembered wrapper still drops a null
        // selection before calling onIntent.
        AppChoicePills(
            title = "What to do with them",
            options = listOf("Skip them" to DuplicateMode.SKIP, "Update them" to DuplicateMode.UPDATE),
            selected = state.duplicateMode,
            onSelected = remember(onIntent) { { mode: DuplicateMode? -> mode?.let(onIntent) } },
            nullable = false,
        )
    }
}

@Composable
private fun LazyItemScope.checkItemsErrors(preview: ImportPreview) = Column {
    // The index and total are passed so AppGroupedSlice can shape each row as the first, middle or
    // last slice of one group.
    preview.errors.forEachIndexed { i, e ->
        AppGroupedSlice(i, preview.errors.size, null) { ErrorRow(e) }
    }
}

// Draws the "use a different file" pill that resets the upload state.
@Composable
private fun LazyItemScope.UploadFileItem(onIntent: (BulkUploadIntent) -> Unit) {
    // Lets the user start over with another file.
    Box(Modifier.fillMaxWidth()) {
        // Reset clears the upload state, which returns the when in bulkUploadContentItems to the
        // template-and-pick phase.
        AppOutlinedPill(
            text = "Use a different file",
            icon = Icons.Outlined.UploadFile,
            onClick = { onIntent(BulkUploadIntent.Reset) }
        )
    }
}

/**
 * Content of a count tile: an icon badge, a label, a large value and a caption,
 * laid out inside the flat card that the tile is placed in.
 */
@Composable
private fun ColumnScope.CountTileContent(
    label: String,
    value: Int,
    caption: String,
    captionColor: Color?,
    icon: ImageVector,
    tint: ColorFamily,
    scheme: ColorScheme,
) {
    // Sets the padding and spacing inside the card that CountTile wraps around this content.
    Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The icon badge takes the tile's ColorFamily tint at a fixed 28dp.
            AuthBadge(icon, tint, size = 28.dp)
            // The label is one line and ends with an ellipsis, so long labels keep every tile the
            // same height.
            Text(
                label,
                style = MaterialTheme.typography.labelLarge,
                fontWeight = FontWeight.Bold,
                color = scheme.onSurfaceVariant,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        Text(value.toString(), style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.ExtraBold, color = scheme.onSurface)
        // Passing captionColor also makes the caption bold. With null, the caption uses the muted
        // onSurfaceVariant colour at the default weight.
        Text(caption, style = MaterialTheme.typography.bodySmall, color = captionColor ?: scheme.onSurfaceVariant, fontWeight = if (captionColor != null) FontWeight.Bold else null)
    }
}

// Summary card shown after an import: outcome title and the counts line.
@Composable
internal fun LazyItemScope.resultItemsSummary(ok: Boolean, result: ImportResult, state: BulkUploadState) {
    // ok decides the colours: the teal container and teal title mean success, and with no
    // container tint the title uses the error colour.
    val tints = MaterialTheme.extendedColors.tints
    AppFlatCard(
        modifier = Modifier.fillMaxWidth(),
        tintContainer = if (ok) tints.teal else null
    ) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(
                text = if (ok) "Import complete" else "Import failed",
                style = MaterialTheme.typography.titleMedium,
                color = if (ok) tints.teal.onColorContainer else MaterialTheme.colorScheme.error,
                fontWeight = FontWeight.ExtraBold
            )
            // For example, successCount 1 under SKIP with 2 skipped and 0 errors gives "1 student
            // created · 2 skipped (already there)". Zero skipped or error counts are left out.
            val parts = buildList {
                add("${result.successCount} ${state.entity}${if (result.successCount == 1) "" else "s"} " +
                    if (result.duplicateMode == DuplicateMode.UPDATE) "created or updated" else "created")
                if (result.skippedCount > 0) add("${result.skippedCount} skipped (already there)")
                if (result.errorCount > 0) add("${result.errorCount} left out with errors")
            }
            Text(
                text = parts.joinToString(" · "),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurface
            )
        }
    }
}

// Grouped list of the rows that could not be imported.
@Composable
internal fun LazyItemScope.resultItemsErrors(result: ImportResult) {
    Column {
        // Each failed row is one slice of a single grouped block, built the same way as the
        // preview's error list.
        result.errors.forEachIndexed { idx, e ->
            AppGroupedSlice(
                index = idx, count = result.errors.size, null
            ) { ErrorRow(e) }
        }
    }
}

// Results list item offering to start over with another file.
internal fun LazyListScope.resultItems(onIntent: (BulkUploadIntent) -> Unit) {
    // Reset here returns to the file step, so another import can start from the template-and-pick
    // phase.
    item {
        Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
            AppOutlinedPill(
                "Import another file",
                icon = Icons.Outlined.UploadFile,
                onClick = { onIntent(BulkUploadIntent.Reset) },
            )
        }
    }
}
