/*
 * Builds the small formatting helpers and Compose pieces that exam screens share: date and weight
 * text, coloured status tags, a result format picker and a proportional weight bar. Each
 * composable draws from its parameters and holds no state of its own. ResultFormatPicker shows the
 * caller's `selected` and `scaleId` and reports taps through `onSelect` and `onScale`, so the
 * caller must pass the new values back for the highlight to move. The weight text helpers differ:
 * examLine trims a weight string with asShare, while WeightBar formats Double shares with
 * trimShare.
 */
package online.renlenex.app.feature.exams

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import kotlinx.datetime.LocalDate
import online.renlenex.app.core.util.displayDate
import online.renlenex.app.domain.model.ExamStage
import online.renlenex.app.domain.model.GradeScale
import online.renlenex.app.domain.model.ResultFormat
import online.renlenex.app.domain.model.ReviewPaper
import online.renlenex.app.theme.extendedColors
import online.renlenex.app.ui.component.AppDropdownField
import online.renlenex.app.ui.component.AppGreyTag
import online.renlenex.app.ui.component.AppTag
import online.renlenex.app.ui.component.TextButtonV2

/** Day and month only, no year; null when the date is missing or won't parse. */
internal fun dayMonth(iso: String?): String? = runCatching {
    // A null `iso` makes `!!` throw inside runCatching, so it becomes null like any parse failure.
    // `take(10)` keeps only the yyyy-MM-dd part of a longer timestamp. The last space-separated
    // word of the formatted text is then dropped; text with no space comes back whole.
    displayDate(LocalDate.parse(iso!!.take(10))).substringBeforeLast(' ')
}.getOrNull()

/** A weight as it should read: no trailing zeros or ".". */
internal fun String.asShare(): String = if (contains('.')) trimEnd('0').trimEnd('.') else this

/**
 * The line under a row: the exam's share of the final, and its result format.
 */
internal fun examLine(weight: String?, format: String): String {
    // A null weight and a weight that trims to "0" give the same text. For example, "0.00" trims
    // to "0" and reads "Not in the final", while "25.50" reads "25.5% of final".
    val share = weight?.let {
        // asShare trims only when there is a dot, so "100" stays "100" rather than losing its
        // zeros.
        val v = it.asShare()
        if (v == "0") "Not in the final" else "$v% of final"
    } ?: "Not in the final"
    // Any null label is dropped by listOfNotNull, which leaves the share text alone with no " · "
    // separator.
    val how = ResultFormat.label(format)
    return listOfNotNull(share, how).joinToString(" · ")
}

/** The stage in words. */
@Composable
internal fun ExamStageTag(stage: ExamStage) {
    val c = MaterialTheme.extendedColors.tints
    when (stage) {
        ExamStage.PUBLISHED -> AppTag("Published", c.teal.colorContainer, c.teal.onColorContainer)
        ExamStage.MARKING -> AppTag("Marking", c.amber.colorContainer, c.amber.onColorContainer)
        ExamStage.NOT_STARTED -> AppGreyTag("Not started")
    }
}

/**
 * Maps a raw status string to a tag. Only the exact strings "PUBLISHED" and "READY" get their own
 * tags; any other value, including an unknown or differently cased one, shows as Marking.
 */
@Composable
internal fun ClassStatusTag(status: String) {
    val c = MaterialTheme.extendedColors.tints
    when (status) {
        "PUBLISHED" -> AppTag("Published", c.teal.colorContainer, c.teal.onColorContainer)
        "READY" -> AppTag("Ready to publish", c.navy.colorContainer, c.navy.onColorContainer)
        else -> AppTag("Marking", c.amber.colorContainer, c.amber.onColorContainer)
    }
}

/**
 * Where one review paper stands, in plain words.
 */
@Composable
internal fun PaperStatusTag(paper: ReviewPaper) {
    val c = MaterialTheme.extendedColors.tints
    // A paper being marked shows its progress as counts, such as "3 / 10" for 3 entered of 10
    // expected. Any status other than the three named ones falls through to the grey Not started
    // tag.
    when (paper.status) {
        "SUBMITTED" -> AppTag("✓ Submitted", c.teal.colorContainer, c.teal.onColorContainer)
        "SENT_BACK" -> AppTag("Sent back", c.plum.colorContainer, c.plum.onColorContainer)
        "MARKING" -> AppTag(
            "${paper.entered} / ${paper.expected}",
            c.amber.colorContainer,
            c.amber.onColorContainer,
        )
        else -> AppGreyTag("Not started")
    }
}

/**
 * The result format, as tappable cards, plus the grade scale when the
 * chosen format uses grades.
 */
@Composable
internal fun ResultFormatPicker(
    selected: String,
    onSelect: (String) -> Unit,
    scales: List<GradeScale>,
    scaleId: Long?,
    onScale: (Long?) -> Unit,
    enabled: Boolean = true,
    onEditScales: (() -> Unit)? = null,
) {
    val colors = MaterialTheme.colorScheme
    val navy = MaterialTheme.extendedColors.tints.navy
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Cards follow the order of ResultFormat.ALL. If `selected` matches none of them, no card
        // is highlighted, but the grade scale section still depends on `selected` alone.
        ResultFormat.ALL.forEach { format ->
            val on = format == selected
            // The chosen card gets the navy fill and a 2dp navy border, and the others get a 1dp
            // surfaceVariant border. With `enabled` false the cards stop taking clicks but keep
            // their highlight.
            Surface(
                onClick = { onSelect(format) },
                modifier = Modifier.fillMaxWidth().heightIn(min = 52.dp),
                enabled = enabled,
                shape = RoundedCornerShape(12.dp),
                color = if (on) navy.colorContainer else colors.surface,
                border = BorderStroke(
                    if (on) 2.dp else 1.dp,
                    if (on) navy.onColorContainer else colors.surfaceVariant,
                ),
            ) {
                Row(
                    modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    RadioDot(on)
                    Column(Modifier.weight(1f)) {
                        Text(
                            ResultFormat.label(format),
                            fontWeight = FontWeight.Bold,
                            color = if (on) navy.onColorContainer else colors.onSurface,
                            style = MaterialTheme.typography.bodyLarge,
                        )
                        Text(
                            ResultFormat.example(format),
                            color = colors.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
            }
        }

        // Only offered where a grade actually appears.
        if (ResultFormat.usesGrades(selected)) {
            // Names the first scale flagged as default inside the default entry's label, for
            // example " (Letters)". With no flagged scale the suffix is empty.
            val def = scales.firstOrNull { it.isDefault }?.let { " (${it.name})" } ?: ""
            // The first option carries a null id, so choosing it calls onScale(null) to mean the
            // school default. Every scale follows under its own id.
            val options = listOf("School default$def" to null) + scales.map { it.name to it.id }
            // The shown value is the name of the scale whose id equals `scaleId`. A null
            // `scaleId`, or an id not in `scales`, falls back to the school default label.
            AppDropdownField(
                label = "Grade scale",
                value = scales.firstOrNull { it.id == scaleId }?.name ?: options.first().first,
                options = options,
                onSelect = onScale,
                enabled = enabled,
            )
            // With no scales the dropdown still offers only the school default entry, so this
            // warning says why grades can't be worked out.
            if (scales.isEmpty()) {
                Text(
                    "No grade scale yet — set one up so grades can be worked out.",
                    color = MaterialTheme.extendedColors.tints.amber.onColorContainer,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // The button appears only when the caller supplies a handler, and its wording depends
            // on whether any scale exists yet.
            if (onEditScales != null) {
                TextButtonV2(onClick = onEditScales) {
                    Text(if (scales.isEmpty()) "Set up grades" else "Edit grade scales")
                }
            }
        }
    }
}

/**
 * A 22dp outlined ring marks a card's choice state. A 10dp filled dot is drawn in its centre only
 * when `on` is true.
 */
@Composable
internal fun RadioDot(on: Boolean) {
    val colors = MaterialTheme.colorScheme
    val navy = MaterialTheme.extendedColors.tints.navy
    Box(
        modifier = Modifier
            .size(22.dp)
            .clip(CircleShape)
            .border(2.dp, if (on) navy.onColorContainer else colors.outlineVariant, CircleShape),
        contentAlignment = Alignment.Center,
    ) {
        if (on) Box(Modifier.size(10.dp).clip(CircleShape).background(navy.onColorContainer))
    }
}

/**
 * What each exam is worth, drawn in proportion to its weight, with the
 * current exam highlighted and the unassigned rest shown as an outlined gap.
 *
 * Each segment is (name, share in percent, whether it is this exam).
 */
@Composable
fun WeightBar(
    segments: List<Triple<String, Double, Boolean>>,
    legend: Boolean = true,
) {
    val colors = MaterialTheme.colorScheme
    val navy = MaterialTheme.extendedColors.tints.navy

    // The total is capped at 100, so over-assigned weights leave no gap. For example, 40 + 35
    // gives used 75 and rest 25. By contrast, 40 + 80 gives used 100 and rest 0, and those two
    // slices still split the row 1:2.
    val used = segments.sumOf { it.second }.coerceAtMost(100.0)
    val rest = (100.0 - used).coerceAtLeast(0.0)

    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // Every slice is labelled inside itself.
        Row(
            horizontalArrangement = Arrangement.spacedBy(3.dp),
            verticalAlignment = Alignment.Top,
            modifier = Modifier.fillMaxWidth().height(32.dp),
        ) {
            // Non-positive shares are skipped because Compose's weight modifier rejects values of
            // zero or less. Each kept slice takes share divided by the sum of all weights of the
            // width left after the 3dp gaps, and the gap box counts in that sum.
            segments.filter { it.second > 0 }.forEach { (_, share, own) ->
                Box(
                    modifier = Modifier
                        .weight(share.toFloat())
                        .fillMaxWidth()
                        .height(32.dp)
                        .clip(RoundedCornerShape(6.dp))
                        .background(if (own) colors.primary else navy.colorContainer),
                    contentAlignment = Alignment.Center,
                ) {
                    // trimShare drops the ".0" from whole numbers, so 25.0 shows "25%" and 12.5
                    // shows "12.5%". Clip overflow cuts the label short instead of wrapping it in
                    // a narrow slice.
                    Text(
                        share.trimShare() + "%",
                        style = MaterialTheme.typography.labelSmall,
                        color = if (own) colors.onPrimary else navy.onColorContainer,
                        fontWeight = FontWeight.ExtraBold,
                        maxLines = 1,
                        overflow = TextOverflow.Clip,
                    )
                }
            }
            // The outlined gap exists only for a positive rest, for the same weight rule as the
            // slices. Its border-only box leaves the unassigned part unfilled.
            if (rest > 0) {
                Box(
                    modifier = Modifier
                        .weight(rest.toFloat())
                        .fillMaxWidth()
                        .height(32.dp)
                        .border(
                            BorderStroke(1.5.dp, colors.outlineVariant),
                            shape = RoundedCornerShape(6.dp),
                        ),
                    contentAlignment = Alignment.Center,
                ) {
                    // For example, segments of 40 and 35 give a rest of 25.0, which is labelled
                    // "25%".
                    Text(
                        rest.trimShare() + "%",
                        style = MaterialTheme.typography.labelSmall,
                        color = colors.onSurfaceVariant,
                        fontWeight = FontWeight.Bold,
                        maxLines = 1,
                    )
                }
            }
        }

        // What each slice is, in words rather than width.
        if (legend) segments.forEach { (name, share, own) ->
            val highlight = own
            // Unlike the bar, the legend lists every segment, zero shares included. The name takes
            // the spare width, and this exam's name alone is bold.
            Row {
                Text(
                    name,
                    style = MaterialTheme.typography.bodySmall,
                    color = colors.onSurface,
                    fontWeight = if (highlight) FontWeight.Bold else FontWeight.Normal,
                    modifier = Modifier.weight(1f),
                )
                Text(
                    share.trimShare() + "%",
                    style = MaterialTheme.typography.bodySmall,
                    color = colors.onSurface,
                    fontWeight = FontWeight.Bold,
                )
            }
        }
        // The unassigned remainder is listed last and only when some share is still free. This
        // matches when the outlined gap appears in the bar.
        if (legend && rest > 0) {
            Row {
                Text(
                    "Still to give out",
                    style = MaterialTheme.typography.bodySmall,
                    color = colors.onSurfaceVariant,
                    modifier = Modifier.weight(1f),
                )
                Text(
                    rest.trimShare() + "%",
                    style = MaterialTheme.typography.bodySmall,
                    color = colors.onSurfaceVariant,
                    fontWeight = FontWeight.Bold,
                )
            }
        }
    }
}

/** A share without a trailing ".0" when it is a whole number. */
fun Double.trimShare(): String = if (this % 1.0 == 0.0) "${toLong()}" else "$this"
