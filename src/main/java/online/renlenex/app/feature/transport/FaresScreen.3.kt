package online.renlenex.app.feature.transport

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import online.renlenex.app.theme.extendedColors
import online.renlenex.app.ui.component.AppCardHeading
import online.renlenex.app.ui.component.AppOutlinedPill
import online.renlenex.app.ui.component.AppPanelCardV2

// Fare bands section: heading, the bands panel, the add-band button and any consequence warnings.
@Composable
private fun BandsSection(
    state: FaresState,
    onIntent: (FaresIntent) -> Unit,
    modifier: Modifier,
) {
    val scheme = MaterialTheme.colorScheme
    val warning = MaterialTheme.extendedColors.tints.amber
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        AppCardHeading("Fare bands")

        AppPanelCardV2(Modifier.fillMaxWidth()) {
            val bands = state.bands
            // With no bands, the panel shows an explanation instead of rows. The add button below
            // still appears when editing is allowed.
            if (bands.isEmpty()) {
                Text(
                    "This whole network is one band. Your one common fare applies everywhere, until a second common band is added.",
                    style = MaterialTheme.typography.bodySmall,
                    color = AppColors.TextSecondary(),
                )
            } else {
                // Rows are numbered from 1 for the label. Edits and nudges are sent by band.key,
                // not by position. A band with no draft shows an empty field.
                bands.forEachIndexed { index, band ->
                    SegmentedRow(
                        label = "${ordinal(index + 1)} band",
                        value = state.drafts[band.key] ?: "",
                        onChange = { onIntent(FaresIntent.EditBand(band.key, it)) },
                        field = FieldType.Money,
                        onStepMinus = { onIntent(FaresIntent.NudgeBand(band.key, -1)) },
                        onStepPlus = { onIntent(FaresIntent.NudgeBand(band.key, +1)) },
                        enabled = state.canEdit,
                        containerColor = Color.Transparent,
                        contentColor = scheme.onSurface,
                    )
                }
            }
        }

        // When editing is not allowed, the band rows stay visible but disabled, and no band can be
        // added.
        if (state.canEdit) {
            AppOutlinedPill(
                label = "Add a band",
                icon = Icons.Filled.Add,
                onClick = remember(onIntent) { { onIntent(FaresIntent.AddBand) } },
            )
        }

        val consequences = state.consequences
        // The amber panel appears only when there are consequences, with one text line for each.
        if (consequences.isNotEmpty()) {
            Surface(
                shape = RoundedCornerShape(12.dp),
                color = warning.colorContainer,
                contentColor = warning.onColorContainer,
            ) {
                Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    consequences.forEach { Text(it, style = MaterialTheme.typography.bodySmall) }
                }
            }
        }
    }
}
