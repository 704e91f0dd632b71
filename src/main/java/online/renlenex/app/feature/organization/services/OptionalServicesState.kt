/*
 * Immutable UiState for the optional-services screen; its defaults start loading with no services,
 * and tierForm stays null unless set.
 */
package online.renlenex.app.feature.organization.services

import online.renlenex.app.core.mvi.UiState
import online.renlenex.app.domain.model.OptionalService

data class OptionalServicesState(
    val isLoading: Boolean = true,
    val loadError: String? = null,
    val services: List<OptionalService> = emptyList(),
    val addServiceName: String = "",
    val isAddingService: Boolean = false,
    val tierForm: TierForm? = null,
    val error: String? = null,
) : UiState
