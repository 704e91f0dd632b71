package online.renlenex.app.domain.model

/** Input for creating or editing a kit, including which classes it is offered to. */
data class StoreKitDraft(
    val name: String,
    /** A fixed kit price, or null when none is set. */
    val setPrice: String?,
    val active: Boolean,
    val classIds: List<Long>,
    /** (itemId, qty) parts. */
    val lines: List<Pair<Long, Int>>,
)
