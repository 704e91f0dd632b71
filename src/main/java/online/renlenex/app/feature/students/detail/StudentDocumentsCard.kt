/*
 * Renders a student's documents as one row per document type and an editable circular avatar for
 * the student photo, both feeding picked image bytes back to the caller. StudentDocumentsCard
 * builds the ordered list of type slots, pairs each slot with the first matching document and
 * hands it to DocumentRow. It also owns the one piece of shared state, the document open in the
 * full-screen viewer. Both pickers read the chosen file's bytes inside a composition-bound
 * coroutine scope, so a pick only reports back while that composable is still on screen. The
 * upload itself, and the `uploading` flags that drive the spinners, come from the caller.
 */
package online.renlenex.app.feature.students.detail

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Description
import androidx.compose.material.icons.outlined.PhotoCamera
import androidx.compose.material.icons.outlined.Upload
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import io.github.vinceglb.filekit.compose.rememberFilePickerLauncher
import io.github.vinceglb.filekit.core.PickerMode
import io.github.vinceglb.filekit.core.PickerType
import kotlinx.coroutines.launch
import online.renlenex.app.core.util.isoToDisplayDate
import online.renlenex.app.domain.model.StudentDocument
import online.renlenex.app.feature.students.STUDENT_DOC_TYPES
import online.renlenex.app.feature.students.documentLabel
import online.renlenex.app.theme.AppTheme
import online.renlenex.app.theme.extendedColors
import online.renlenex.app.theme.rowChipFitsInline
import online.renlenex.app.ui.component.PersonAvatar
import online.renlenex.app.ui.component.PhotoViewer

/**
 * Documents card on the student detail screen.
 *
 * Every seeded document type always gets a row (marked "not uploaded" until a
 * file lands); any other type shows only once a document of that type exists.
 *
 * [onPicked] receives the document type, the chosen file's bytes and its file
 * name; the caller does the upload.
 */
@Composable
fun StudentDocumentsCard(
    documents: List<StudentDocument>,
    canEdit: Boolean,
    // when false, editors are told that only the office can remove a document
    canDelete: Boolean,
    uploading: Set<String>, // document types currently mid-upload (their row spins)
    lockedNote: String?,
    onPicked: (slot: String, bytes: ByteArray, fileName: String) -> Unit,
) {
    // Null means the viewer is closed; a row's View link sets it, and the viewer's dismiss clears
    // it, so only one document can be open at a time.
    var viewing by remember { mutableStateOf<StudentDocument?>(null) }
    val scheme = MaterialTheme.colorScheme

    // Every seeded type always gets a row; other types only appear once they
    // hold a file.
    val seeded = STUDENT_DOC_TYPES
    // Seeded types keep their own order and come first, then any other types in the order they
    // first appear in documents. For example, seeded [A, B] with document types [C, A, C] gives
    // [A, B, C].
    val slots = seeded + documents
        .map { it.docType }
        .filter { it !in seeded }
        .distinct()

    DetailSection(title = "Documents") {
        // When several documents share a type, firstOrNull means only the earliest one in the list
        // is shown for that row.
        slots.forEach { slot ->
            val doc = documents.firstOrNull { it.docType == slot }
            // Editing is limited to seeded types, so extra types stay view-only even for editors.
            // The row's two-argument callback is widened here with its slot.
            DocumentRow(
                slot = slot,
                doc = doc,
                canEdit = canEdit && slot in STUDENT_DOC_TYPES,
                uploading = slot in uploading,
                onView = { viewing = it },
                onPicked = { bytes, name -> onPicked(slot, bytes, name) },
            )
        }
        // canDelete only matters for editors. A non-editor gets lockedNote, which may itself be
        // null, and an editor who can delete sees no note.
        val note = when {
            canEdit && !canDelete -> "Only the office can remove a document."
            !canEdit -> lockedNote
            else -> null
        }
        if (note != null) {
            Text(
                note,
                color = scheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }

    // The viewer always gets a single-item list, so initialIndex stays 0. authenticated is set
    // because document URLs are opened through the same viewer as photos.
    viewing?.let { doc ->
        PhotoViewer(
            urls = listOf(doc.fileUrl),
            initialIndex = 0,
            title = documentLabel(doc.docType),
            onDismiss = { viewing = null },
            caption = uploadedLine(doc),
            authenticated = true,
        )
    }
}

/**
 * Chooses the row's actions, subtitle and badge from three inputs: whether a document exists,
 * whether the row is editable, and whether an upload is in flight.
 */
@Composable
private fun DocumentRow(
    slot: String,
    doc: StudentDocument?,
    canEdit: Boolean,
    uploading: Boolean,
    onView: (StudentDocument) -> Unit,
    onPicked: (ByteArray, String) -> Unit,
) {
    val tints = MaterialTheme.extendedColors.tints
    val scope = rememberCoroutineScope()
    // Images only.
    val launcher = rememberFilePickerLauncher(
        type = PickerType.Image,
        mode = PickerMode.Single,
    ) { file ->
        file?.let {
            // readBytes runs inside a launched coroutine tied to this row's composition, so
            // leaving the screen cancels the read before onPicked fires. A dismissed picker
            // delivers null and does nothing.
            scope.launch { onPicked(it.readBytes(), it.name) }
        }
    }

    val actions: @Composable () -> Unit = {
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The actions depend on the row's state. With no document, an editor sees Upload,
            // disabled while uploading, and anyone else sees nothing. With a document, View always
            // shows, and Replace is hidden during an upload rather than disabled.
            if (doc == null) {
                if (canEdit) {
                    DetailOutlinedButton(
                        label = "Upload",
                        onClick = { launcher.launch() },
                        enabled = !uploading,
                        icon = Icons.Outlined.Upload,
                    )
                }
            } else {
                DetailLink(label = "View", onClick = { onView(doc) })
                // Replace opens the same picker as Upload.
                if (canEdit && !uploading) {
                    DetailLink(label = "Replace", onClick = { launcher.launch() })
                }
            }
        }
    }
    // When the actions fit they sit inline at the row's end; otherwise they move below the
    // text.
    val inline = rowChipFitsInline()
    // The actions render in exactly one place: below the text when they don't fit, otherwise at
    // the row's end.
    val below: (@Composable ColumnScope.() -> Unit)? =
        if (inline) null else { { actions() } }
    // Only one of below and trailing is non-null, so the action lambda is composed exactly once.
    DetailRow(
        title = documentLabel(slot),
        subtitle = when {
            // Uploading takes priority even over an existing document. Otherwise the subtitle
            // falls back from the parsed date to the file name, then to the bare word "Uploaded"
            // when updatedAt does not parse and fileName is null.
            uploading -> "Uploading…"
            doc == null -> "Not uploaded yet"
            else -> isoToDisplayDate(doc.updatedAt)?.let { "Uploaded $it" }
                ?: doc.fileName
                ?: "Uploaded"
        },
        below = below,
        trailing = if (inline) { { actions() } } else null,
        leading = {
            Box(contentAlignment = Alignment.Center) {
                // A navy tint marks a row with a file and amber one without. The spinner below is
                // drawn centred on top of the badge, not in place of it.
                DetailBadge(
                    icon = Icons.Outlined.Description,
                    tone = if (doc != null) tints.navy else tints.amber,
                )
                if (uploading) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(20.dp),
                        strokeWidth = 2.dp,
                    )
                }
            }
        },
    )
}

/** "<fileName> · uploaded <date>[ by <name>] · pinch to zoom" shown under the viewer. */
private fun uploadedLine(doc: StudentDocument): String {
    // The date part, and the uploader's name with it, appear only when updatedAt parses. For
    // example, fileName "a.jpg" with an unparseable date gives "a.jpg · pinch to zoom".
    val date = isoToDisplayDate(doc.updatedAt)?.let { d ->
        "uploaded $d" + (doc.updatedByName?.let { " by $it" } ?: "")
    }
    return listOfNotNull(doc.fileName, date, "pinch to zoom").joinToString(" · ")
}

/**
 * The student photo with a camera-badge overlay; when [canEdit] a tap opens
 * the image picker. Non-editors see a plain avatar.
 */
@Composable
fun EditablePhotoAvatar(
    name: String,
    photoUrl: String?,
    canEdit: Boolean,
    uploading: Boolean,
    size: Dp = 64.dp,
    onPicked: (ByteArray) -> Unit,
) {
    // Unlike the document rows, this picker passes only the bytes to onPicked, and the file name
    // is dropped.
    val scheme = MaterialTheme.colorScheme
    val scope = rememberCoroutineScope()
    // Images only, same picker shape as the Documents card.
    val launcher = rememberFilePickerLauncher(
        type = PickerType.Image,
        mode = PickerMode.Single,
    ) { file ->
        file?.let {
            // As in DocumentRow, the suspend read is launched in a composition-bound scope and a
            // cancelled pick yields null.
            scope.launch { onPicked(it.readBytes()) }
        }
    }

    Box(modifier = Modifier.size(size), contentAlignment = Alignment.TopStart) {
        // The avatar is tappable only when editable and idle, so a second pick cannot start
        // mid-upload. Clipping before clickable keeps the press ripple inside the circle.
        val tap = if (canEdit && !uploading) {
            Modifier
                .clip(CircleShape)
                .clickable(onClickLabel = "Change photo", role = Role.Button) {
                    launcher.launch()
                }
        } else {
            Modifier
        }
        PersonAvatar(name = name, photoUrl = photoUrl, size = size, modifier = tap)

        // While uploading, a 35% scrim and a spinner cover the whole avatar and the camera badge
        // is hidden. Non-editors who are not uploading see neither overlay.
        if (uploading) {
            Box(
                modifier = Modifier
                    .size(size)
                    .clip(CircleShape)
                    .background(scheme.scrim.copy(alpha = 0.35f)),
                contentAlignment = Alignment.Center,
            ) {
                CircularProgressIndicator(
                    modifier = Modifier.size(24.dp),
                    color = scheme.surface,
                    strokeWidth = 2.dp,
                )
            }
        } else if (canEdit) {
            // A surface ring around the camera chip keeps it readable over any photo.
            Box(
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .size(24.dp)
                    .clip(CircleShape)
                    .background(scheme.surface)
                    .padding(2.dp)
                    .clip(CircleShape)
                    .background(scheme.primary),
                contentAlignment = Alignment.Center,
            ) {
                // The badge is 24dp, and the 2dp padding leaves a 20dp primary disc around this
                // 13dp icon. The icon has no content description; the avatar's click label names
                // the action.
                Icon(
                    imageVector = Icons.Outlined.PhotoCamera,
                    contentDescription = null,
                    modifier = Modifier.size(13.dp),
                    tint = scheme.onPrimary,
                )
            }
        }
    }
}

/**
 * Shows an editor without delete rights on an empty list: every seeded row reads "Not uploaded
 * yet" with an Upload button, followed by the fixed office note.
 */
@Preview(widthDp = 390)
@Composable
private fun StudentDocumentsTeacherPreview() {
    AppTheme(false) {
        StudentDocumentsCard(
            documents = emptyList(),
            canEdit = true,
            canDelete = false,
            uploading = emptySet(),
            lockedNote = null,
            onPicked = { _, _, _ -> },
        )
    }
}

/**
 * Shows a non-editor: rows have no actions, and the caller's lockedNote appears as the footer.
 */
@Preview(widthDp = 390)
@Composable
private fun StudentDocumentsLockedPreview() {
    AppTheme(false) {
        StudentDocumentsCard(
            documents = emptyList(),
            canEdit = false,
            canDelete = false,
            uploading = emptySet(),
            lockedNote = "Documents are managed by the office.",
            onPicked = { _, _, _ -> },
        )
    }
}

/** The editable camera-badge avatar. */
@Preview
@Composable
private fun EditablePhotoAvatarPreview() {
    // With a null photoUrl and canEdit true, this shows PersonAvatar's no-photo rendering with the
    // camera badge in the bottom-right corner.
    AppTheme(false) {
        EditablePhotoAvatar(
            name = "Sample Student",
            photoUrl = null,
            canEdit = true,
            uploading = false,
            onPicked = {},
        )
    }
}
