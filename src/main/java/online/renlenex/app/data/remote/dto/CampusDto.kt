/*
 * Serializable campus record from the remote API; address and parentCampusId may be absent in
 * input and then default to null.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class CampusDto(
    val id: Long,
    val organizationId: Long,
    val name: String,
    val code: String,
    val address: String? = null,
    val parentCampusId: Long? = null
)
