package online.renlenex.app.feature.homework

import online.renlenex.app.domain.model.Homework
import online.renlenex.app.domain.model.HomeworkOptions
import online.renlenex.app.domain.model.HomeworkSubjectOption

/**
 * Folds one day's entries over the class/subject options into per-class diaries.
 *
 * Classes from the options come first, in their order; a class with nothing posted and nothing
 * owed is left out. Entries for a class absent from the options are appended afterwards, named
 * after their first entry's class name.
 *
 * Owed subjects are the caller's own subjects with nothing posted yet; [includeOwed] `= false`
 * skips them.
 */
fun diaryFor(
    dayIso: String,
    options: HomeworkOptions,
    entries: List<Homework>,
    includeOwed: Boolean = true,
): List<ClassDiary> {
    // Entries match on the exact string, so a day stored in any other format is never shown.
    // groupBy keeps each class's entries in their original order.
    val byClass = entries.filter { it.assignedOn == dayIso }.groupBy { it.classId }
    val optionClassIds = options.classes.map { it.classId }.toSet()

    val named = options.classes.mapNotNull { option ->
        val posted = byClass[option.classId].orEmpty()
        val postedSubjectIds = posted.map { it.subjectId }.toSet()
        // Owed means subjects marked mine with nothing posted. For example, if subjects 1, 2 and 3
        // are mine and 2 is posted, then 1 and 3 are owed.
        val owed = if (includeOwed) option.subjects.filter { it.mine && it.subjectId !in postedSubjectIds } else emptyList()
        if (posted.isEmpty() && owed.isEmpty()) null
        else ClassDiary(option.classId, option.className, option.isClassTeacher, posted, owed)
    }
    // Entries for classes missing from the options are still shown.
    val unnamed = byClass.filterKeys { it !in optionClassIds }.map { (classId, posted) ->
        ClassDiary(classId, posted.first().className, false, posted, emptyList())
    }
    // Unnamed classes follow in the order they first appear in entries. groupBy never yields an
    // empty list, so posted.first() cannot fail.
    return named + unnamed
}

/**
 * Subjects common to every chosen class, in the first chosen class's order. Empty when the
 * chosen classes share none (or nothing is chosen).
 */
fun subjectsFor(
    classIds: Set<Long>,
    options: HomeworkOptions,
): List<HomeworkSubjectOption> {
    val chosen = options.classes.filter { it.classId in classIds }
    if (chosen.isEmpty()) return emptyList()
    // reduce needs at least one element, which the check above guarantees. For example, {1,2,3} ∩
    // {2,3,4} gives {2,3}.
    val common = chosen.map { it.subjects.map { s -> s.subjectId }.toSet() }.reduce { a, b -> a intersect b }
    return chosen.first().subjects.filter { it.subjectId in common }
}
