package online.renlenex.app.feature.students.detail

import online.renlenex.app.domain.model.OptionalService

/** The optional-service picker — a tier chooser. */
data class ServiceForm(
    val catalog: List<OptionalService> = emptyList(),
    val selectedTierId: Long? = null,
    val isLoading: Boolean = true,
    val isSubmitting: Boolean = false,
    val error: String? = null,
)
