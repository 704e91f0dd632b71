/*
 * Pairs a class id with the set of subject ids taken from its class subjects. Any non-success
 * result gives an empty set instead of failing.
 */
package online.renlenex.app.feature.exams

import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.ClassSubject
import online.renlenex.app.domain.model.SchoolClass

internal class CreateExamViewModelTaught(private val c: SchoolClass, private val viewModel: CreateExamViewModel) {
    suspend operator fun invoke() = c.id to ((viewModel.exams.classSubjects(c.id) as? AppResult.Success)?.data ?: emptyList<ClassSubject>()).map { it.subjectId }.toSet()
}
