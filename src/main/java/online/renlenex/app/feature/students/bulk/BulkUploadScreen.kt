package online.renlenex.app.feature.students.bulk

import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.only
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.ScaffoldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.unit.dp
import online.renlenex.app.domain.model.DuplicateMode
import online.renlenex.app.domain.model.ImportPreview
import online.renlenex.app.domain.model.ImportType
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.parameter.parametersOf

@Composable
fun BulkUploadScreen(
    onBack: () -> Unit,
    type: ImportType = ImportType.STUDENT,
    viewModel: BulkUploadViewModel = koinViewModel(parameters = { parametersOf(type) }),
) {
    val state by viewModel.state.collectAsState()
    BulkUploadContent(state, viewModel::onIntent, onBack)
}

/** What the bulk-upload entities are called, in words that follow [type]. */
private val BulkUploadState.entity get() = if (type == ImportType.TEACHER) "teacher" else "student"
/**
 * The plural is formed by appending "s", e.g. "teachers".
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
        // Result is checked before preview, so once an import has finished the step stays IMPORT
        // even while a preview is still held.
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
    val preview = state.preview
    val subtitle = when {
        // With a preview, the row count is appended and singular for one row: "a.csv · 1 row",
        // "a.csv · 12 rows".
        state.fileName != null && preview != null ->
            "${state.fileName} · ${preview.totalRows} row${if (preview.totalRows == 1) "" else "s"}"

        state.fileName != null -> state.fileName
        else -> "Add many ${state.entities} from one file"
    }

    // Only horizontal window insets reach the content padding, so vertical space comes from the
    // top and bottom bars.
    Scaffold(
        topBar = { bulkUploadContentLambda1(onBack, subtitle, state) },
        bottomBar = { bulkUploadContentLambda2(state, preview, onIntent, wide) },
        containerColor = MaterialTheme.colorScheme.background,
        contentWindowInsets = ScaffoldDefaults.contentWindowInsets
            .only(WindowInsetsSides.Horizontal),
    ) { padding ->
        bulkUploadContentLambda3(wide, state, preview, onIntent, padding)
    }
}
