/*
 * Shows a card that lists the day's homework rows and is driven by a view model. HomeworkTodayCard
 * collects the view model's state, hands RefreshOnRequest a callback that sends the Load intent,
 * and passes the current state to HomeworkTodayContent. HomeworkTodayContent draws the card only
 * when the state has rows. Every clickable element calls the same onOpen callback: the header's
 * "Open" text, each row and the "Post homework" button. The preview builds a state by hand and
 * renders the content composable directly, without the view model.
 */
package online.renlenex.app.feature.homework

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import online.renlenex.app.core.session.RefreshOnRequest
import online.renlenex.app.domain.model.Homework
import online.renlenex.app.domain.model.HomeworkClassOption
import online.renlenex.app.domain.model.HomeworkOptions
import online.renlenex.app.domain.model.HomeworkSubjectOption
import online.renlenex.app.theme.AppTheme
import online.renlenex.app.theme.extendedColors
import online.renlenex.app.ui.component.AppButton
import online.renlenex.app.ui.component.AppPanelCardV2
import online.renlenex.app.ui.component.AppTag
import online.renlenex.app.ui.component.appNavyInk
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun HomeworkTodayCard(
    onOpen: () -> Unit,
    modifier: Modifier = Modifier,
    viewModel: HomeworkTodayViewModel = koinViewModel(),
) {
    val state by viewModel.state.collectAsState()
    // remember keyed on viewModel keeps one lambda across recompositions, so RefreshOnRequest gets
    // a stable callback; a new lambda is built only when a different view model instance is passed
    // in.
    RefreshOnRequest(remember(viewModel) { { viewModel.onIntent(HomeworkTodayIntent.Load) } })
    HomeworkTodayContent(state = state, onOpen = onOpen, modifier = modifier)
}

@Composable
fun HomeworkTodayContent(
    state: HomeworkTodayState,
    onOpen: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val rows = state.rows
    // With no rows the function returns before drawing anything, so the whole card disappears,
    // including the header and the "Post homework" button, rather than showing an empty panel.
    if (rows.isEmpty()) return
    val scheme = MaterialTheme.colorScheme
    val tints = MaterialTheme.extendedColors.tints
    AppPanelCardV2(
        modifier = modifier.fillMaxWidth(),
        title = "Homework today",
        headerAction = {
            Text(
                "Open",
                color = appNavyInk(),
                style = MaterialTheme.typography.labelLarge,
                fontWeight = FontWeight.ExtraBold,
                modifier = Modifier.clickable(onClick = onOpen),
            )
        },
    ) {
        rows.forEachIndexed { index, r ->
            if (index > 0) RowDivider()
            Row(
                Modifier.fillMaxWidth().clickable(onClick = onOpen).padding(horizontal = 16.dp, vertical = 10.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // weight(1f) gives the title and subtitle column all the width left after the tag
                // and the 12dp gap, which pushes the tag to the row's end edge.
                Column(Modifier.weight(1f)) {
                    Text(
                        r.title,
                        style = MaterialTheme.typography.titleSmall,
                        fontWeight = FontWeight.ExtraBold,
                    )
                    Text(
                        r.subtitle,
                        style = MaterialTheme.typography.bodySmall,
                        color = scheme.onSurfaceVariant,
                    )
                }
                // Done rows take the teal tint and all other rows take amber, and the tag's
                // container and text colours both come from that one tone so they always match.
                val tone = if (r.done) tints.teal else tints.amber
                AppTag(r.tag, tone.colorContainer, tone.onColorContainer)
            }
        }
        // Pads the full-width button away from the card edges and the last row, with a larger
        // bottom inset.
        Box(Modifier.padding(start = 16.dp, top = 6.dp, end = 16.dp, bottom = 14.dp), contentAlignment = Alignment.TopStart) {
            AppButton(
                text = "Post homework",
                onClick = onOpen,
                leadingIcon = Icons.Outlined.Add,
                compact = false,
                fullWidth = true,
            )
        }
    }
}

@Preview(widthDp = 400, heightDp = 360)
@Composable
private fun HomeworkTodayCardPreview() {
    AppTheme {
        // Hand-built state with one class option and one entry, so the card renders in the preview
        // without Koin or a running view model.
        HomeworkTodayContent(
            state = HomeworkTodayState(
                options = HomeworkOptions(
                    classes = listOf(
                        HomeworkClassOption(
                            1, "Class 1", false,
                            listOf(HomeworkSubjectOption(1, "Reading", true), HomeworkSubjectOption(2, "Mathematics", true)),
                        ),
                    ),
                    today = "2026-10-04",
                ),
                entries = listOf(
                    Homework(1, 1, "Class 1", 1, "Reading", "2026-10-04", null, "Read page 4", emptyList(), null, false, true, false),
                ),
                loaded = true,
            ),
            onOpen = {},
        )
    }
}
