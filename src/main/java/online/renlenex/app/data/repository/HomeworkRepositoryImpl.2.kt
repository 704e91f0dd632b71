package online.renlenex.app.data.repository

import online.renlenex.app.data.remote.dto.HomeworkDto
import online.renlenex.app.data.remote.dto.HomeworkOptionsDto
import online.renlenex.app.data.remote.dto.ParentHomeworkDto
import online.renlenex.app.domain.model.ChildHomework
import online.renlenex.app.domain.model.ChildHomeworkEntry
import online.renlenex.app.domain.model.Homework
import online.renlenex.app.domain.model.HomeworkClassOption
import online.renlenex.app.domain.model.HomeworkOptions
import online.renlenex.app.domain.model.HomeworkSubjectOption

/**
 * Public, unlike the options mapper, so code outside this file can map a single homework DTO.
 */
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
 * Private, so only mappers in this file use it. An empty classes or subjects list maps to an empty
 * list.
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
 * Entries carry no class or subject ids and no canEdit flag, unlike Homework; teacherName stands
 * where Homework has postedByName.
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
