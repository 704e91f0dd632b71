package online.renlenex.app.data.repository

import java.util.concurrent.CancellationException
import online.renlenex.app.data.remote.toDomainError
import online.renlenex.app.data.remote.api.HomeworkApi
import online.renlenex.app.data.remote.dto.CreateHomeworkRequestDto
import online.renlenex.app.data.remote.dto.UpdateHomeworkRequestDto
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.Homework
import online.renlenex.app.domain.model.HomeworkOptions
import online.renlenex.app.domain.repository.HomeworkRepository

class HomeworkRepositoryImpl(
    private val api: HomeworkApi,
) : HomeworkRepository {

    // Wraps an API call: cancellation propagates, any other error becomes a Failure.
    private inline fun <T> call(block: () -> T): AppResult<T> = try {
        AppResult.Success(block())
    } catch (t: CancellationException) {
        throw t
    } catch (t: Throwable) {
        AppResult.Failure(t.toDomainError())
    }

    override suspend fun options(campusId: Long?): AppResult<HomeworkOptions> =
        call { api.options(campusId).toDomain() }

    override suspend fun list(
        classId: Long?,
        campusId: Long?,
        from: String,
        to: String,
    ): AppResult<List<Homework>> = call {
        api.list(classId = classId, campusId = campusId, from = from, to = to)
            .entries
            .map { it.toDomain() }
    }

    override suspend fun create(
        classIds: List<Long>,
        subjectId: Long,
        assignedOn: String?,
        dueOn: String?,
        body: String,
        attachmentUrls: List<String>,
    ): AppResult<List<Homework>> = call {
        api.create(
            CreateHomeworkRequestDto(
                classIds = classIds,
                subjectId = subjectId,
                assignedOn = assignedOn,
                dueOn = dueOn,
                body = body,
                attachmentUrls = attachmentUrls,
            ),
        ).map { it.toDomain() }
    }

    override suspend fun update(
        id: Long,
        assignedOn: String,
        dueOn: String?,
        body: String,
        attachmentUrls: List<String>,
    ): AppResult<Homework> = call {
        api.update(
            id,
            UpdateHomeworkRequestDto(
                assignedOn = assignedOn,
                dueOn = dueOn,
                body = body,
                attachmentUrls = attachmentUrls,
            ),
        ).toDomain()
    }

    override suspend fun delete(id: Long): AppResult<Unit> = call {
        // Unit is given explicitly so the result is AppResult<Unit> whatever api.delete returns.
        api.delete(id); Unit
    }
}
