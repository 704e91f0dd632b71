package online.renlenex.app.feature.organization

import online.renlenex.app.core.mvi.UiState

/** Immutable UI state for the organization profile screen. */
data class OrgProfileState(
    val isLoading: Boolean = true,
    val loadError: String? = null,
    val name: String = "",
    val tagline: String = "",
    val phone: String = "",
    val website: String = "",
    val affiliationNo: String = "",
    val address: String = "",
    val country: String = "India",
    val logoUrl: String? = null,
    val isUploadingLogo: Boolean = false,
    val logoError: String? = null,
    val isSubmitting: Boolean = false,
    val errorMessage: String? = null,
    val nameError: String? = null,
    val taglineError: String? = null,
    val phoneError: String? = null,
    val addressError: String? = null,
) : UiState
