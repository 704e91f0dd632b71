/*
 * Backs an organization profile form: it loads the organization when created, copies each field
 * edit into OrgProfileState, uploads a picked logo and saves the edited profile. Every intent
 * passes through onIntent, which either copies one value into state or starts a viewModelScope
 * coroutine that calls the repositories and writes the result back with setState. The
 * isUploadingLogo and isSubmitting flags block a second upload, and a save is refused while a logo
 * upload is still running. A successful logo save or profile update notifies dataChanges, and only
 * a successful update sends the Saved effect.
 */
package online.renlenex.app.feature.organization

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import online.renlenex.app.core.mvi.MviViewModel
import online.renlenex.app.core.session.DataChanges
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.DomainError
import online.renlenex.app.domain.model.EditedOrganization
import online.renlenex.app.domain.repository.OrganizationRepository
import online.renlenex.app.domain.repository.UploadRepository

/**
 * MVI ViewModel for Org Profile.
 */
class OrgProfileViewModel(
    private val organizationRepository: OrganizationRepository,
    private val uploadRepository: UploadRepository,
    private val dataChanges: DataChanges,
) : MviViewModel<OrgProfileState, OrgProfileIntent, OrgProfileEffect>(OrgProfileState()) {

    init {
        // Loading starts as soon as the view model is built, so the form fills without the screen
        // sending Load.
        onIntent(OrgProfileIntent.Load)
    }

    override fun onIntent(intent: OrgProfileIntent) {
        // Only name edits clear errorMessage. Editing other fields leaves it shown.
        when (intent) {
            OrgProfileIntent.Load -> load()
            is OrgProfileIntent.NameChanged ->
                setState { copy(name = intent.value, nameError = null, errorMessage = null) }
            is OrgProfileIntent.TaglineChanged ->
                setState { copy(tagline = intent.value, taglineError = null) }
            is OrgProfileIntent.PhoneChanged ->
                setState { copy(phone = intent.value, phoneError = null) }
            is OrgProfileIntent.WebsiteChanged ->
                setState { copy(website = intent.value) }
            is OrgProfileIntent.AffiliationNoChanged ->
                setState { copy(affiliationNo = intent.value) }
            is OrgProfileIntent.AddressChanged ->
                setState { copy(address = intent.value, addressError = null) }
            is OrgProfileIntent.CountryChanged ->
                setState { copy(country = intent.value) }
            is OrgProfileIntent.LogoPicked ->
                uploadLogo(intent.bytes)
            OrgProfileIntent.Submit -> submit()
        }
    }

    private fun uploadLogo(bytes: ByteArray) {
        // A second pick during a running upload is ignored, not queued, and its bytes are dropped.
        if (currentState.isUploadingLogo) return
        setState { copy(isUploadingLogo = true, logoError = null) }
        viewModelScope.launch {
            // Upload the image first, then save its URL as the organization logo.
            when (val up = uploadRepository.uploadImage(bytes)) {
                is AppResult.Success -> {
                    // The upload result is passed to saveLogo only when the upload succeeds. If
                    // the upload fails, saveLogo is never called and logoError carries the
                    // upload's message.
                    when (val saved = organizationRepository.saveLogo(up.data)) {
                        is AppResult.Success -> {
                            // logoUrl comes from the organization that saveLogo returns, not
                            // directly from the upload result.
                            setState { copy(isUploadingLogo = false, logoUrl = saved.data.logoUrl) }
                            dataChanges.notifyOrganizationChanged()
                        }
                        is AppResult.Failure -> setState { copy(isUploadingLogo = false, logoError = saved.error.message) }
                    }
                }
                is AppResult.Failure -> setState { copy(isUploadingLogo = false, logoError = up.error.message) }
            }
        }
    }

    private fun load() {
        setState { copy(isLoading = true, loadError = null) }
        viewModelScope.launch {
            // Null optional fields become empty strings for the text fields, and a missing country
            // becomes "India". logoUrl stays nullable.
            when (val result = organizationRepository.get()) {
                is AppResult.Success -> {
                    val org = result.data
                    setState {
                        copy(
                            isLoading = false,
                            name = org.name,
                            tagline = org.tagline ?: "",
                            phone = org.phone ?: "",
                            website = org.website ?: "",
                            affiliationNo = org.affiliationNo ?: "",
                            address = org.address ?: "",
                            country = org.country ?: "India",
                            logoUrl = org.logoUrl,
                        )
                    }
                }
                is AppResult.Failure -> setState { copy(isLoading = false, loadError = result.error.message) }
            }
        }
    }

    private fun submit() {
        // The snapshot s is what the coroutine sends, so edits typed after Submit are not part of
        // this request.
        val s = currentState
        // Saving during an upload would send the logoUrl from before the new logo was stored.
        if (s.isSubmitting || s.isUploadingLogo) return
        // isBlank treats whitespace-only input such as "   " as missing. Website, affiliation
        // number and country are never checked.
        val nameErr = if (s.name.isBlank()) "Institute name is required" else null
        val taglineErr = if (s.tagline.isBlank()) "Tagline is required" else null
        val phoneErr = if (s.phone.isBlank()) "Phone number is required" else null
        val addrErr = if (s.address.isBlank()) "Address is required" else null
        // All four error fields are set together, so a field that is now valid has its old error
        // cleared to null. isSubmitting stays false and nothing is launched.
        if (nameErr != null || taglineErr != null || phoneErr != null || addrErr != null) {
            setState {
                copy(
                    nameError = nameErr,
                    taglineError = taglineErr,
                    phoneError = phoneErr,
                    addressError = addrErr,
                )
            }
            return
        }

        setState { copy(isSubmitting = true, errorMessage = null) }
        viewModelScope.launch {
            // Values are trimmed only in the request. For example, state " Acme " is sent as
            // "Acme", while the form keeps the untrimmed text.
            val edit = EditedOrganization(
                name = s.name.trim(),
                tagline = s.tagline.trim(),
                phone = s.phone.trim(),
                website = s.website.trim(),
                address = s.address.trim(),
                country = s.country.trim(),
                logoUrl = s.logoUrl,
                affiliationNo = s.affiliationNo.trim(),
            )
            when (val result = organizationRepository.update(edit)) {
                is AppResult.Success -> {
                    // isSubmitting is cleared before the notification and the Saved effect.
                    setState { copy(isSubmitting = false) }
                    // Notify subscribed screens that the organization changed.
                    dataChanges.notifyOrganizationChanged()
                    sendEffect(OrgProfileEffect.Saved)
                }
                is AppResult.Failure -> handleError(result.error)
            }
        }
    }

    /**
     * Every branch resets isSubmitting, so a failed save can be retried. For example, fieldErrors
     * {name="taken", phone="invalid"} gives nameError "taken" and errorMessage "phone: invalid".
     * "First" follows the map's iteration order. A non-validation error sets only errorMessage and
     * leaves existing field errors as they were.
     */
    private fun handleError(error: DomainError) {
        when (error) {
            is DomainError.Validation -> setState {
                // A name error goes to its field. The first other entry is shown as "key: value"
                // in errorMessage, and any further entries are dropped. An empty map falls back to the
                // error message. If name is the only entry, errorMessage is null.
                copy(
                    isSubmitting = false,
                    nameError = error.fieldErrors["name"],
                    errorMessage = error.fieldErrors.entries.firstOrNull { it.key != "name" }
                        ?.let { "${it.key}: ${it.value}" }
                        ?: if (error.fieldErrors.isEmpty()) error.message else null,
                )
            }
            else -> setState { copy(isSubmitting = false, errorMessage = error.message) }
        }
    }
}
