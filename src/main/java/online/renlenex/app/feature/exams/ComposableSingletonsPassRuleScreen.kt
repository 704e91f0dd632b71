/*
 * Renders PassRuleContent in two IDE previews, one with previewRule as is and one with its rule
 * field set to "ALLOW_COMPARTMENT", each wrapped in the theme background; PercentLabel shows a
 * lone percent sign.
 */
package online.renlenex.app.feature.exams

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview

@Composable
private fun PercentLabel() {
    Text("%")
}

@Preview
@Composable
private fun PassRulePreview() {
    Box(modifier = Modifier.background(MaterialTheme.colorScheme.background)) {
        // Empty callbacks mean edits and saves do nothing in the preview.
        PassRuleContent(rule = previewRule, onChange = {}, onSave = {})
    }
}

@Preview
@Composable
private fun PassRuleAllowCompartmentPreview() {
    Box(modifier = Modifier.background(MaterialTheme.colorScheme.background)) {
        // copy replaces only rule and keeps every other previewRule field, so the two previews
        // differ in that one value.
        PassRuleContent(rule = previewRule.copy(rule = "ALLOW_COMPARTMENT"), onChange = {}, onSave = {})
    }
}
