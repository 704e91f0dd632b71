/*
 * Fetches the student's discounts from the view model's fee repository, not the student
 * repository, by student id.
 */
package online.renlenex.app.feature.students.detail

import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.StudentDiscount

internal class DiscountsDeferredLoader(private val viewModel: StudentDetailViewModel) {
    suspend fun load(): AppResult<List<StudentDiscount>> =
        viewModel.feeRepository.discounts(viewModel.studentId)
}
