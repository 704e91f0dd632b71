/*
 * Adapts the remote classes API to the domain repository contract, turning responses into domain
 * models and failures into AppResult values. Each operation builds a request from its arguments,
 * awaits the suspend API call, maps each returned ClassDto through toSchoolClass, and wraps the
 * outcome. Cancellation is rethrown instead of wrapped, so coroutine cancellation still reaches
 * the caller. The class keeps no state beyond the injected API.
 */
package online.renlenex.app.data.repository

import java.util.concurrent.CancellationException

import online.renlenex.app.data.remote.toDomainError
import online.renlenex.app.data.remote.api.ClassesApi
import online.renlenex.app.data.remote.dto.CreateClassRequestDto
import online.renlenex.app.data.remote.dto.RollForwardRequestDto
import online.renlenex.app.data.remote.dto.UpdateClassRequestDto
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.EditedClass
import online.renlenex.app.domain.model.NewClass
import online.renlenex.app.domain.model.Paged
import online.renlenex.app.domain.model.RolledForwardClasses
import online.renlenex.app.domain.model.SchoolClass
import online.renlenex.app.domain.repository.ClassRepository

/**
 * [ClassRepository] backed by [ClassesApi]: lists, rolls forward, creates,
 * fetches and updates classes.
 */
class ClassRepositoryImpl(private val classesApi: ClassesApi) : ClassRepository {

    override suspend fun list(
        search: String?,
        campusId: Long?,
        academicYear: String?,
    ): AppResult<Paged<SchoolClass>> {
        // list does not use call, but it catches in the same order inline: cancellation first,
        // then any Throwable.
        return try {
            // The page argument is left at the API's default.
            val response = classesApi.list(search, campusId = campusId, academicYear = academicYear)
            // Paging fields are copied straight from the response, so an empty data list still
            // yields a page with the server's total.
            AppResult.Success(
                Paged(
                    items = response.data.map { it.toSchoolClass() },
                    page = response.page,
                    size = response.size,
                    total = response.total,
                ),
            )
        } catch (e: CancellationException) {
            // This catch must come before the Throwable catch, which would otherwise turn a
            // cancelled coroutine into a domain failure.
            throw e
        } catch (e: Throwable) {
            AppResult.Failure(e.toDomainError())
        }
    }

    override suspend fun rollForward(
        fromYear: String,
        toYear: String,
        campusId: Long?,
        copyFees: Boolean,
    ): AppResult<RolledForwardClasses> = call {
        // The arguments are positional, so their order must match the RollForwardRequestDto
        // constructor.
        val response = classesApi.rollForward(
            RollForwardRequestDto(
                fromYear,
                toYear,
                campusId,
                copyFees,
            ),
        )
        // Only the created classes are mapped; skipped and feeHeadsCopied pass through unchanged.
        RolledForwardClasses(
            fromYear = response.fromYear,
            toYear = response.toYear,
            created = response.created.map { it.toSchoolClass() },
            skipped = response.skipped,
            feeHeadsCopied = response.feeHeadsCopied,
        )
    }

    override suspend fun create(newClass: NewClass, campusId: Long?): AppResult<SchoolClass> = call {
        // campusId comes from the parameter rather than from newClass.
        classesApi.create(
            CreateClassRequestDto(
                name = newClass.name,
                section = newClass.section,
                academicYear = newClass.academicYear,
                campusId = campusId,
                monthlyTuitionFee = newClass.monthlyTuitionFee,
                classTeacherId = newClass.classTeacherId,
            ),
        ).toSchoolClass()
    }

    override suspend fun detail(id: Long): AppResult<SchoolClass> = call {
        classesApi.get(id).toSchoolClass()
    }

    override suspend fun update(id: Long, edited: EditedClass): AppResult<SchoolClass> = call {
        // The update request carries no academic year, so this call cannot change it.
        classesApi.update(
            id,
            UpdateClassRequestDto(
                name = edited.name,
                section = edited.section,
                classTeacherId = edited.classTeacherId,
                monthlyTuitionFee = edited.monthlyTuitionFee,
            ),
        ).toSchoolClass()
    }

    /** Runs [block], mapping any failure except cancellation to a domain-level failure. */
    private inline fun <T> call(block: () -> T): AppResult<T> = try {
        // Because call is inline, block can invoke suspend API methods even though its type is not
        // suspend.
        AppResult.Success(block())
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        AppResult.Failure(e.toDomainError())
    }
}
