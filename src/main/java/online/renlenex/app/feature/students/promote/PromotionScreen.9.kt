package online.renlenex.app.feature.students.promote

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import online.renlenex.app.domain.model.PromotionResult
import online.renlenex.app.domain.model.SchoolClass
import online.renlenex.app.domain.model.StudentSummary
import online.renlenex.app.ui.component.APP_FORM_MAX_WIDTH
import online.renlenex.app.ui.component.AppBanner
import online.renlenex.app.ui.component.AppBannerType
import online.renlenex.app.ui.component.AppButton
import online.renlenex.app.ui.component.AppButtonVariant
import online.renlenex.app.ui.component.AppPageTopBar

@Composable
private fun LoadError(message: String, onRetry: () -> Unit) {
    Column(
        modifier = Modifier.fillMaxSize().padding(top = 8.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        AppBanner(message, AppBannerType.Error)
        AppButton(text = "Retry", onClick = onRetry, variant = AppButtonVariant.Secondary)
    }
}

/**
 * Preview data. fromSession and toSession are both entries of sessions, and each matches its class
 * list's academicSession.
 */
fun samplePromotionState(): PromotionState {
    val sessions = listOf("2026-27", "2027-28")
    val fromClasses = listOf(
        SchoolClass(
            id = 1,
            name = "Class 5",
            section = "A",
            academicSession = "2026-27",
        ),
    )
    val toClasses = listOf(
        SchoolClass(
            id = 2,
            name = "Class 6",
            section = "A",
            academicSession = "2027-28",
        ),
    )
    // These ids match the SchoolClass entries above: 1 is Class 5 A in 2026-27, and 2 is Class 6 A
    // in 2027-28.
    val fromClassId = 1L
    val toClassId = 2L
    // Rows cover PROMOTED, RETAINED and PASSED_OUT, and one row passes false as the third
    // argument, so previews show that case too.
    val rows = listOf(
        PromotionRow(sampleStudent(1, "Aarav", "Reddy", "1024"), PromotionResult.PROMOTED),
        PromotionRow(sampleStudent(2, "Diya", "Kapoor", "1017"), PromotionResult.PROMOTED),
        PromotionRow(sampleStudent(3, "Ishaan", "Mehta", "1112"), PromotionResult.RETAINED),
        PromotionRow(sampleStudent(4, "Kabir", "Verma", "1058"), PromotionResult.PROMOTED),
        PromotionRow(sampleStudent(5, "Meera", "Shah", "0990"), PromotionResult.PASSED_OUT),
        PromotionRow(sampleStudent(6, "Neel", "Joshi", "1201"), PromotionResult.PROMOTED, false),
    )
    return PromotionState(
        isLoading = false,
        fromClassId = fromClassId,
        toClassId = toClassId,
        sessions = sessions,
        fromSession = "2026-27",
        toSession = "2027-28",
        fromClasses = fromClasses,
        toClasses = toClasses,
        rows = rows,
    )
}

/** A sample student enrolled in Class 5 A, for previews. */
private fun sampleStudent(id: Long, firstName: String, lastName: String, rollNumber: String) = StudentSummary(
    id = id,
    rollNumber = rollNumber,
    firstName = firstName,
    lastName = lastName,
    status = "ACTIVE",
    dueAmount = "0",
    parentName = null,
    className = "Class 5",
    classSection = "A",
)

@Composable
private fun promotionContentTopBar(state: PromotionState, onBack: () -> Unit) {
    // Title and subtitle both switch on state.result, so one bar serves both the review stage and
    // the post-promotion undo stage.
    AppPageTopBar(
        title = if (state.result != null) "Promotion done" else "Promote students",
        onBack = onBack,
        subtitle = if (state.result != null) "Undo anyone moved by mistake" else "Year-end move to the next class",
        backLabel = "Students",
        contentMaxWidth = APP_FORM_MAX_WIDTH,
    )
}

@Composable
private fun promotionContentBody(
    state: PromotionState,
    onIntent: (PromotionIntent) -> Unit,
    onBack: () -> Unit,
    wide: Boolean,
    reviewing: Boolean,
) {
    // A result takes precedence over reviewing: once promotion has a result, the result bar
    // replaces the promote bar. When neither holds, no bar is drawn.
    when {
        state.result != null -> ResultBar(onIntent, onBack, wide)
        reviewing -> PromoteBar(state, onIntent, wide)
    }
}

@Composable
private fun AnimatedVisibilityScope.promotionFormErrorBanner(state: PromotionState) {
    // The banner is drawn even when formError is null, with an empty message; nothing here hides
    // it.
    val formError = state.formError ?: ""
    AppBanner(formError, AppBannerType.Error)
}
