package online.renlenex.app.domain.model

/** A sized option inside a line. */
data class StoreIssueSize(val variantId: Long, val sizeLabel: String, val stockQty: Int)
