package online.renlenex.app.feature.students.detail

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import online.renlenex.app.core.mvi.MviViewModel
import online.renlenex.app.core.session.DataChanges
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.repository.FeeRepository
import online.renlenex.app.domain.repository.StudentRepository
import online.renlenex.app.domain.repository.TransportRepository
import online.renlenex.app.domain.repository.UploadRepository

class StudentDetailViewModel(
    internal val studentId: Long,
    internal val studentRepository: StudentRepository,
    internal val feeRepository: FeeRepository,
    internal val dataChanges: DataChanges,
    private val transportRepository: TransportRepository,
    internal val uploadRepository: UploadRepository,
) : MviViewModel<StudentDetailState, StudentDetailIntent, StudentDetailEffect>() {

    /** Loads the student's transport (when permitted). */
    internal fun loadTransport() {
        if (!currentState.canViewTransport) return
        viewModelScope.launch {
            val result = transportRepository.studentTransport(studentId)
            // On failure the previous transport stays as it was, with no error shown.
            if (result is AppResult.Success) {
                setState { copy(transport = result.data) }
            }
        }
    }

    internal fun reloadServices() {
        viewModelScope.launch {
            val result = feeRepository.studentServices(studentId)
            if (result is AppResult.Success) {
                setState { copy(assignedServices = result.data) }
            }
        }
    }

    private fun stopTransport() {
        setState { stopTransportState(this) }
        viewModelScope.launch {
            when (val result = transportRepository.unassign(studentId)) {
                is AppResult.Success -> {
                    // Transport is cleared only after the server unassign succeeds.
                    setState { copy(transport = null, isStoppingTransport = false, showStopTransportSheet = false) }
                    // Let other screens know the transport changed.
                    dataChanges.notifyTransportChanged()
                }
                is AppResult.Failure -> setState {
                    // On failure the current transport stays as it was; only the sheet closes and
                    // the error shows.
                    copy(
                        isStoppingTransport = false,
                        showStopTransportSheet = false,
                        errorMessage = result.error.message ?: "Couldn't stop transport",
                    )
                }
            }
        }
    }

    private fun uploadDocument(intent: StudentDetailIntent.DocumentPicked) {
        val docType = intent.docType
        // A pick for a doc type already in uploadingDocs is ignored, so only the same type is
        // blocked and different types can upload side by side.
        if (docType in currentState.uploadingDocs) return
        setState { uploadDocumentState(docType, this) }
        viewModelScope.launch {
            val uploaded = uploadRepository.uploadImage(intent.bytes)
            // The upload failure passes through unchanged, so the document is only upserted after
            // the image upload succeeds and one branch reports either failure.
            val result = when (uploaded) {
                is AppResult.Success -> studentRepository.upsertDocument(studentId, docType, uploaded.data)
                is AppResult.Failure -> uploaded
            }
            when (result) {
                is AppResult.Success -> {
                    // This suspends until the refresh finishes, so the message follows the reload.
                    refreshDetail()
                    sendEffect(StudentDetailEffect.Message("Document updated"))
                }
                is AppResult.Failure -> sendEffect(StudentDetailEffect.Message(result.error.message ?: "Couldn't upload the document"))
            }
            // Runs after both outcomes, so this doc type can be picked again whether the upload
            // worked or not.
            setState { copy(uploadingDocs = uploadingDocs - docType) }
        }
    }

    private fun uploadPhoto(bytes: ByteArray) {
        if (currentState.uploadingPhoto) return
        setState { uploadPhotoState(this) }
        viewModelScope.launch {
            val uploaded = uploadRepository.uploadImage(bytes)
            val result = when (uploaded) {
                is AppResult.Success -> studentRepository.putPhoto(studentId, uploaded.data)
                is AppResult.Failure -> uploaded
            }
            when (result) {
                is AppResult.Success -> {
                    // Refresh the profile (new photo) in place, and tell the list to reload.
                    refreshDetail()
                    dataChanges.notifyStudentsChanged()
                    sendEffect(StudentDetailEffect.Message("Photo updated"))
                }
                is AppResult.Failure -> sendEffect(StudentDetailEffect.Message(result.error.message ?: "Couldn't update the photo"))
            }
            // Cleared after both outcomes, so a failed upload does not block the next photo pick.
            setState { copy(uploadingPhoto = false) }
        }
    }

    /** Re-fetches the student detail in place. */
    internal suspend fun refreshDetail() {
        val result = studentRepository.detail(studentId)
        // On failure the current detail stays unchanged.
        if (result is AppResult.Success) setState { refreshDetailState(result, this) }
    }
}
