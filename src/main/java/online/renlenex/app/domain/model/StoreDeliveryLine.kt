package online.renlenex.app.domain.model

/** One variant line when recording a delivery. */
data class StoreDeliveryLine(
    val variantId: Long,
    val quantity: Int,
    val unitCost: String?,
)
