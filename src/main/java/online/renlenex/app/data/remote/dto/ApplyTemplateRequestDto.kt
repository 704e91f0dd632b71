/*
 * Serializable holder for optional template and scheme ids plus class and subject id lists, which
 * default to empty.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class ApplyTemplateRequestDto(
    val templateId: Long? = null,
    val schemeId: Long? = null,
    val classIds: List<Long> = emptyList(),
    val subjectIds: List<Long> = emptyList(),
)
