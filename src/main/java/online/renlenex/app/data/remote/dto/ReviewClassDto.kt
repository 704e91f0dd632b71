/*
 * Serializable record of one class with its status, optional section and publish time, and papers.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Absent section, publishedAt or papers fields decode to their defaults.
 */
@Serializable
data class ReviewClassDto(
    val classId: Long,
    val className: String,
    val section: String? = null,
    val status: String,
    val publishedAt: String? = null,
    val papers: List<ReviewPaperDto> = emptyList(),
)
