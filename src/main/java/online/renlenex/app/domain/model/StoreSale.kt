package online.renlenex.app.domain.model

/**
 * One checkout cart line: an item variant or a kit. `kitSizes` holds the
 * size choices for a kit; simple items leave it empty.
 */
data class StoreSale(
    val variantId: Long? = null,
    val kitId: Long? = null,
    val quantity: Int = 1,
    val kitSizes: List<Pair<Long, Long>> = emptyList(),
)
