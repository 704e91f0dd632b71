package online.renlenex.app.feature.students.duplicates

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import online.renlenex.app.domain.model.DuplicateGuardianPair
import online.renlenex.app.theme.rowChipFitsInline
import online.renlenex.app.ui.component.AppCardHeading

// Body of the duplicate pair card: the heading with its confidence tag, the two guardian
// sides (laid out side by side when wide, stacked otherwise), and the action row.
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun ColumnScope.PairCardContent(
    pair: DuplicateGuardianPair,
    wide: Boolean,
    onIntent: (DuplicateGuardiansIntent) -> Unit,
    busy: Boolean,
) {
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // Blank evidence, including whitespace only, falls back to a generic heading.
        val heading = pair.evidence.ifBlank { "Possible duplicate" }
        if (rowChipFitsInline()) {
            // Heading + confidence chip share the top line.
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // The weight gives the heading the leftover width, so the chip keeps its natural
                // size at the end.
                AppCardHeading(heading, Modifier.weight(1f))
                ConfidenceTag(pair.confidence)
            }
        } else {
            // Stack the heading, chip below.
            AppCardHeading(heading)
            ConfidenceTag(pair.confidence)
        }

        if (wide) {
            // Min intrinsic height plus fillMaxHeight on each side makes both blocks as tall as
            // the taller one, so the two cards line up even when one side has more fields.
            Row(
                modifier = Modifier.height(IntrinsicSize.Min),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // The swap control lives only on the winner side and is null while busy, so a swap
                // cannot start while another action on this pair is still in progress.
                SideBlock(
                    side = pair.winner,
                    isWinner = true,
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight(),
                    onSwap = if (busy) null else ({ onIntent(DuplicateGuardiansIntent.SwapSides(pair)) }),
                )
                // The loser never gets its own swap control, so each pair shows exactly one.
                SideBlock(
                    side = pair.loser,
                    isWinner = false,
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight(),
                    onSwap = null,
                )
            }
        } else {
            SideBlock(
                side = pair.winner,
                isWinner = true,
                modifier = Modifier.fillMaxWidth(),
                onSwap = if (busy) null else ({ onIntent(DuplicateGuardiansIntent.SwapSides(pair)) }),
            )
            SideBlock(
                side = pair.loser,
                isWinner = false,
                modifier = Modifier.fillMaxWidth(),
                onSwap = null,
            )
        }

        // Actions wrap onto further lines when the card is too narrow to fit them on one.
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            PairCardActions(onIntent = onIntent, pair = pair, busy = busy)
        }
    }
}
