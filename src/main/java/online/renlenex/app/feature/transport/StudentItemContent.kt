/*
 * Adds one PickRow per student to a lazy list, with its riders entry, stopId, selection and saving
 * flag; the row's callback sends AddToggle.
 */
package online.renlenex.app.feature.transport

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.remember
import online.renlenex.app.domain.model.StudentSummary

internal fun LazyListScope.studentItems(
    students: List<StudentSummary>,
    adding: AddStudentsState,
    onIntent: (RouteIntent) -> Unit,
) {
    // Keyed by id, so ids must be unique; remember keeps each callback stable across
    // recompositions.
    items(students, key = { it.id }) { student ->
        PickRow(
            student,
            adding.riders?.of(student.id),
            adding.stopId,
            student.id in adding.selected,
            adding.saving,
            remember(onIntent, student) { { onIntent(RouteIntent.AddToggle(student.id)) } },
        )
    }
}
