package online.renlenex.app.domain.model

/** A size being edited; [id] is null for a size that has no id yet. */
data class StoreSizeDraft(
    val id: Long?,
    val label: String,
    val salePrice: String,
    val active: Boolean = true,
)
