package online.renlenex.app.domain.model

/** One line of a kit: how many of which item it includes. */
data class StoreKitLine(
    val itemId: Long,
    val itemName: String,
    val hasSizes: Boolean,
    val quantity: Int,
    val lineTotal: String, // what this part costs
)
