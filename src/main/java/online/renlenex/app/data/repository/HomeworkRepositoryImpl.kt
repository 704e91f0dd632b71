package online.renlenex.app.data.repository

import java.util.concurrent.CancellationException
import online.renlenex.app.data.remote.api.HomeworkApi
import online.renlenex.app.data.remote.dto.CreateHomeworkRequestDto
import online.renlenex.app.data.remote.dto.HomeworkDto
import online.renlenex.app.data.remote.dto.HomeworkOptionsDto
import online.renlenex.app.data.remote.dto.ParentHomeworkDto
import online.renlenex.app.data.remote.dto.UpdateHomeworkRequestDto
import online.renlenex.app.data.remote.toDomainError
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.ChildHomework
import online.renlenex.app.domain.model.ChildHomeworkEntry
import online.renlenex.app.domain.model.Homework
import online.renlenex.app.domain.model.HomeworkClassOption
import online.renlenex.app.domain.model.HomeworkOptions
import online.renlenex.app.domain.model.HomeworkSubjectOption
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
        // Only the entries of the response are mapped and returned, so an empty entries list gives
        // a Success holding an empty list.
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
        // One request carries every class id, and the reply is mapped item by item, so a single
        // create may return a Success holding several Homework values.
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
        // The update request carries no class or subject, so only the dates, body and attachments
        // are sent for the existing id.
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
        // Whatever api.delete returns is discarded, and the explicit Unit makes the block's value
        // Unit so the Success matches AppResult<Unit>.
        api.delete(id); Unit
    }
}

fun HomeworkDto.toDomain() = Homework(
    id = id,
    classId = classId,
    className = className,
    subjectId = subjectId,
    subjectName = subjectName,
    assignedOn = assignedOn,
    dueOn = dueOn,
    body = body,
    attachments = attachments,
    postedByName = postedByName,
    edited = edited,
    canEdit = canEdit,
    photosRemoved = photosRemoved,
)

/**
 * Unlike the other two mappers this one is private, so only options uses it; each class option's
 * subject list is mapped in place, keeping the mine flag.
 */
private fun HomeworkOptionsDto.toDomain() = HomeworkOptions(
    classes = classes.map { cl ->
        HomeworkClassOption(
            classId = cl.classId,
            className = cl.className,
            isClassTeacher = cl.isClassTeacher,
            subjects = cl.subjects.map {
                HomeworkSubjectOption(subjectId = it.subjectId, name = it.name, mine = it.mine)
            },
        )
    },
    photosEnabled = photosEnabled,
    maxPhotos = maxPhotos,
    today = today,
)

/**
 * Builds the child view from the parent response, and every entry becomes a ChildHomeworkEntry
 * with the same field values.
 */
fun ParentHomeworkDto.toDomain() = ChildHomework(
    studentId = studentId,
    className = className,
    today = today,
    entries = entries.map {
        ChildHomeworkEntry(
            id = it.id,
            subjectName = it.subjectName,
            assignedOn = it.assignedOn,
            dueOn = it.dueOn,
            body = it.body,
            attachments = it.attachments,
            teacherName = it.teacherName,
            edited = it.edited,
            photosRemoved = it.photosRemoved,
        )
    },
)
