/*
 * Drives a student's report card screen. It loads the card for the current academic year, lets
 * users with the ENTER_MARKS permission edit the remark, and opens a printable HTML copy. Each
 * async action runs in viewModelScope and folds the repository's AppResult into state, with
 * failures shown through errorMessage.
 */
package online.renlenex.app.feature.exams

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import online.renlenex.app.core.mvi.MviViewModel
import online.renlenex.app.core.platform.openHtmlDocument
import online.renlenex.app.core.util.currentAcademicYear
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.repository.AuthRepository
import online.renlenex.app.domain.repository.ExamRepository

class ReportCardViewModel(
    private val studentId: Long,
    private val examRepository: ExamRepository,
    private val authRepository: AuthRepository,
) : MviViewModel<ReportCardState, ReportCardIntent, ReportCardEffect>(ReportCardState()) {

    /**
     * Loading starts as soon as the view model is built, so the screen needs no initial Load
     * intent.
     */
    init {
        load()
    }

    override fun onIntent(intent: ReportCardIntent) {
        when (intent) {
            ReportCardIntent.Load -> load()
            ReportCardIntent.EditRemark ->
                setState { copy(remarkDraft = card?.remark.orEmpty(), editingRemark = true) }
            ReportCardIntent.CancelRemark -> setState { copy(editingRemark = false, remarkDraft = "") }
            is ReportCardIntent.RemarkChanged -> setState { copy(remarkDraft = intent.value) }
            ReportCardIntent.SaveRemark -> saveRemark()
            ReportCardIntent.OpenPrintable -> openPrintable()
            ReportCardIntent.DismissError -> setState { copy(errorMessage = null) }
        }
    }

    private fun load() {
        setState { copy(isLoading = true) }
        viewModelScope.launch {
            val year = currentAcademicYear()
            // This is true only when a user is signed in and can returns true for ENTER_MARKS;
            // with no user, the remark stays read-only.
            val isEnter = authRepository.currentUser()?.can("ENTER_MARKS") == true
            when (val result = examRepository.reportCard(studentId, year)) {
                is AppResult.Success -> setState {
                    copy(isLoading = false, card = result.data, academicYear = year, canEditRemark = isEnter)
                }
                is AppResult.Failure -> setState {
                    // academicYear is set even on failure, so later saves and prints still have a
                    // year to send.
                    copy(isLoading = false, academicYear = year, canEditRemark = isEnter, errorMessage = result.error.message)
                }
            }
        }
    }

    private fun saveRemark() {
        // The state is captured before launching, so the year and draft sent are those at the
        // moment of saving; typing afterwards does not change the request.
        val current = currentState
        if (!current.canSaveRemark) return
        setState { copy(savingRemark = true) }
        viewModelScope.launch {
            when (val result = examRepository.saveRemark(studentId, current.academicYear, current.remarkDraft.trim())) {
                is AppResult.Success -> setState {
                    // The returned card replaces the old one, so the shown remark comes from the
                    // repository's reply.
                    copy(savingRemark = false, editingRemark = false, remarkDraft = "", card = result.data)
                }
                is AppResult.Failure -> setState { copy(savingRemark = false, errorMessage = result.error.message) }
            }
        }
    }

    private fun openPrintable() {
        // The opening flag drops repeat requests while a fetch is in flight.
        if (currentState.opening) return
        setState { copy(opening = true) }
        viewModelScope.launch {
            when (val result = examRepository.reportCardHtml(studentId, currentState.academicYear)) {
                is AppResult.Success -> {
                    // The flag is cleared before the document opens; for student 42 the name
                    // starts with report-card-42-.
                    setState { copy(opening = false) }
                    openHtmlDocument("report-card-${studentId}-${currentState.academicYear}", result.data)
                }
                is AppResult.Failure -> setState { copy(opening = false, errorMessage = result.error.message) }
            }
        }
    }
}
