/*
 * Serializable thread list with unread total and scope; fields missing from the payload default to
 * an empty list, zero and CAMPUS.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class MessageThreadsResponseDto(
    val threads: List<MessageThreadSummaryDto> = emptyList(),
    val unreadTotal: Int = 0,
    val scope: String = "CAMPUS",
)
