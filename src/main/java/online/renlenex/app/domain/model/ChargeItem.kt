/*
 * Holds a named charge with an optional text default amount, an active flag and a display order.
 */
package online.renlenex.app.domain.model

data class ChargeItem(
    val id: Long,
    val name: String,
    val defaultAmount: String?,
    val active: Boolean,
    val displayOrder: Int,
)
