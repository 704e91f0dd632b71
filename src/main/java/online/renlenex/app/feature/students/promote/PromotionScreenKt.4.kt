package online.renlenex.app.feature.students.promote

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import online.renlenex.app.domain.model.PromoteResult
import online.renlenex.app.domain.model.Student

// Lazy list content for the promotion results: a banner item followed by one row per
// outcome, keyed by student id.
private fun LazyListScope.resultStepContent(
    result: PromoteResult,
    state: PromotionState,
    studentsById: Map<String, Student>,
    onIntent: (PromotionIntent) -> Unit,
) {
    item(key = "banner") {
        resultStepBanner(result, state)
    }
    // Compose requires unique keys, so a studentId may appear only once in the results and never
    // equal "banner"; students missing from the map show their raw id.
    itemsIndexed(result.results, key = { _, outcome -> outcome.studentId }) { _, outcome ->
        PromotionRowItem(
            name         = studentsById[outcome.studentId]?.name ?: outcome.studentId,
            rowKind      = outcome.rowKind,
            readOnly     = true,
            onToggle     = {},
        )
    }
}
