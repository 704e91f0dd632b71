/*
 * Serializable campus timetable coverage, with weekly teaching periods, per-class entries and a
 * completion flag.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * When decoding, absent classes or complete fields become an empty list and false.
 */
@Serializable data class TimetableCoverageDto(
    val campusId: Long,
    val teachingPeriodsPerWeek: Int,
    val classes: List<ClassCoverageDto> = emptyList(),
    val complete: Boolean = false,
)
