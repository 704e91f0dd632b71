package online.renlenex.app.ui.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/** The widest a form column grows on large windows. */
val APP_FORM_MAX_WIDTH = 640.dp

/**
 * A titled group of form fields inside a flat card. The line under the title is `subtitle`,
 * `description` or `hint`.
 */
@Composable
fun AppFormSection(
    title: String? = null,
    modifier: Modifier = Modifier,
    subtitle: String? = null,
    description: String? = null,
    hint: String? = null,
    icon: ImageVector? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    AppFlatCard(modifier = modifier.fillMaxWidth()) {
        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                icon?.let { Icon(it, contentDescription = null, modifier = Modifier.padding(end = 8.dp)) }
                title?.let { AppCardHeading(it) }
            }
            (subtitle ?: description ?: hint)?.let {
                Text(it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            content()
        }
    }
}

/**
 * The bottom bar of a form page: the error line, then the submit button, which shows the busy
 * label while the form is sent. Callers name the click, the busy flag, the busy label and the
 * error in several ways; each group's names mean the same thing.
 */
@Composable
fun AppFormSubmitBar(
    label: String,
    onClick: () -> Unit = {},
    isLoading: Boolean = false,
    enabled: Boolean = true,
    loadingLabel: String? = null,
    modifier: Modifier = Modifier,
    onSubmit: (() -> Unit)? = null,
    isSubmitting: Boolean = isLoading,
    busy: Boolean = isSubmitting,
    loading: Boolean = busy,
    submitting: Boolean = loading,
    busyLabel: String? = loadingLabel,
    submittingLabel: String? = busyLabel,
    error: String? = null,
    errorMessage: String? = error,
    submitError: String? = errorMessage,
    wide: Boolean = false,
    expanded: Boolean = wide,
) {
    Surface(modifier.fillMaxWidth(), color = MaterialTheme.colorScheme.surface) {
        Column {
            HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.6f))
            Column(
                Modifier.fillMaxWidth().padding(16.dp),
                horizontalAlignment = if (expanded) Alignment.End else Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                submitError?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }
                AppButton(
                    text = label,
                    onClick = onSubmit ?: onClick,
                    modifier = Modifier.widthIn(max = APP_FORM_MAX_WIDTH),
                    enabled = enabled,
                    loading = submitting,
                    loadingText = submittingLabel,
                    fullWidth = !expanded,
                )
            }
        }
    }
}

/** The grey placeholder of a form while it loads: one block per section title. */
@Composable
fun AppFormSkeleton(
    sections: List<String> = emptyList(),
    modifier: Modifier = Modifier,
    sectionTitles: List<String> = sections,
    blocks: List<String> = sectionTitles,
    labels: List<String> = blocks,
) {
    Column(modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
        labels.forEach { title ->
            AppFormSection(title) {
                repeat(2) { Box(Modifier.fillMaxWidth().height(48.dp).shimmer(RoundedCornerShape(12.dp))) }
            }
        }
    }
}

/**
 * A form in a sheet (phones) or a dialog (wide windows): title, subtitle, the fields, the error
 * line and the actions row. The actions slot (`actions` or `primaryLabel`) is told whether the
 * window is wide.
 */
@Composable
fun AppFormSheet(
    title: String,
    subtitle: String? = null,
    saving: Boolean = false,
    error: String? = null,
    onDismiss: () -> Unit,
    actions: (@Composable (wide: Boolean) -> Unit)? = null,
    primaryLabel: (@Composable (wide: Boolean) -> Unit)? = null,
    submitting: Boolean = saving,
    isSubmitting: Boolean = submitting,
    submitError: String? = error,
    content: @Composable ColumnScope.() -> Unit,
) {
    val wide = with(LocalDensity.current) { LocalWindowInfo.current.containerSize.width.toDp() } >= 600.dp
    AppSheetOrDialog(onDismiss = { if (!isSubmitting) onDismiss() }) {
        Column(Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text(title, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.ExtraBold)
            subtitle?.let { Text(it, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant) }
            content()
            submitError?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }
            (actions ?: primaryLabel)?.invoke(wide)
        }
    }
}

/**
 * The actions row of an [AppFormSheet]: an optional status line, a cancel button and the primary
 * button. Callers name each part in one of several ways; each group's names mean the same thing.
 */
@Composable
fun AppFormSheetActions(
    wide: Boolean = false,
    submitText: String? = null,
    onSubmit: (() -> Unit)? = null,
    isSubmitting: Boolean = false,
    modifier: Modifier = Modifier,
    isExpanded: Boolean = wide,
    showCancel: Boolean = true,
    primaryLabel: String? = submitText,
    onPrimary: (() -> Unit)? = onSubmit,
    submitting: Boolean = isSubmitting,
    saving: Boolean = submitting,
    enabled: Boolean = true,
    submitEnabled: Boolean = enabled,
    cancelLabel: String? = null,
    cancelText: String? = cancelLabel,
    onCancel: (() -> Unit)? = null,
    submittingLabel: String? = null,
    status: String? = null,
) {
    val primary: @Composable (Modifier) -> Unit = { m ->
        AppButton(
            text = status ?: primaryLabel.orEmpty(),
            onClick = { onPrimary?.invoke() },
            modifier = m,
            enabled = submitEnabled,
            loading = saving,
            loadingText = submittingLabel,
            fullWidth = !isExpanded,
        )
    }
    val cancel: @Composable () -> Unit = {
        if (showCancel && cancelText != null && onCancel != null) {
            AppButton(cancelText, onCancel, variant = AppButtonVariant.Text, enabled = !saving, fullWidth = !isExpanded)
        }
    }
    if (isExpanded) {
        Row(modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End)) {
            cancel()
            primary(Modifier)
        }
    } else {
        Column(modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            primary(Modifier)
            cancel()
        }
    }
}
