/*
 * Immutable discount form state that defaults to the percent kind and keeps the value as raw text.
 */
package online.renlenex.app.feature.students.detail

import online.renlenex.app.domain.model.DiscountKind

/**
 * headNames is a set, so selecting the same head twice adds nothing.
 */
data class DiscountForm(
    val label: String = "",
    val kind: DiscountKind = DiscountKind.PERCENT,
    val value: String = "",
    val headNames: Set<String> = emptySet(),
    val availableHeads: List<String> = emptyList(),
    val labelError: String? = null,
    val valueError: String? = null,
    val isSubmitting: Boolean = false,
    val error: String? = null,
)
