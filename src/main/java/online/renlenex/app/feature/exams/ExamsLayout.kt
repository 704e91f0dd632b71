package online.renlenex.app.feature.exams

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.navigation.NavBackStackEntry
import online.renlenex.app.core.navigation.effectiveWidth
import online.renlenex.app.ui.component.AppFlatCard

/*
 * Reusable layout pieces that make the exam surfaces responsive. Every surface shares
 * these instead of each guessing its own size.
 *
 * Exam pages don't collapse between rail and bar, they simply get *wider*. `examPaneFor`
 * folds the font scale in, so an enlarged accessibility font hands a medium pane the stacked
 * layout instead of squeezing two columns.
 */

/** Below this an exam pane stacks; 600dp is the Material 3 compact/medium boundary. */
private val MEDIUM_MIN = 600.dp
/** At/above this, a side panel fits alongside the main column. */
private val EXPANDED_MIN = 940.dp

/** The side panel's width on an expanded pane — wide enough to read comfortably, narrow enough
 *  to leave the main column the focus. */
val SIDE_PANEL_WIDTH = 320.dp

/**
 * The exam layout pane for a given width + font scale. Pure so it can be reused outside
 * composition.
 */
fun examPaneFor(width: Dp, fontScale: Float): ExamPane {
    val effective = effectiveWidth(width, fontScale)
    return when {
        // Check the wider bound first, since an expanded width also passes the medium test. Both
        // bounds are inclusive, so exactly 940dp is Expanded.
        effective >= EXPANDED_MIN -> ExamPane.Expanded
        effective >= MEDIUM_MIN -> ExamPane.Medium
        else -> ExamPane.Compact
    }
}

/** The exam pane for this screen's width, folding the current font scale in. */
@Composable
fun examPaneFor(width: Dp): ExamPane = examPaneFor(width, LocalDensity.current.fontScale)

/**
 * A two-region layout that stacks on a compact or medium window but sits side by side on an
 * [ExamPane.Expanded] one. Each region scrolls independently when side by side.
 *
 * [sideFirstWhenStacked] orders the stacked column side-block-first while keeping the
 * two-column order main-left/side-right; [showSide] hides the side region entirely.
 */
@Composable
fun ExamTwoPane(
    modifier: Modifier = Modifier,
    sideFirstWhenStacked: Boolean = false,
    showSide: Boolean = true,
    side: @Composable ColumnScope.() -> Unit,
    main: @Composable ColumnScope.() -> Unit,
) {
    BoxWithConstraints(modifier) {
        // The pane comes from the width this layout is given, not the whole screen.
        val pane = examPaneFor(maxWidth)
        // An expanded pane with showSide false takes the stacked path, so main is laid out as a
        // single column.
        if (pane == ExamPane.Expanded && showSide) {
            Row(Modifier.fillMaxWidth()) {
                // Each region has its own scroll state, so the two scroll independently.
                // weight(1f) gives main whatever the fixed-width side panel leaves.
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .verticalScroll(rememberScrollState())
                        .padding(horizontal = 24.dp)
                        .padding(top = 16.dp, bottom = 24.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    content = main,
                )
                Column(
                    modifier = Modifier
                        .width(SIDE_PANEL_WIDTH)
                        .verticalScroll(rememberScrollState())
                        .padding(start = 4.dp, end = 24.dp)
                        .padding(top = 16.dp, bottom = 24.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    content = side,
                )
            }
        } else {
            // Stacked, one scroll state covers both regions.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState())
                    // A medium window gets wider side margins than a compact one.
                    .padding(horizontal = if (pane == ExamPane.Medium) 24.dp else 16.dp)
                    .padding(top = 16.dp, bottom = 24.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // With showSide false, only main is shown in either order.
                if (sideFirstWhenStacked) {
                    if (showSide) side()
                    main()
                } else {
                    main()
                    if (showSide) side()
                }
            }
        }
    }
}

/**
 * Renders [items] as a column of cards, distributed into as many equal columns as the width
 * allows (up to [maxColumns]) — a single column on compact, more on a wide window — so an exam
 * list uses the available space instead of one long full-width strip.
 */
@Composable
fun <T> AdaptiveCards(
    items: List<T>,
    modifier: Modifier = Modifier,
    minCardWidth: Dp = 360.dp,
    maxColumns: Int = 2,
    card: @Composable (T) -> Unit,
) {
    BoxWithConstraints(modifier) {
        val fontScale = LocalDensity.current.fontScale
        // Dp divided by Dp gives a plain Float, and toInt floors it. For example, an effective
        // width of 800dp over 360dp gives 2.2, so 2 columns. coerceIn throws if maxColumns is
        // below 1.
        val columns = (effectiveWidth(maxWidth, fontScale) / minCardWidth)
            .toInt()
            .coerceIn(1, maxColumns)
        // With one column there is no Row or weight, so cards keep their natural width at any
        // maxColumns.
        if (columns <= 1) {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                items.forEach { card(it) }
            }
        } else {
            Row(Modifier.fillMaxWidth()) {
                items.inColumns(columns).forEachIndexed { index, column ->
                    if (index > 0) Spacer(Modifier.size(12.dp))
                    Column(
                        modifier = Modifier.weight(1f),
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                    ) {
                        column.forEach { card(it) }
                    }
                }
            }
        }
    }
}

/** A flat card holding one block of an exam surface, its rows spaced and padded. */
@Composable
fun Card(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) {
    AppFlatCard(modifier.fillMaxWidth()) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp), content = content)
    }
}

/** The thin line between two rows of a [Card]. */
@Composable
fun Rule() {
    HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
}

/** A quiet line standing in for a list that has nothing to show. */
@Composable
fun EmptyNote(text: String) {
    Text(text, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
}

/** Whether the reader's font is enlarged enough that badges make way for the text. */
@Composable
fun largeText(): Boolean = LocalDensity.current.fontScale >= 1.3f

/** A route's id argument (written as text in the route), or -1 when it is missing. */
fun NavBackStackEntry.longArg(name: String): Long = savedStateHandle.get<String>(name)?.toLongOrNull() ?: -1L
