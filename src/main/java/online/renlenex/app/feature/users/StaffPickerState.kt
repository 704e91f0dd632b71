/*
 * Holds the staff picker's search query, matching employee summaries, a loading flag and an
 * optional error message.
 */
package online.renlenex.app.feature.users

import online.renlenex.app.domain.model.EmployeeSummary

data class StaffPickerState(
    val query: String = "",
    val results: List<EmployeeSummary> = emptyList(),
    val isLoading: Boolean = false,
    val errorMessage: String? = null,
)
