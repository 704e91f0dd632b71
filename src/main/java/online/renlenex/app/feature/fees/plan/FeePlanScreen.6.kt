package online.renlenex.app.feature.fees.plan

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import online.renlenex.app.R
import online.renlenex.app.ui.component.*
import online.renlenex.app.ui.theme.*

// Right-aligned decimal amount input; an edited value is highlighted while [dirty] is set.
@Composable
private fun AmountField(
    text: String,
    dirty: Boolean,
    modifier: Modifier,
    onChange: (String) -> Unit,
) {
    val scheme = MaterialTheme.colorScheme
    val field = rememberCaretOwnedText(text)
    // Local state keeps caret and selection; onChange fires only when the text itself differs from
    // [text], so moving the caret never reports an edit.
    BasicTextField(
        value = field.value,
        onValueChange = { tfv ->
            field.value = tfv
            if (tfv.text != text) onChange(tfv.text)
        },
        modifier = modifier,
        textStyle = MaterialTheme.typography.bodyMedium.copy(
            color = scheme.onSurface,
            textAlign = TextAlign.End,
        ),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
        singleLine = true,
        cursorBrush = SolidColor(scheme.primary),
        decorationBox = { inner ->
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(AppRadius.Control))
                    .background(
                        if (dirty) scheme.importedTint.copy(alpha = 0.55f) else scheme.surfaceContainerHigh,
                    )
                    .border(
                        width = 1.dp,
                        color = if (dirty) scheme.import.copy(alpha = 0.35f) else scheme.outlineVariant.copy(alpha = 0.5f),
                        shape = RoundedCornerShape(AppRadius.Control),
                    )
                    .padding(horizontal = 12.dp, vertical = 10.dp),
                contentAlignment = Alignment.CenterEnd,
            ) {
                // The "0" hint appears only while [text] is empty. It is drawn before inner() so
                // the editable field sits on top of it in the same Box.
                if (text.isEmpty()) {
                    Text("0", style = MaterialTheme.typography.bodySmall, color = scheme.onSurfaceVariant)
                }
                inner()
            }
        },
    )
}

// Slides in from the bottom while the fee plan has unsaved changes.
@Composable
private fun SaveBar(
    state: FeePlanState,
    onIntent: (FeePlanIntent) -> Unit,
) {
    // The offset lambdas return the full height, so the bar starts and ends entirely below its own
    // bounds. It hides as soon as hasChanges turns false, even mid-upload.
    AnimatedVisibility(
        visible = state.hasChanges,
        enter = slideInVertically(initialOffsetY = { it }) + fadeIn(),
        exit = slideOutVertically(targetOffsetY = { it }) + fadeOut(),
    ) {
        Column {
            AppDivider()
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(MaterialTheme.colorScheme.surfaceContainerLow)
                    .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // A count of zero or less hides the warning entirely.
                if (state.unknownVshCustomerCount > 0) {
                    RoundedAlert(
                        message = "${state.unknownVshCustomerCount} VSH customers didn’t match a known plan and weren’t included.",
                        tone = AlertTone.Warn,
                    )
                }

                // The count is shown as given, including zero.
                Text(
                    text = "WILL UPDATE ${state.updateCount} CUSTOMERS",
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.fillMaxWidth(),
                )

                // While uploading, the button is disabled, so further taps cannot send a second
                // Upload intent.
                val isUploading = state.phase is FeePlanPhase.Uploading
                PrimaryButton(
                    text = if (isUploading) "Uploading…" else "Upload to Cloud",
                    onClick = { onIntent(FeePlanIntent.Upload) },
                    loading = isUploading,
                    enabled = !isUploading,
                    leading = if (!isUploading) {
                        { Icon(painter = painterResource(R.drawable.ic_cloud_upload), contentDescription = null, modifier = Modifier.size(16.dp)) }
                    } else {
                        // The icon is dropped while uploading, leaving the space to the loading
                        // state.
                        null
                    },
                )
            }
        }
    }
}
