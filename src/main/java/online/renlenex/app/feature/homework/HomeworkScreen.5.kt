package online.renlenex.app.feature.homework

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import online.renlenex.app.domain.model.HomeworkClassOption
import online.renlenex.app.theme.AppTheme
import online.renlenex.app.theme.extendedColors
import online.renlenex.app.ui.preview.FontScalePreviews

/**
 * A 1dp wide line filling its parent's height, at 60% of the outlineVariant alpha.
 */
@Composable
private fun HorizontalDividerVertical() {
    Box(
        Modifier
            .width(1.dp)
            .fillMaxHeight()
            .background(
                MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.6f),
            ),
    )
}

/**
 * One selectable row in the class list: the class name plus a one-line summary of how much
 * homework is set for the selected day.
 */
@Composable
fun ClassPaneRow(
    c: HomeworkClassOption,
    state: HomeworkState,
    selected: Boolean,
    onClick: () -> Unit,
) {
    val scheme = MaterialTheme.colorScheme
    // The diary is looked up only when a day is selected, so no day means "nothing set". The day
    // is compared with today by string form, and a class missing from the result also gives null.
    val diary = state.day?.toString()?.let { today ->
        diaryFor(today, state.options, state.entries, today == state.today?.toString())
            .firstOrNull { d -> d.classId == c.classId }
    }
    val summary = buildString {
        if (c.isClassTeacher) append("your class \u00b7 ")
        append(
            when {
                diary == null -> "nothing set"
                // With nothing outstanding only the count shows; otherwise the total adds the
                // not-posted ones, e.g. 2 entries and 3 not posted read "2 of 5 set".
                diary.notPosted.isEmpty() -> "${diary.entries.size} set"
                else -> "${diary.entries.size} of ${diary.entries.size + diary.notPosted.size} set"
            },
        )
    }
    // The background and click come before the padding, so the tint and the tap area cover the
    // padded edges too.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(if (selected) MaterialTheme.extendedColors.tints.navy.colorContainer else scheme.surface)
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 12.dp),
    ) {
        // The selected text colour pairs with the navy container behind it.
        Text(
            c.className,
            style = MaterialTheme.typography.titleSmall,
            fontWeight = FontWeight.ExtraBold,
            color = if (selected) MaterialTheme.extendedColors.tints.navy.onColorContainer else scheme.onSurface,
        )
        Text(
            summary,
            style = MaterialTheme.typography.bodySmall,
            color = scheme.onSurfaceVariant,
        )
    }
}

// ---- previews -------------------------------------------------------------------------

@Preview(widthDp = 400, heightDp = 860)
@Composable
private fun HomeworkPhonePreview() {
    AppTheme(darkTheme = false) { PreviewHomeworkContent() }
}

@Preview(widthDp = 400, heightDp = 860)
@Composable
private fun HomeworkPhoneDarkPreview() {
    AppTheme(darkTheme = true) { PreviewHomeworkContent() }
}

@FontScalePreviews
@Composable
private fun HomeworkFontScalePreview() {
    AppTheme(darkTheme = false) { PreviewHomeworkContent() }
}

@Preview(widthDp = 1000, heightDp = 640)
@Composable
private fun HomeworkWidePreview() {
    AppTheme(darkTheme = false) { PreviewHomeworkContent() }
}
