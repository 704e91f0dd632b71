package online.renlenex.app.feature.students.bulk

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import io.github.vinceglb.filekit.compose.rememberFilePickerLauncher
import io.github.vinceglb.filekit.core.PickerMode
import io.github.vinceglb.filekit.core.PickerType
import kotlinx.coroutines.launch
import renlenex.app.shared.generated.resources.Res
import renlenex.app.shared.generated.resources.bulk_choose_another_file
import renlenex.app.shared.generated.resources.bulk_fix_heading
import renlenex.app.shared.generated.resources.bulk_fix_note
import renlenex.app.shared.generated.resources.bulk_skipped
import renlenex.app.shared.generated.resources.common_row
import online.renlenex.app.domain.model.ImportPreview
import online.renlenex.app.domain.model.ImportType
import online.renlenex.app.theme.ColorFamily
import online.renlenex.app.ui.component.AppActionRow
import online.renlenex.app.ui.component.AppBadge
import online.renlenex.app.ui.component.AppBadgeTone
import online.renlenex.app.ui.component.AppButton
import online.renlenex.app.ui.component.AppButtonVariant
import online.renlenex.app.ui.component.AppFamilyBadge
import online.renlenex.app.ui.component.AppFlatCard
import online.renlenex.app.ui.component.AppFormSection
import online.renlenex.app.ui.component.AppRadioCard
import online.renlenex.app.ui.component.AppRow
import online.renlenex.app.ui.component.AppStat
import online.renlenex.app.ui.icon.CeIcon
import org.jetbrains.compose.resources.stringResource

private fun LazyListScope.checkItems(
    preview: ImportPreview,
    state: BulkUploadState,
    onIntent: (BulkUploadIntent) -> Unit,
) {
    // Three stat tiles: what will be imported, what already exists, what was read.
    item(key = "tiles") {
        // Each tile takes weight 1f, so the three split the row width equally after the 12.dp
        // gaps.
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            CountTile(
                icon = CeIcon.Check,
                tint = ColorFamily.GREEN,
                label = "Will import",
                value = preview.validRows,
                caption = "new",
                modifier = Modifier.weight(1f),
            )
            CountTile(
                icon = CeIcon.Warn,
                tint = ColorFamily.AMBER,
                label = "Duplicates",
                value = preview.duplicateRows,
                caption = "already have",
                modifier = Modifier.weight(1f),
                captionColor = if (preview.duplicateRows > 0) MaterialTheme.colorScheme.error else null,
            )
            CountTile(
                icon = CeIcon.Invoices,
                tint = ColorFamily.INDIGO,
                label = "Read",
                value = preview.totalRows,
                caption = "from your file",
                modifier = Modifier.weight(1f),
            )
        }
    }

    // Duplicate rules: choose whether rows matching the existing roster are imported.
    if (preview.duplicateRows > 0) {
        // The choice only appears when the preview found duplicates. With none, skipDuplicates
        // keeps whatever value the state already holds.
        item(key = "dupes") {
            AppFormSection(
                title = "${preview.duplicateRows} student${if (preview.duplicateRows == 1) "" else "s"} match your existing roster",
                hint = "Decide what happens to them before you import.",
                icon = CeIcon.Warn,
            ) {
                AppRadioCard(
                    title = "Upload all students (recommended)",
                    caption = "Imports every row, even if a student already exists. " +
                        "Use this when you teach the same student in two classes.",
                    selected = !state.skipDuplicates,
                    onClick = { onIntent(BulkUploadIntent.SetSkipDuplicates(false)) },
                )
                AppRadioCard(
                    title = "Skip students already in your roster",
                    caption = "Imports only the students you don't have yet. " +
                        "Existing students are left exactly as they are.",
                    selected = state.skipDuplicates,
                    onClick = { onIntent(BulkUploadIntent.SetSkipDuplicates(true)) },
                )
            }
        }
    }

    // Rows that failed validation are listed on the page.
    if (preview.errors.isNotEmpty()) {
        item(key = "fix-heading") {
            Text(
                stringResource(Res.string.bulk_fix_heading),
                style = MaterialTheme.typography.titleSmall,
            )
        }
        // Every error row sits inside this single lazy item, so all of them are composed together
        // rather than on scroll. Item keys must be unique in the list, and each fixed key here is
        // used at most once.
        item(key = "e-rows") {
            Column {
                preview.errors.forEach { e ->
                    AppRow(
                        leading = {
                            Box(
                                Modifier
                                    .size(24.dp)
                                    .clip(CircleShape)
                                    .background(MaterialTheme.colorScheme.errorContainer),
                                contentAlignment = Alignment.Center,
                            ) {
                                Text(
                                    "!",
                                    style = MaterialTheme.typography.labelSmall,
                                    color = MaterialTheme.colorScheme.error,
                                    fontWeight = FontWeight.Bold,
                                )
                            }
                        },
                        title = { Text(e.name) },
                        caption = {
                            Text("${stringResource(Res.string.common_row)} ${e.row}  ·  ${e.reason}")
                        },
                        trailing = {
                            AppBadge(
                                text = stringResource(Res.string.bulk_skipped),
                                tone = AppBadgeTone.ERROR,
                            )
                        },
                    )
                }
            }
        }
        item(key = "fix-note") {
            Text(
                stringResource(Res.string.bulk_fix_note),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }

    item(key = "again") {
        AppActionRow(
            secondary = {
                AppButton(
                    stringResource(Res.string.bulk_choose_another_file),
                    variant = AppButtonVariant.TEXT,
                    leadingIcon = CeIcon.Chevron,
                    onClick = { onIntent(BulkUploadIntent.ResetToPick) },
                )
            },
        )
    }
}

/** One stat on the check panel. */
@Composable
private fun CountTile(
    icon: ImageVector,
    tint: ColorFamily,
    label: String,
    value: Int,
    caption: String,
    modifier: Modifier,
    captionColor: Color? = null,
) {
    val scheme = MaterialTheme.colorScheme
    AppFlatCard(modifier = modifier) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            AppFamilyBadge(icon, tint)
            Spacer(Modifier.width(10.dp))
            Text(
                label,
                style = MaterialTheme.typography.labelMedium,
                color = scheme.onSurfaceVariant,
            )
        }
        Spacer(Modifier.height(10.dp))
        AppStat(
            value = "$value",
            caption = caption,
            captionColor = captionColor ?: scheme.onSurfaceVariant,
        )
    }
}

@Composable
private fun TemplateCard(state: BulkUploadState, onIntent: (BulkUploadIntent) -> Unit) {
    // Any type other than TEACHER gets the student wording. The download intent still carries the
    // actual state.type.
    val isTeacher = state.type == ImportType.TEACHER
    AppFormSection(title = "Get the template") {
        Text(
            if (isTeacher) "Download the teacher template and fill in one teacher per row."
            else "Download the student template and fill in one student per row.",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        AppButton(
            "Download template",
            onClick = { onIntent(BulkUploadIntent.DownloadTemplate(state.type)) },
        )
    }
}

/** The file picker card; only .csv files can be chosen. */
@Composable
private fun PickFileCard(state: BulkUploadState, onIntent: (BulkUploadIntent) -> Unit) {
    val scope = rememberCoroutineScope()
    // Single mode yields at most one file. The csv filter limits what the picker offers; the bytes
    // themselves are not checked here.
    val launcher = rememberFilePickerLauncher(
        type = PickerType.File(extensions = listOf("csv")),
        mode = PickerMode.Single,
        onResult = { file ->
            // The picked file is read off the composition, then handed on.
            if (file != null) {
                // readBytes is a suspend call, so it runs in the remembered scope. That scope is
                // cancelled when this card leaves the composition, so a read still in progress
                // then never sends FilePicked.
                scope.launch { onIntent(BulkUploadIntent.FilePicked(file.name, file.readBytes())) }
            }
        },
    )
    AppFormSection(
        title = "Upload your file",
        hint = "A .csv saved from Excel or Google Sheets. " +
            "Up to about 1,000 rows. Nothing is saved until you import.",
    ) {
        AppButton(
            state.fileName ?: "Choose file",
            onClick = { launcher.launch() },
        )
    }
}
