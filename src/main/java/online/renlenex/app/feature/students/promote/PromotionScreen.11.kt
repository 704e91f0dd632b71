package online.renlenex.app.feature.students.promote

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import online.renlenex.app.domain.model.PromoteResult
import online.renlenex.app.domain.model.PromotionResult
import online.renlenex.app.theme.ColorFamily
import online.renlenex.app.ui.component.AppBanner
import online.renlenex.app.ui.component.AppBannerType

// This file shows part of the promotion screen: the count and outcome dropdown menus,
// the student row outcome handler, the outcome tag text and the result banner step.
// Used here, declared in other parts:
//   private fun countsLineOutcomeText(outcome: PromotionResult)
//   private fun countsLineOutcomePick(onIntent: (PromotionIntent) -> Unit, outcome: PromotionResult, openState: MutableState<Boolean>)
//   private fun setOutcomeTagOpen(openState: MutableState<Boolean>, value: Boolean)
@Composable
private fun ColumnScope.countsLineMenu(onIntent: (PromotionIntent) -> Unit, openState: MutableState<Boolean>) {
    PromotionResult.entries.forEach { outcome ->
        DropdownMenuItem(
            text = { countsLineOutcomeText(outcome) },
            onClick = { countsLineOutcomePick(onIntent, outcome, openState) },
        )
    }
}

/** One student row's submitted result: a selected outcome forces the student in. */
private fun studentRowOutcome(onIntent: (PromotionIntent) -> Unit, row: PromotionRow, outcome: PromotionResult?) {
    // A null outcome excludes the row. It does not reset the row's stored result.
    if (outcome == null) {
        onIntent(PromotionIntent.RowIncludedChanged(row.student.id, false))
    } else {
        // Inclusion is sent before the result, and only when the row is not already included, so
        // the row is counted when its result changes.
        if (!row.included) onIntent(PromotionIntent.RowIncludedChanged(row.student.id, true))
        onIntent(PromotionIntent.RowResultChanged(row.student.id, outcome))
    }
}

/** Compact outcome tag for a student row. */
@Composable
private fun outcomeTagText(label: String, family: ColorFamily?, scheme: ColorScheme) {
    // Without a colour family the tag falls back to onSurfaceVariant. It always stays on one line.
    Text(
        "$label ▾",
        color = family?.onColorContainer ?: scheme.onSurfaceVariant,
        fontWeight = FontWeight.ExtraBold,
        softWrap = false,
        maxLines = 1,
        style = MaterialTheme.typography.labelMedium,
        modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp),
    )
}

@Composable
private fun outcomeTagItemText(outcome: PromotionResult) {
    Text(outcome.label)
}

private fun outcomeTagPick(onPick: (PromotionResult?) -> Unit, outcome: PromotionResult, openState: MutableState<Boolean>) {
    // The menu is closed before the callback runs, so a pick always dismisses it.
    setOutcomeTagOpen(openState, false)
    onPick(outcome)
}

private fun outcomeTagClear(onPick: (PromotionResult?) -> Unit, openState: MutableState<Boolean>) {
    setOutcomeTagOpen(openState, false)
    onPick(null)
}

@Composable
private fun ColumnScope.outcomeTagMenu(onPick: (PromotionResult?) -> Unit, openState: MutableState<Boolean>) {
    // One item per outcome, in the enum's declaration order.
    PromotionResult.entries.forEach { outcome ->
        DropdownMenuItem(
            text = { outcomeTagItemText(outcome) },
            onClick = { outcomeTagPick(onPick, outcome, openState) },
        )
    }
    HorizontalDivider()
    // Clear reports null to onPick instead of an outcome.
    DropdownMenuItem(text = { Text("Clear") }, onClick = { outcomeTagClear(onPick, openState) })
}

/** Success and error banners once the promotion has run. */
@Composable
private fun LazyItemScope.resultStepItem(result: PromoteResult, state: PromotionState) {
    Column(
        Modifier.padding(bottom = 14.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // Only exactly 1 takes the singular, so 0 reads "0 students".
        val verb = if (result.processed == 1) "student" else "students"
        AppBanner(
            "Moved ${result.processed} $verb into ${result.toAcademicYear}.",
            AppBannerType.Success,
        )
        // A form error is shown below the success banner rather than replacing it. A null error
        // adds nothing.
        state.formError?.let { AppBanner(it, AppBannerType.Error) }
    }
}
