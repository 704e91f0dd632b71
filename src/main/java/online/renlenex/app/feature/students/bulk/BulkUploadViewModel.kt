/*
 * Holds the state of one bulk import for a single ImportType and turns user intents into
 * repository calls. A picked file's text is kept in csv and sent to validate, and a successful
 * validation fills preview. Commit requires that preview and sends the same text with the chosen
 * duplicate mode. Each repository call runs in viewModelScope and writes its outcome back through
 * setState, with busy flags that block repeated downloads and commits. After a successful commit
 * it notifies DataChanges when rows were imported and emits Committed.
 */
package online.renlenex.app.feature.students.bulk

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import online.renlenex.app.core.mvi.MviViewModel
import online.renlenex.app.core.platform.saveTextFile
import online.renlenex.app.core.session.DataChanges
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.ImportType
import online.renlenex.app.domain.repository.AuthRepository
import online.renlenex.app.domain.repository.CampusRepository
import online.renlenex.app.domain.repository.ImportRepository

/**
 * Drives the bulk-import flow: template download → upload → validation
 * preview → commit.
 *
 * File saving goes through the platform layer.
 */
class BulkUploadViewModel(
    private val type: ImportType,
    private val importRepository: ImportRepository,
    private val campusRepository: CampusRepository,
    private val authRepository: AuthRepository,
    private val dataChanges: DataChanges,
) : MviViewModel<BulkUploadState, BulkUploadIntent, BulkUploadEffect>(BulkUploadState(type = type)) {

    /** Raw CSV of the uploaded file — kept so a commit imports exactly what was validated. */
    private var csv: String? = null

    override fun onIntent(intent: BulkUploadIntent) = when (intent) {
        BulkUploadIntent.DownloadTemplate -> downloadTemplate()
        is BulkUploadIntent.FilePicked -> onFilePicked(intent.fileName, intent.csv)
        is BulkUploadIntent.DuplicateModeChanged ->
            setState { copy(duplicateMode = intent.mode) }
        BulkUploadIntent.Commit -> commit()
        // Clearing csv also makes any validation still in flight drop its result, because the
        // identity check in onFilePicked then fails.
        BulkUploadIntent.Reset -> {
            csv = null
            setState { BulkUploadState(type = type) }
        }
    }

    /** The campus acted on; null unless the user is a super admin. */
    private fun campusId(): Long? =
        if (authRepository.currentUser()?.isSuperAdmin == true) {
            // Users who are not super admins send null as the campus id for both validate and
            // commit.
            campusRepository.activeCampusId()
        } else {
            null
        }

    private fun downloadTemplate() {
        // Ignores repeated download requests while one is already running.
        if (currentState.isDownloadingTemplate) return
        setState { copy(isDownloadingTemplate = true, templateMessage = null, errorMessage = null) }
        viewModelScope.launch {
            when (val result = importRepository.template(type)) {
                is AppResult.Success -> {
                    // A failed save is caught so the download flag is still reset; the outcome
                    // then sets exactly one of templateMessage or errorMessage.
                    val saved = runCatching {
                        saveTextFile(
                            fileName = "renlenex-${type.value.lowercase()}-import-template.csv",
                            content = result.data,
                            mimeType = "text/csv",
                        )
                    }
                    setState {
                        copy(
                            isDownloadingTemplate = false,
                            templateMessage = "Template downloaded — fill it in, then upload.".takeIf { saved.isSuccess },
                            errorMessage = saved.exceptionOrNull()?.let { "Couldn't save the template" },
                        )
                    }
                }
                is AppResult.Failure -> setState {
                    copy(isDownloadingTemplate = false, errorMessage = result.error.message)
                }
            }
        }
    }

    private fun onFilePicked(fileName: String, content: String) {
        // Stored before the launch so that a reset or a later pick during validation replaces it,
        // which the identity check below detects.
        csv = content
        // Clearing preview here keeps commit blocked until this file has passed validation.
        setState {
            copy(
                fileName = fileName,
                isValidating = true,
                preview = null,
                result = null,
                errorMessage = null,
                templateMessage = null,
            )
        }
        viewModelScope.launch {
            // campusId() is read inside the coroutine, so it uses the active campus at that
            // moment.
            val result = importRepository.validate(type, content, campusId())
            // A newer pick or a reset replaced this file; its outcome no longer applies.
            if (csv !== content) return@launch
            when (result) {
                is AppResult.Success -> setState { copy(isValidating = false, preview = result.data) }
                is AppResult.Failure -> {
                    // A rejected file also loses its name, so the state holds no file, and preview
                    // stays null so commit stays blocked.
                    setState {
                        copy(
                            isValidating = false,
                            fileName = null,
                            errorMessage = result.error.message,
                        )
                    }
                }
            }
        }
    }

    private fun commit() {
        val content = csv ?: return
        // The snapshot is taken before launching, so the duplicate mode sent is the one in effect
        // at the request, even if it changes while the commit runs.
        val state = currentState
        // preview is null while validating and after a failed validation, so this check also
        // blocks committing a file that has not been validated.
        if (state.isCommitting || state.preview == null) return
        setState { copy(isCommitting = true, errorMessage = null) }
        viewModelScope.launch {
            when (val result = importRepository.commit(type, content, state.duplicateMode, campusId())) {
                is AppResult.Success -> {
                    setState { copy(isCommitting = false, result = result.data) }
                    // Tell the affected lists to reload.
                    if (result.data.successCount > 0) {
                        when (type) {
                            ImportType.TEACHER -> dataChanges.notifyStaffChanged()
                            else -> dataChanges.notifyStudentsChanged()
                        }
                    }
                    // Sent after every successful commit, including one that imported zero rows.
                    sendEffect(BulkUploadEffect.Committed)
                }
                is AppResult.Failure -> setState {
                    // csv and preview are kept, so the same validated file can be committed again.
                    copy(isCommitting = false, errorMessage = result.error.message)
                }
            }
        }
    }
}
