/*
 * Drives the certificate register screen: UI intents either change state directly or start
 * repository calls in viewModelScope, whose results come back as state changes or one-off effects.
 * The list reloads on start, Refresh, filter changes, successful cancels and reissues, and
 * DataChanges notices. A cancel, reissue or document fetch is refused while another is running,
 * through the shared working flag.
 */
package online.renlenex.app.feature.certificates

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import online.renlenex.app.core.mvi.MviViewModel
import online.renlenex.app.core.session.DataChanges
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.repository.AuthRepository
import online.renlenex.app.domain.repository.CertificateRepository

/** ViewModel for the certificate register. */
class CertificateRegisterViewModel(
    private val certificateRepository: CertificateRepository,
    private val authRepository: AuthRepository,
    private val dataChanges: DataChanges,
) : MviViewModel<CertificateRegisterState, CertificateRegisterIntent, CertificateRegisterEffect>(
    CertificateRegisterState(),
) {

    private companion object {
        /**
         * Only the first 100 matching certificates are fetched, so total can exceed the list size,
         * and the issued and cancelled counts cover only the loaded page.
         */
        const val PAGE_SIZE = 100
    }

    /**
     * Kept so that a new load cancels the one in flight, and an older response can't overwrite the
     * list for a newer filter.
     */
    private var loadJob: Job? = null

    init {
        // Permission is read once here, so later changes to the user's rights aren't picked up by
        // this screen.
        setState { copy(canManage = canManage()) }
        loadTypes()
        load()
        // Refetch silently whenever certificates change elsewhere.
        viewModelScope.launch { dataChanges.certificatesChanged.collect { load(silent = true) } }
    }

    override fun onIntent(intent: CertificateRegisterIntent) {
        when (intent) {
            CertificateRegisterIntent.Refresh -> load()
            is CertificateRegisterIntent.FilterByType -> {
                // Choosing the filter already in use is ignored, so no reload starts.
                if (intent.type == currentState.typeFilter) return
                setState { copy(typeFilter = intent.type) }
                load()
            }
            is CertificateRegisterIntent.Print -> print(intent.id)
            is CertificateRegisterIntent.OpenCancel -> setState { copy(cancelling = intent.certificate, cancelReason = "", cancelError = null) }
            is CertificateRegisterIntent.SetCancelReason -> setState { copy(cancelReason = intent.reason, cancelError = null) }
            CertificateRegisterIntent.ConfirmCancel -> cancel()
            // The typed reason stays in cancelReason until OpenCancel clears it next time.
            CertificateRegisterIntent.DismissCancel -> setState { copy(cancelling = null, cancelError = null) }
            is CertificateRegisterIntent.OpenReissue -> setState { copy(reissuing = intent.certificate, reissueReason = "") }
            is CertificateRegisterIntent.SetReissueReason -> setState { copy(reissueReason = intent.reason) }
            CertificateRegisterIntent.ConfirmReissue -> reissue()
            CertificateRegisterIntent.DismissReissue -> setState { copy(reissuing = null) }
        }
    }

    /**
     * Having no signed-in user counts as having no permission.
     */
    private fun canManage(): Boolean = authRepository.currentUser()?.can("MANAGE_CERTIFICATES") ?: false

    private fun loadTypes() {
        viewModelScope.launch {
            when (val result = certificateRepository.types()) {
                is AppResult.Success -> setState { copy(types = result.data.filter { it.enabled }) }
                is AppResult.Failure -> Unit // type filter is a nicety; the certificates still load
            }
        }
    }

    /** Loads the register. `silent` keeps the current loading flag as it is (used for the background
     *  refetch when certificates change); otherwise it shows the loading state (first load, Refresh, filter change). */
    private fun load(silent: Boolean = false) {
        // A silent load leaves loading as it is, so a background refetch neither shows the spinner
        // over a shown list nor ends one already running.
        setState { copy(loading = if (silent) loading else true, error = null) }
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            when (val result = certificateRepository.list(type = currentState.typeFilter, size = PAGE_SIZE)) {
                is AppResult.Success -> setState { copy(loading = false, certificates = result.data.data, total = result.data.total) }
                is AppResult.Failure -> setState { copy(loading = false, error = result.error.message) }
            }
        }
    }

    private fun print(id: Long) {
        // The number comes from the loaded list; if the id isn't there, the file name falls back
        // to "certificate".
        openDocument(id, currentState.certificates.firstOrNull { it.id == id }?.certificateNo)
    }

    /** Fetches the HTML certificate document and sends it to the screen to open. Used by both the
     *  Print action and the document opened after a reissue. */
    private fun openDocument(id: Long, certificateNo: String?) {
        // A second request while any action is running is dropped, not queued.
        if (currentState.working) return
        setState { copy(working = true) }
        viewModelScope.launch {
            when (val result = certificateRepository.documentHtml(id)) {
                is AppResult.Success -> {
                    setState { copy(working = false) }
                    // Name the file after the certificate number.
                    sendEffect(CertificateRegisterEffect.OpenDocument(certificateNo?.toFileName() ?: "certificate", result.data))
                }
                is AppResult.Failure -> {
                    setState { copy(working = false) }
                    sendEffect(CertificateRegisterEffect.Error(result.error.message ?: "Couldn't open the certificate"))
                }
            }
        }
    }

    private fun cancel() {
        val target = currentState.cancelling ?: return
        val reason = currentState.cancelReason.trim()
        // Blank or whitespace-only reasons are rejected before the working check, so this error
        // shows even while another action runs.
        if (reason.isEmpty()) {
            setState { copy(cancelError = "Say why it's being cancelled — it stays on the record") }
            return
        }
        if (currentState.working) return
        setState { copy(working = true) }
        viewModelScope.launch {
            when (val result = certificateRepository.cancel(target.id, reason)) {
                is AppResult.Success -> {
                    // The dialog closes only on success; on failure it stays open with the reason
                    // kept for a retry.
                    setState { copy(working = false, cancelling = null, cancelReason = "") }
                    sendEffect(CertificateRegisterEffect.Cancelled(result.data.certificateNo))
                    dataChanges.notifyCertificatesChanged()
                    load()
                }
                is AppResult.Failure -> {
                    setState { copy(working = false) }
                    sendEffect(CertificateRegisterEffect.Error(result.error.message ?: "Couldn't cancel the certificate"))
                }
            }
        }
    }

    private fun reissue() {
        val target = currentState.reissuing ?: return
        if (currentState.working) return
        setState { copy(working = true) }
        viewModelScope.launch {
            // An empty or blank reason is sent as null, because a reason is optional for a
            // reissue, unlike a cancel.
            val reason = currentState.reissueReason.trim().ifEmpty { null }
            when (val result = certificateRepository.reissue(target.id, reason)) {
                is AppResult.Success -> {
                    // working must be reset here, before openDocument below; otherwise its guard
                    // would return and the new document would never open.
                    setState { copy(working = false, reissuing = null, reissueReason = "") }
                    sendEffect(CertificateRegisterEffect.Reissued(result.data.certificateNo))
                    dataChanges.notifyCertificatesChanged()
                    load()
                    // Open the reissued document straight away.
                    openDocument(result.data.id, result.data.certificateNo)
                }
                is AppResult.Failure -> {
                    setState { copy(working = false) }
                    sendEffect(CertificateRegisterEffect.Error(result.error.message ?: "Couldn't reissue the certificate"))
                }
            }
        }
    }
}

/**
 * Slashes become dashes so the number can be used as a file name, e.g. "CRT/12/3" becomes
 * "CRT-12-3".
 */
fun String.toFileName(): String = replace('/', '-')
