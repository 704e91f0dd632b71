/*
 * Uploads picked document bytes, saves the result as the student's document of the given type,
 * reports the outcome as a message, then removes the type from uploadingDocs.
 */
package online.renlenex.app.feature.students.detail

import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.feature.students.documentLabel

// Uploads the file, stores it as the student's document, then reloads the detail.
internal suspend fun StudentDetailViewModel.uploadDocument(type: String, intent: StudentDetailIntent.DocumentPicked) {
    val label = documentLabel(type)
    val up = uploadRepository.uploadImage(intent.bytes, "document")
    // A failed upload is passed through as is, so putDocument runs only after a successful upload.
    val saved = when (up) {
        is AppResult.Success -> studentRepository.putDocument(studentId, type, up.data, intent.fileName)
        is AppResult.Failure -> up
    }
    if (saved is AppResult.Failure) {
        sendEffect(
            StudentDetailEffect.Message(
                saved.error.message
                    ?: "Couldn't upload the ${label.lowercase()}. The old file is kept.",
            ),
        )
    } else {
        // Detail is refreshed before the success message goes out; the failure path skips the
        // refresh.
        refreshDetail()
        sendEffect(StudentDetailEffect.Message("$label uploaded"))
    }
    // The upload is finished either way.
    setState { copy(uploadingDocs = uploadingDocs - type) }
}
