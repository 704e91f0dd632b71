/*
 * Sibling summary payload; currentBalance stays a String, and only className may be absent.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class SiblingSummaryDto(
    val id: Long,
    val name: String,
    val admissionNo: String,
    val className: String? = null,
    val currentBalance: String,
)
