/*
 * Renders the fares screen body from a FaresState and passes user actions through onIntent to the
 * months and bands sections. While loading, it shows only a five-row shimmer. Otherwise a
 * scrolling column shows an optional error banner, a warning when editing is not allowed, and then
 * both sections. The measured width decides whether the sections sit side by side or stack.
 */
package online.renlenex.app.feature.transport

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import online.renlenex.app.core.navigation.isWideContent
import online.renlenex.app.ui.component.AppBanner
import online.renlenex.app.ui.component.AppBannerType
import online.renlenex.app.ui.component.AppRowsShimmer
import online.renlenex.app.ui.component.dismissKeyboardOnTap

@Composable
internal fun faresContentBody(
    state: FaresState,
    onIntent: (FaresIntent) -> Unit,
    modifier: Modifier = Modifier,
) {
    // BoxWithConstraints provides maxWidth, so the wide-or-narrow choice follows the space this
    // body actually receives.
    BoxWithConstraints(modifier.fillMaxSize()) {
        val wide = isWideContent(maxWidth)
        if (state.loading) {
            Box(Modifier.fillMaxWidth().padding(16.dp)) { AppRowsShimmer(5) }
            // Returning early leaves out the banners as well, so an error in state stays hidden
            // until loading finishes.
            return@BoxWithConstraints
        }

        // Months and bands side by side on wide screens, stacked (bands first) otherwise.
        val monthsContent: @Composable (Modifier) -> Unit = { m -> monthsCardContent(state = state, onIntent = onIntent, modifier = m) }
        val bandsContent: @Composable (Modifier) -> Unit = { m -> bandsSectionContent(state = state, onIntent = onIntent, modifier = m) }

        Column(
            Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .dismissKeyboardOnTap()
                .padding(if (wide) 24.dp else 16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            state.error?.let { AppBanner(text = it, type = AppBannerType.Error) }
            if (!state.canEdit) AppBanner(text = "Only an admin can change fares. Ask them if a fare or a month is wrong.", type = AppBannerType.Warning)

            if (wide) {
                Row(horizontalArrangement = Arrangement.spacedBy(20.dp), verticalAlignment = Alignment.Top) {
                    // The remaining width is split roughly 1 to 1.2 between months and bands, but
                    // the months card is capped at 520dp.
                    monthsContent(Modifier.widthIn(max = 520.dp).weight(1f))
                    bandsContent(Modifier.weight(1.2f))
                }
            } else {
                // On narrow screens the sections are stacked in the reverse of the wide order, so
                // bands come first.
                bandsContent(Modifier.fillMaxWidth())
                monthsContent(Modifier.fillMaxWidth())
            }
        }
    }
}
