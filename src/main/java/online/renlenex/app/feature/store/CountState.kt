package online.renlenex.app.feature.store

import online.renlenex.app.core.mvi.UiState

data class CountState(
    val variantId: Long = 0L,
    val title: String = "",
    val registerQty: Int = 0,
    val counted: String = "",
    val reason: String = REASONS.first(),
    val note: String = "",
    val saving: Boolean = false,
    val error: String? = null,
) : UiState {
    // Counted minus register quantity; null while the counted text is not a number.
    val change: Int? get() = counted.toIntOrNull()?.let { it - registerQty }

    companion object {
        /**
         * The first entry is the default reason, so reordering this list changes what a fresh
         * count starts with.
         */
        val REASONS = listOf("Miscounted", "Damaged", "Lost", "Sent back")
    }
}
