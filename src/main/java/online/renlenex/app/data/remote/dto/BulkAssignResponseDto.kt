/*
 * Holds the count from a bulk assignment; a missing field decodes as zero.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class BulkAssignResponseDto(val assigned: Int = 0)
