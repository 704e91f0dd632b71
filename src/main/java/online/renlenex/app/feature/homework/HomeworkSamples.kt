/*
 * Builds fixed sample homework data from one pinned day. The hw helper turns short positional
 * arguments into Homework records. Those records form the entry list, and that list and the class
 * and subject options are then combined into a ready HomeworkState. Because every object is built
 * at object initialisation from the same constants, repeated reads give equal values.
 */
package online.renlenex.app.feature.homework

import kotlinx.datetime.LocalDate
import online.renlenex.app.domain.model.Homework
import online.renlenex.app.domain.model.HomeworkClassOption
import online.renlenex.app.domain.model.HomeworkOptions
import online.renlenex.app.domain.model.HomeworkSubjectOption

/**
 * Placeholder homework for shell and preview development.
 */
object HomeworkSamples {
    /**
     * A fixed day keeps previews the same on every run; entries, options.today and state all
     * use it.
     */
    val today = LocalDate(2026, 10, 4)

    /**
     * photos is a count that yields that many placeholder paths, numbered from 0 per id. edited
     * is always false.
     */
    fun hw(
        id: Long, classId: Long, cls: String, subjectId: Long, subject: String,
        body: String, by: String?, due: String? = null, photos: Int = 0, day: LocalDate = today,
        canEdit: Boolean = true,
    ) = Homework(
        id = id, classId = classId, className = cls,
        subjectId = subjectId, subjectName = subject,
        assignedOn = day.toString(), dueOn = due, body = body,
        attachments = List(photos) { i -> "/uploads/sample-$id-$i.jpg" },
        postedByName = by, edited = false, canEdit = canEdit, photosRemoved = false,
    )

    /** 7-A carries four subjects; 8-B is Science only. */
    val options = HomeworkOptions(
        classes = listOf(
            HomeworkClassOption(
                1, "Class 7-A", isClassTeacher = true, subjects = listOf(
                    HomeworkSubjectOption(10, "Mathematics", mine = true),
                    HomeworkSubjectOption(11, "Science", mine = true),
                    HomeworkSubjectOption(12, "English", mine = true),
                    HomeworkSubjectOption(13, "Hindi", mine = true),
                ),
            ),
            HomeworkClassOption(
                2, "Class 8-B", isClassTeacher = false, subjects =
                listOf(HomeworkSubjectOption(11, "Science", mine = true)),
            ),
        ),
        today = today.toString(),
    )

    /**
     * Arguments after the author run as due date, photo count, assigned day and canEdit. For
     * example, entry 1 gets two paths, sample-1-0 and sample-1-1, and cannot be edited. Entries 2
     * and 3 are editable, and 3 is the only one in class 2. Entry 4 is assigned two days before
     * today with no due date, so entries span more than one day.
     */
    val entries = listOf(
        hw(
            1, 1, "Class 7-A", 10, "Mathematics",
            "Ex 4.2, Q1–10. Show working in the fair notebook.",
            "Ravi Kumar", "2026-10-06", 2, today, false,
        ),
        hw(
            2, 1, "Class 7-A", 11, "Science", "Draw and label the water cycle.",
            "You", null, 1, today, true,
        ),
        hw(
            3, 2, "Class 8-B", 11, "Science",
            "Read ch. 6 and answer Q1–4 in the notebook.", "You", "2026-10-07", 0, today, true,
        ),
        hw(
            4, 1, "Class 7-A", 12, "English", "Learn spellings, list 7.",
            "Priya Sharma", null, 0, LocalDate(2026, 10, 2), false,
        ),
    )

    /**
     * selectedClassId 1 matches the first class option, and three of the four entries belong to
     * that class. Both today and day are set to the pinned date.
     */
    val state = HomeworkState(
        loading = false,
        options = options,
        today = today,
        day = today,
        entries = entries,
        selectedClassId = 1L,
    )
}
