/*
 * Carries one student's message thread with optional guardian contact details, a daily SMS count
 * and its messages.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Fields with defaults may be missing from the input, so absent messages decode as empty and
 * absent appInstalled as false.
 */
@Serializable
data class MessageThreadResponseDto(
    val studentId: Long,
    val studentName: String,
    val className: String? = null,
    val photoUrl: String? = null,
    val guardianName: String? = null,
    val guardianPhone: String? = null,
    val appInstalled: Boolean = false,
    val smsRemainingToday: Int? = null,
    val messages: List<ThreadMessageDto> = emptyList(),
)
