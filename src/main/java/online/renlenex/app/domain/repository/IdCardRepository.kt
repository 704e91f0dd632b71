package online.renlenex.app.domain.repository

import online.renlenex.app.domain.model.AppResult

/**
 * Printable ID cards. Each method returns the card document as a string.
 */
interface IdCardRepository {
    /** One student card. */
    suspend fun studentCard(studentId: Long, sides: IdCardSides = IdCardSides.FRONT): AppResult<String>

    /** One employee card. */
    suspend fun employeeCard(employeeId: Long, sides: IdCardSides = IdCardSides.FRONT): AppResult<String>

    /** A batch of student cards as one print sheet. */
    suspend fun studentCards(
        ids: List<Long>,
        sides: IdCardSides,
        cutGuides: Boolean,
        campusId: Long?,
    ): AppResult<String>

    /** A batch of employee cards as one print sheet. */
    suspend fun employeeCards(
        ids: List<Long>,
        sides: IdCardSides,
        cutGuides: Boolean,
        campusId: Long?,
    ): AppResult<String>
}
