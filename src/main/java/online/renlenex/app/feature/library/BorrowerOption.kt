/*
 * Pairs a borrower's type and id with a display name and optional detail.
 */
package online.renlenex.app.feature.library

import online.renlenex.app.domain.model.BorrowerType

data class BorrowerOption(
    val type: BorrowerType,
    val id: Long,
    val name: String,
    val detail: String?,
)
