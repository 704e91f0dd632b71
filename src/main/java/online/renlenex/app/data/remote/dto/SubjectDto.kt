/*
 * Holds one subject as a serializable data class, with defaults for any optional fields missing
 * from the input.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * When decoding, only id and name are required; every other property falls back to its declared
 * default.
 */
@Serializable
data class SubjectDto(
    val id: Long,
    val name: String,
    val code: String? = null,
    val displayOrder: Int = 0,
    val active: Boolean = true,
    val gradedOnly: Boolean = false,
    val role: String = "CORE",
    val subjectGroup: String? = null,
    val countsInAggregate: Boolean = true,
    val classIds: List<Long> = emptyList(),
)
