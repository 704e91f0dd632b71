/*
 * Holds three fixed composable lambdas that render the documents card or the photo avatar with
 * sample inputs, each inside a Box padded by 16 dp. The two card lambdas use the same
 * StudentDocumentSamples.docs list, and every picked callback ignores what it receives.
 */
package online.renlenex.app.feature.students.detail

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Sample content for the documents card and the editable photo avatar.
 */
internal object ComposableSingletons {

    /**
     * Turns on both edit and delete, marks "PASSPORT" as uploading and passes no locked note.
     */
    val editableDocumentsPreview: @Composable () -> Unit = {
        Box(Modifier.padding(16.dp)) {
            StudentDocumentsCard(
                documents = StudentDocumentSamples.docs, canEdit = true, canDelete = true,
                uploading = setOf("PASSPORT"),
                lockedNote = null,
                onPicked = { _, _, _ -> },
            )
        }
    }

    /**
     * Turns off both flags, passes an empty uploading set and supplies lockedNote text.
     */
    val lockedDocumentsPreview: @Composable () -> Unit = {
        Box(Modifier.padding(16.dp)) {
            StudentDocumentsCard(
                documents = StudentDocumentSamples.docs, canEdit = false, canDelete = false,
                uploading = emptySet(),
                lockedNote = "Only 7-A's class teacher or the office can change these.",
                onPicked = { _, _, _ -> },
            )
        }
    }

    /**
     * Turns on editing, with no photo URL and no upload in progress.
     */
    val photoAvatarPreview: @Composable () -> Unit = {
        Box(Modifier.padding(16.dp)) {
            EditablePhotoAvatar(
                name = "Asha Verma", photoUrl = null,
                canEdit = true, uploading = false,
                onPicked = {},
            )
        }
    }
}
