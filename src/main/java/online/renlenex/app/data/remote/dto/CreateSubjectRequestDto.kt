/*
 * Request body for creating a subject; only name is required, and every other field falls back to
 * its default.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * With kotlinx Json's default settings, fields left at their defaults are omitted from the encoded
 * body.
 */
@Serializable
data class CreateSubjectRequestDto(
    val name: String,
    val code: String? = null,
    val active: Boolean = true,
    val gradedOnly: Boolean = false,
    val role: String? = null,
    val subjectGroup: String? = null,
    val countsInAggregate: Boolean = true,
    val campusId: Long? = null,
)
