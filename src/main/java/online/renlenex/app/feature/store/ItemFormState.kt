/*
 * Immutable state for a store item form: price and low level stay raw input strings, next to size
 * drafts, category choices and saving and error flags.
 */
package online.renlenex.app.feature.store

import online.renlenex.app.core.mvi.UiState
import online.renlenex.app.domain.model.StoreSizeDraft

/**
 * Every field has a default, so ItemFormState() is an empty form with active set to true.
 */
data class ItemFormState(
    val editingId: Long? = null,
    val name: String = "",
    val category: String = "",
    val price: String = "",
    val lowLevel: String = "",
    val active: Boolean = true,
    val hasSizes: Boolean = false,
    val sizes: List<StoreSizeDraft> = emptyList(),
    val categories: List<String> = emptyList(),
    val saving: Boolean = false,
    val error: String? = null,
) : UiState
