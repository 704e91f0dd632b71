/*
 * Holds a numeric class ID and name, convertible via kotlinx.serialization.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class StoreKitClassDto(
    val classId: Long,
    val name: String,
)
