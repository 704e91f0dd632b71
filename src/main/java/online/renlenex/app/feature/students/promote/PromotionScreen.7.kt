package online.renlenex.app.feature.students.promote

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import online.renlenex.app.domain.model.PromoteResult
import online.renlenex.app.domain.model.PromotionResult

@Composable
private fun ResultStep(state: PromotionState, onIntent: (PromotionIntent) -> Unit) {
    // Nothing is drawn until a result exists.
    val result = state.result ?: return
    // With duplicate ids, associate keeps the last row's student.
    val studentsById = state.rows.associate { it.student.id to it.student }
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(top = 4.dp, bottom = 24.dp),
    ) {
        resultStepItems(result, state, studentsById, onIntent, this)
    }
}

/**
 * With no else branch, a new PromotionResult value won't compile until labelled here.
 */
private fun pastTense(result: PromotionResult): String = when (result) {
    PromotionResult.PROMOTED -> "Promoted"
    PromotionResult.RETAINED -> "Retained"
    PromotionResult.PASSED_OUT -> "Passed out"
}
