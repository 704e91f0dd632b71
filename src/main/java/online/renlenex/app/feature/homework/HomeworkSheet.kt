package online.renlenex.app.feature.homework

import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import kotlinx.datetime.LocalDate
import online.renlenex.app.domain.model.HomeworkOptions
import online.renlenex.app.ui.component.ModalBottomSheetV2

// Modal bottom sheet that hosts the homework editor; dismissing it closes the editor.
@Composable
fun HomeworkSheet(
    draft: HomeworkDraft,
    options: HomeworkOptions,
    today: LocalDate?,
    onIntent: (HomeworkIntent) -> Unit,
) {
    // Skipping the partially expanded state makes the sheet open at full height and hide without a
    // half-height stop.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    ModalBottomSheetV2(
        onDismissRequest = { onIntent(HomeworkIntent.CloseEditor) },
        sheetState = sheetState,
    ) {
        // The sheet's content scope is passed as an argument because sheetContent takes it as a
        // parameter.
        sheetContent(draft, options, today, onIntent, this)
    }
}
