/*
 * Wraps the four ID card endpoints of IdCardsApi so single and batch requests return AppResult
 * instead of throwing. Each method converts IdCardSides to its wire value and routes the request
 * through the shared call helper.
 */
package online.renlenex.app.data.repository

import java.util.concurrent.CancellationException
import online.renlenex.app.data.remote.api.IdCardsApi
import online.renlenex.app.data.remote.dto.BatchIdCardRequestDto
import online.renlenex.app.data.remote.toDomainError
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.repository.IdCardRepository
import online.renlenex.app.domain.repository.IdCardSides

/**
 * Fetches ID cards from the server. Each call returns the card content as a string,
 * or a domain error on failure.
 */
class IdCardRepositoryImpl(
    private val idCardsApi: IdCardsApi,
) : IdCardRepository {

    override suspend fun studentCard(studentId: Long, sides: IdCardSides): AppResult<String> = call {
        idCardsApi.studentCard(studentId, sides.wire)
    }

    override suspend fun employeeCard(employeeId: Long, sides: IdCardSides): AppResult<String> = call {
        idCardsApi.employeeCard(employeeId, sides.wire)
    }

    /**
     * Batch variants pack ids, sides, cutGuides and the optional campusId into one
     * BatchIdCardRequestDto body; an empty ids list is forwarded unchanged.
     */
    override suspend fun studentCards(
        ids: List<Long>,
        sides: IdCardSides,
        cutGuides: Boolean,
        campusId: Long?,
    ): AppResult<String> = call {
        idCardsApi.studentCards(BatchIdCardRequestDto(ids, sides.wire, cutGuides, campusId))
    }

    override suspend fun employeeCards(
        ids: List<Long>,
        sides: IdCardSides,
        cutGuides: Boolean,
        campusId: Long?,
    ): AppResult<String> = call {
        idCardsApi.employeeCards(BatchIdCardRequestDto(ids, sides.wire, cutGuides, campusId))
    }

    /**
     * Because call is inline, block may make suspend calls from the enclosing suspend function.
     */
    private inline fun <T> call(block: () -> T): AppResult<T> = try {
        AppResult.Success(block())
    } catch (c: CancellationException) {
        throw c
    } catch (t: Throwable) {
        AppResult.Failure(t.toDomainError())
    }
}
