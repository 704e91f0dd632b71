/*
 * Holds one chosen sale with an optional student id, a name and an amount kept as text.
 */
package online.renlenex.app.feature.store

import online.renlenex.app.domain.model.StoreSale

data class StorePick(
    val studentId: Long?,
    val name: String,
    val amount: String,
    val sale: StoreSale,
)
