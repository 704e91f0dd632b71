package online.renlenex.app.feature.students.promote

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import online.renlenex.app.domain.model.RolledForwardClasses
import online.renlenex.app.ui.component.APP_FORM_MAX_WIDTH
import online.renlenex.app.ui.component.AppBanner
import online.renlenex.app.ui.component.AppBannerType

// Body of PromotionContent, laid out inside the padding it is given.
@Composable
private fun PromotionBody(
    wide: Boolean,
    state: PromotionState,
    onIntent: (PromotionIntent) -> Unit,
    padding: PaddingValues,
) {
    // The outer box centres the capped form on screens wider than the cap.
    Box(
        modifier =
            Modifier
                .fillMaxSize()
                .padding(padding),
        contentAlignment = Alignment.TopCenter,
    ) {
        // widthIn comes before fillMaxSize so the fill is capped at APP_FORM_MAX_WIDTH, and the
        // side padding falls inside that cap.
        Box(
            modifier =
                Modifier
                    .widthIn(max = APP_FORM_MAX_WIDTH)
                    .fillMaxSize()
                    .padding(horizontal = if (wide) 28.dp else 16.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            // Order matters: loading wins over an error, an error over a result, and the setup
            // form shows only when none of these is set.
            when {
                state.isLoading -> LoadingBlock()

                state.loadError != null ->
                    LoadError(
                        message = state.loadError,
                        onRetry = { onIntent(PromotionIntent.Retry) },
                    )

                state.result != null -> ResultStep(state, onIntent)

                else -> SetupStep(state, onIntent)
            }

            // The form error overlays the top of the content rather than taking a row in it.
            AnimatedVisibility(
                visible = state.result == null && state.formError != null,
                modifier = Modifier.align(Alignment.TopCenter).padding(top = 4.dp),
                enter = fadeIn() + expandVertically(),
                exit = fadeOut() + shrinkVertically(),
            ) {
                // The banner stays composed while it fades out, when formError may already be
                // null, so orEmpty keeps it from failing.
                AppBanner(message = state.formError.orEmpty(), type = AppBannerType.Error)
            }
        }
    }
}

private fun LazyListScope.SetupSessionItem(
    state: PromotionState,
    onIntent: (PromotionIntent) -> Unit,
) {
    item {
        SessionCard(
            state = state,
            onIntent = onIntent,
            modifier = Modifier.padding(bottom = 14.dp),
        )
    }
}

private fun LazyListScope.SetupResultBanner(result: RolledForwardClasses) {
    item {
        val note =
            buildString {
                // With 3 created, 2 fee heads copied and 1 skipped this reads "Created 3 classes
                // for <toYear> and copied 2 fee heads. 1 already existed."
                append("Created ").append(result.created.size)
                append(" classes for ").append(result.toYear)
                if (result.feeHeadsCopied > 0) {
                    append(" and copied ").append(result.feeHeadsCopied).append(" fee heads.")
                } else {
                    append('.')
                }
                // The skipped count is added only when some classes already existed.
                if (result.skipped > 0) append(" ").append(result.skipped).append(" already existed.")
            }
        AppBanner(type = AppBannerType.Success, message = note, modifier = Modifier.padding(bottom = 14.dp))
    }
}

private fun LazyListScope.SetupEmptyItem(state: PromotionState) {
    item {
        EmptyLine(
            title = "Pick a class to promote",
            subtitle = "Its students show here, each with what happens to them in ${state.toYear}.",
        )
    }
}
