/*
 * Serializable import request carrying raw CSV text; the defaults on duplicateMode and campusId
 * let JSON omit them.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class ImportRequestDto(
    val type: String,
    val duplicateMode: String = "SKIP",
    val campusId: Long? = null,
    val csv: String,
)
