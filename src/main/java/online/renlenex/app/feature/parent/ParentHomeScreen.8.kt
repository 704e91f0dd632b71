package online.renlenex.app.feature.parent

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import online.renlenex.app.core.util.formatInrFull
import online.renlenex.app.domain.model.ChildFees
import online.renlenex.app.theme.BadgeTints
import online.renlenex.app.ui.component.AppFlatCard
import online.renlenex.app.ui.component.AppOutlinedPill
import online.renlenex.app.ui.component.AuthBadge

// Balance card of the parent home screen and the row that lists the bill summary with its action.

@Composable
private fun BalanceCard(
    fees: ChildFees,
    tints: BadgeTints,
    onOpenFees: () -> Unit,
) {
    val scheme = MaterialTheme.colorScheme
    AppFlatCard {
        Row(
            Modifier.padding(horizontal = 16.dp, vertical = 14.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            AuthBadge(Icons.Outlined.Check, tints.teal, size = 40.dp)
            // Weight 1 gives the text column all the space between the badge and the pill, which
            // pushes the pill to the end.
            Column(Modifier.weight(1f)) {
                // Only the advance case shows an amount; otherwise the card states that nothing is
                // due.
                Text(
                    if (fees.isAdvance) {
                        "Paid ahead ${formatInrFull(fees.balance)}"
                    } else {
                        "No fees due"
                    },
                    fontWeight = FontWeight.ExtraBold,
                    style = MaterialTheme.typography.titleSmall,
                )
                Text(
                    if (fees.isAdvance) {
                        "Carried to the next bill"
                    } else {
                        "Everything billed is paid"
                    },
                    color = scheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            AppOutlinedPill("Statement", null, onClick = onOpenFees)
        }
    }
}

// Joins the bill count and due text that are present, followed by the bill action.
@Composable
private fun FlowRowScope.BalanceDates(
    bills: String?,
    due: String?,
    scheme: ColorScheme,
    onOpenFees: () -> Unit,
) {
    // Only the parts that are present are joined, with the dot separator placed between them, so
    // "2 bills" and "due 5 Mar" give "2 bills · due 5 Mar" and a lone part has no separator. A
    // weight with fill = false lets the text use the leftover width without stretching to fill it.
    Text(
        listOfNotNull(bills, due).joinToString(" \u00b7 "),
        Modifier.weight(1f, fill = false),
        color = scheme.onSurface,
        style = MaterialTheme.typography.bodyMedium,
    )
    // Opens the same fees destination as the Statement pill on the balance card.
    AppOutlinedPill("See bill", null, onClick = onOpenFees)
}
