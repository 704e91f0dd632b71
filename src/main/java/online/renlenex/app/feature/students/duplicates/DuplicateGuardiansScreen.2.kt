package online.renlenex.app.feature.students.duplicates

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.SearchOff
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import online.renlenex.app.domain.model.DuplicateConfidence
import online.renlenex.app.theme.extendedColors
import online.renlenex.app.ui.component.AppGreyTag
import online.renlenex.app.ui.component.AppNoticePanel
import online.renlenex.app.ui.component.AppOutlinedPill
import online.renlenex.app.ui.component.AppTag

@Composable
private fun NoMatchPanel(
    query: String,
    onClear: () -> Unit
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        AppNoticePanel(
            title = "No match",
            body = "No parent or child matches “${query.trim()}”.",
            icon = androidx.compose.material.icons.Icons.Outlined.SearchOff
        )
        // Clearing is left to the caller through onClear, because this panel holds no search state
        // of its own.
        AppOutlinedPill(text = "Clear search", onClick = onClear)
    }
}

@Composable
private fun ConfidenceTag(confidence: DuplicateConfidence) {
    when (confidence) {
        // Only HIGH gets the amber warning tint. MEDIUM uses the grey tag. Both show
        // confidence.label as their text.
        DuplicateConfidence.HIGH -> {
            val warning = MaterialTheme.extendedColors.tints.amber
            AppTag(confidence.label, warning.colorContainer, warning.onColorContainer)
        }
        DuplicateConfidence.MEDIUM -> AppGreyTag(confidence.label)
    }
}
