package online.renlenex.app.feature.students.bulk

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Download
import androidx.compose.material.icons.outlined.UploadFile
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import io.github.vinceglb.filekit.compose.PickerResultLauncher
import io.github.vinceglb.filekit.core.PlatformFile
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import online.renlenex.app.domain.model.ImportPreview
import online.renlenex.app.ui.component.APP_FORM_MAX_WIDTH
import online.renlenex.app.ui.component.AppButton
import online.renlenex.app.ui.component.AppButtonVariant

@Composable
private fun BulkUploadBody(
    wide: Boolean,
    state: BulkUploadState,
    preview: ImportPreview?,
    onIntent: (BulkUploadIntent) -> Unit,
    padding: PaddingValues,
) {
    // With widthIn capping the list at APP_FORM_MAX_WIDTH, TopCenter keeps it centred on wide
    // screens instead of stuck to the start edge.
    Box(
        modifier = Modifier.fillMaxSize().padding(padding),
        contentAlignment = Alignment.TopCenter,
    ) {
        // Wide layouts get a 28.dp side gutter, others 16.dp.
        val gutter = if (wide) 28.dp else 16.dp
        // The safe-area bottom inset is left out only while a preview is shown without a result.
        val bottomInset = if (state.result != null || preview == null) {
            WindowInsets.safeDrawing.asPaddingValues().calculateBottomPadding()
        } else {
            0.dp
        }
        // Bottom content padding is 24.dp plus the inset, so a 34.dp inset gives 58.dp, and a
        // preview shown without a result gives just 24.dp.
        LazyColumn(
            modifier = Modifier.widthIn(max = APP_FORM_MAX_WIDTH).fillMaxSize(),
            contentPadding = PaddingValues(start = gutter, top = 4.dp, end = gutter, bottom = 24.dp + bottomInset),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            // The LazyListScope is passed on explicitly so the preview items are added to this
            // list.
            BulkUploadPreviewItems(state, onIntent, preview, this)
        }
    }
}

@Composable
private fun ColumnScope.BulkUploadTemplateCard(
    isTeacher: Boolean,
    state: BulkUploadState,
    onIntent: (BulkUploadIntent) -> Unit,
) {
    // isTeacher picks which set of column rules is shown; the student set has four required
    // columns, the teacher set only firstName.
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
    // The button shows a loading state while the template download is in progress.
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
    // Picking is blocked while a file is being validated or committed, so a new file cannot
    // replace one that is still in flight.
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
    // The upload runs in the caller's scope and stops if that scope is cancelled.
    if (file != null) scope.launch { uploadPickedFile(file, onIntent) }
}
