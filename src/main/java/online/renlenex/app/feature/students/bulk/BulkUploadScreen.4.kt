package online.renlenex.app.feature.students.bulk

import androidx.compose.foundation.lazy.LazyListScope
import online.renlenex.app.domain.model.ImportPreview
import online.renlenex.app.ui.component.AppBanner
import online.renlenex.app.ui.component.AppBannerType

// Builds the list items for the upload content: the step tracker, the error and template
// messages, and the result, checking, template and file-pick sections.
private fun LazyListScope.bulkUploadContentItems(
    state: BulkUploadState,
    onIntent: (BulkUploadIntent) -> Unit,
    preview: ImportPreview?,
) {
    item(key = "steps") { StepTracker(state.step) }

    // Banners sit outside the when, so both can show with any branch.
    state.errorMessage?.let { msg ->
        item(key = "error") { AppBanner(msg, AppBannerType.Error) }
    }
    state.templateMessage?.let { msg ->
        item(key = "template-msg") {
            AppBanner(msg, AppBannerType.Success)
        }
    }

    when {
        // Order matters: a result outranks validation, which outranks a preview; the template and
        // pick cards show only when none apply.
        state.result != null -> resultItems(state.result, state, onIntent)
        state.isValidating -> item(key = "checking") { CheckingCard() }
        preview != null -> checkItems(preview, state, onIntent)
        else -> {
            item(key = "template") { TemplateCard(state, onIntent) }
            item(key = "pick") { PickFileCard(state, onIntent) }
        }
    }
}
