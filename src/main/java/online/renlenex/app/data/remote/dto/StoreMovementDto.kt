package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/** One store ledger movement row. Money amounts are carried as strings. */
@Serializable
data class StoreMovementDto(
    val id: Long,
    val variantId: Long,
    val sizeLabel: String? = null,
    val type: String,
    val qty: Int,
    val balanceAfter: Int,
    val movedOn: String,
    val reason: String? = null,
    val supplier: String? = null,
    val studentId: Long? = null,
    val studentName: String? = null,
    val amount: String? = null,
    val unitCost: String? = null,
    val createdAt: String,
)
