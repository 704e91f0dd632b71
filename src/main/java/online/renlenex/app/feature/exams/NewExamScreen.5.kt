package online.renlenex.app.feature.exams

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ExpandLess
import androidx.compose.material.icons.outlined.ExpandMore
import androidx.compose.material.icons.outlined.Tune
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

// Per-class totals section: a banner summarising how many selected classes have their own
// totals, which toggles the list of per-class overrides below it.
@Composable
private fun ColumnScope.PerClassTotals(
    state: NewExamState,
    onIntent: (NewExamIntent) -> Unit,
    /** Show the overrides section even when it has not been toggled open. */
    openByDefault: Boolean = false,
) {
    val c = MaterialTheme.colorScheme
    // Keeps the order of state.classes, not the order of selection.
    val selected = state.classes.filter { it.id in state.selectedClassIds }
    // With no selected classes or no papers, nothing is drawn, not even the banner.
    if (selected.isEmpty() || state.papers.isEmpty()) return

    // Banner: are any classes off the default?
    val anyOverride = state.overriddenCount > 0
    val bg = if (anyOverride) c.primaryContainer else c.secondaryContainer
    val fg = if (anyOverride) c.onPrimaryContainer else c.onSecondaryContainer

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(bg)
            .clickable { onIntent(NewExamIntent.OverridesToggled) }
            .padding(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(Icons.Outlined.Tune, null, Modifier.size(20.dp), tint = fg)
        Spacer(Modifier.size(12.dp))
        // weight(1f) takes the spare width, keeping both icons at the row's edges.
        Column(Modifier.weight(1f)) {
            Text(
                "Is any class marked out of different totals?",
                style = MaterialTheme.typography.bodyMedium,
                fontWeight = FontWeight.SemiBold,
                color = fg,
            )
            // The count comes from state.overriddenCount, not from the per-paper check the cards
            // use below.
            Text(
                text = if (anyOverride)
                    "${state.overriddenCount} of ${selected.size} class(es) have their own totals"
                else
                    "All ${selected.size} class(es) marked out of the totals above — tap to change",
                style = MaterialTheme.typography.bodySmall,
                color = fg,
            )
        }
        Spacer(Modifier.size(8.dp))
        Icon(
            if (state.showOverrides || openByDefault) Icons.Outlined.ExpandLess else Icons.Outlined.ExpandMore,
            null, Modifier.size(20.dp), tint = fg,
        )
    }

    // With openByDefault set, the list shows even while showOverrides is false. Tapping the banner
    // then changes neither the list nor the arrow.
    if (!state.showOverrides && !openByDefault) return

    AdaptiveCards(selected, minCardWidth = 320.dp, maxColumns = 3) { klass ->
        val common = state.papers.all { p ->
            val o = state.overrides[p.key]?.get(klass.id)
            // A class gets a plain tile only when every paper's override is unset or repeats the
            // paper's own three totals. The o!! is reached only when isUnset(o) is false.
            isUnset(o) || (o!!.maxMarks == p.maxMarks && o.maxTerm1 == p.maxTerm1 && o.maxTerm2 == p.maxTerm2)
        }
        if (common) {
            // Same totals as the exam's: a plain tile.
            ClassTile(
                klassId = klass.id,
                name = klass.name,
                count = state.papers.size,
                noun = "paper",
                onClick = { onIntent(NewExamIntent.AdjustClass(klass.id)) },
            )
        } else {
            // The 320.dp minimum width matches minCardWidth so an editor card is never narrower
            // than a tile.
            ClassEditor(
                klassId = klass.id,
                name = klass.name,
                subtitle = "Marked out of these totals — change",
                papers = state.papers,
                overrides = state.overrides,
                onIntent = onIntent,
                modifier = Modifier.defaultMinSize(minWidth = 320.dp),
            )
        }
    }
    // This checks showOverrides alone, so a list opened only by openByDefault shows no hint.
    if (state.showOverrides) {
        Text(
            "Totals can also be changed per class after the exam is created — the class's Papers button on the exam.",
            style = MaterialTheme.typography.bodySmall,
            color = c.onSurfaceVariant,
        )
    }
}
