/*
 * Immutable state for a charge form; change it by copying it with new field values.
 */
package online.renlenex.app.feature.students.detail

import online.renlenex.app.domain.model.ChargeItem

/**
 * The amount stays raw text. The catalog starts flagged as loading, with no item selected.
 */
data class ChargeForm(
    val catalog: List<ChargeItem> = emptyList(),
    val isLoadingCatalog: Boolean = true,
    val selectedItemId: Long? = null,
    val name: String = "",
    val amount: String = "",
    val note: String = "",
    val isSubmitting: Boolean = false,
    val error: String? = null,
)
