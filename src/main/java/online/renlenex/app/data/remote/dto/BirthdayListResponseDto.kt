/*
 * Carries a date with its list of birthday students from a serialized response.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Both fields have defaults, so decoding succeeds when either is absent.
 */
@Serializable
data class BirthdayListResponseDto(
    val date: String = "",
    val students: List<BirthdayStudentDto> = emptyList(),
)
