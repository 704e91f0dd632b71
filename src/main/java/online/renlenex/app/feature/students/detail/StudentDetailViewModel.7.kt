package online.renlenex.app.feature.students.detail

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import online.renlenex.app.core.mvi.MviViewModel
import online.renlenex.app.core.session.DataChanges
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.repository.IdCardRepository
import online.renlenex.app.domain.repository.NotificationRepository
import online.renlenex.app.domain.repository.PromotionRepository
import online.renlenex.app.domain.repository.StudentRepository

/**
 * MVI ViewModel for the student detail screen.
 */
class StudentDetailViewModel(
    private val studentId: Long,
    private val studentRepository: StudentRepository,
    private val dataChanges: DataChanges,
    private val notificationRepository: NotificationRepository,
    private val promotionRepository: PromotionRepository,
    private val idCardRepository: IdCardRepository,
) : MviViewModel<StudentDetailState, StudentDetailIntent, StudentDetailEffect>(
    StudentDetailState(),
) {

    /**
     * Print the admission letter: render its HTML and hand it to the screen as an effect. Unlike
     * the ID card, a failure sets no error.
     */
    private fun printAdmissionLetter() {
        viewModelScope.launch {
            when (val result = studentRepository.admissionLetterHtml(studentId)) {
                is AppResult.Success -> sendEffect(
                    StudentDetailEffect.OpenAdmissionLetter(result.data),
                )

                // A failed render does nothing.
                is AppResult.Failure -> Unit
            }
        }
    }

    /**
     * Print the student's ID card: fetch the card and open it. A failure surfaces as the
     * screen error.
     */
    private fun printIdCard() {
        viewModelScope.launch {
            when (val result = idCardRepository.studentCard(studentId)) {
                is AppResult.Success -> sendEffect(StudentDetailEffect.OpenIdCard(result.data))
                is AppResult.Failure -> setState { copy(errorMessage = result.error.message) }
            }
        }
    }

    /**
     * Remove a guardian link. The returned detail replaces the current one, and `DataChanges`
     * is bumped so student lists refresh too.
     */
    private fun unlinkGuardian(guardianId: Long) {
        viewModelScope.launch {
            when (val result = studentRepository.unlinkGuardian(studentId, guardianId)) {
                is AppResult.Success -> {
                    // Lists are told of the change only after the repository confirms the unlink.
                    // A failure leaves both the lists and the detail as they were.
                    dataChanges.notifyStudentsChanged()
                    setState { copy(detail = result.data) }
                }

                is AppResult.Failure -> setState { copy(errorMessage = result.error.message) }
            }
        }
    }

    /**
     * Roll back the student's promotion. The in-flight guard ignores a repeat tap; on success
     * the detail is reloaded.
     */
    private fun undoPromotion() {
        // Check and set the flag before launching, so a repeat tap while the rollback is in flight
        // returns here without sending a second request.
        if (currentState.isUndoingPromotion) return
        setState { copy(isUndoingPromotion = true) }
        viewModelScope.launch {
            when (val result = promotionRepository.rollback(studentId)) {
                is AppResult.Success -> {
                    // Students and classes both change, so notify both.
                    dataChanges.notifyStudentsChanged()
                    dataChanges.notifyClassesChanged()
                    // Clear the flag before reloading, so a slow or failed reload does not block
                    // another undo.
                    setState { copy(isUndoingPromotion = false) }
                    load()
                }

                is AppResult.Failure -> setState {
                    copy(isUndoingPromotion = false, errorMessage = result.error.message)
                }
            }
        }
    }

    /**
     * Save the student's messaging opt-in. The in-flight guard ignores a repeat tap; on
     * success the detail is reloaded, on failure the error is shown.
     */
    private fun setMessagingOptIn(optIn: Boolean) {
        // Same guard as undoPromotion. The flag is set before the coroutine starts, so a second
        // tap with a different value is dropped, not queued.
        if (currentState.isSavingOptIn) return
        setState { copy(isSavingOptIn = true) }
        viewModelScope.launch {
            when (val result = notificationRepository.setOptIn(studentId, optIn)) {
                is AppResult.Success -> {
                    setState { copy(isSavingOptIn = false) }
                    load()
                }

                is AppResult.Failure -> setState {
                    // The failure goes to the snackbar message, not errorMessage. The rest of the
                    // state is left unchanged.
                    copy(
                        isSavingOptIn = false,
                        optInSnackbarMessage = result.error.message,
                    )
                }
            }
        }
    }

}
