/*
 * Small Compose pieces for class screens: a short tag built from a class's name and section and
 * drawn in a rounded tile, a proportional two-colour bar with a count legend, and a form section
 * for class details. The form keeps no state of its own. Every value and error arrives as a
 * parameter, and every edit goes back out through a callback, so the caller owns validation and
 * storage. The tile depends on classShort to keep its text to at most three characters.
 */
package online.renlenex.app.feature.classes

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import online.renlenex.app.domain.model.EmployeeSummary
import online.renlenex.app.domain.model.SchoolClass
import online.renlenex.app.theme.extendedColors
import online.renlenex.app.theme.rowChipFitsInline
import online.renlenex.app.ui.component.AppDropdownField
import online.renlenex.app.ui.component.AppFormSection
import online.renlenex.app.ui.component.AppTextField
import online.renlenex.app.ui.component.FieldRow

/**
 * Strips a leading "class", "grade", "std"/"std." or "standard" plus whitespace, in any case, then
 * packs what is left and the first character of the section into three characters. For example,
 * "Class 10" with section "B" gives "10B", "Nursery" with "A" gives "NuA", and "Grade 12" with no
 * section gives "12". A bare "Class" has no trailing space to match, so it becomes "Cla". An empty
 * name with no section gives "?".
 */
internal fun classShort(klass: SchoolClass): String {
    val n = klass.name.trim().replace(Regex("^(class|grade|std\\.?|standard)\\s+", RegexOption.IGNORE_CASE), "").trim()
    val section = klass.section?.trim().orEmpty().take(1)
    // The section is at most one character, so the name keeps 2 characters when a section exists
    // and 3 when it does not.
    val keep = 3 - section.length
    val short = if (n.length <= keep) n else n.take(keep)
    return "$short$section".ifEmpty { "?" }
}

/** A square "class badge": the short class+section tile. */
@Composable
internal fun ClassBadge(klass: SchoolClass, size: Dp = 40.dp) {
    val palette = MaterialTheme.extendedColors.tints.navy
    Box(
        modifier = Modifier
            .size(size)
            .clip(RoundedCornerShape(size / 3))
            .background(palette.colorContainer),
        contentAlignment = Alignment.Center,
    ) {
        // The size divides by the user's font scale so the text stays in proportion to the tile.
        // For example, 40.dp gives 13.6.sp at scale 1.0 and about 10.5.sp at scale 1.3, and both
        // render at the same height. A single unwrapped line holds the tag.
        Text(
            classShort(klass),
            fontSize = (size.value * 0.34f / LocalDensity.current.fontScale).sp,
            fontWeight = FontWeight.ExtraBold,
            color = palette.onColorContainer,
            softWrap = false,
            maxLines = 1,
        )
    }
}

/** A thin male/female proportion bar with labelled legend. */
@Composable
internal fun GenderBar(
    male: Long,
    female: Long,
    modifier: Modifier = Modifier,
) {
    val scheme = MaterialTheme.colorScheme
    val tints = MaterialTheme.extendedColors.tints
    Column(modifier = modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(8.dp)
                .clip(RoundedCornerShape(4.dp))
                .background(scheme.surfaceContainerHigh),
        ) {
            // Each segment's width is its weight share of the row: 12 boys and 18 girls give 40%
            // and 60%. A zero count is skipped because Compose rejects non-positive weights. When
            // both counts are zero, only the background track shows.
            if (male + female > 0) {
                if (male > 0) {
                    Box(
                        Modifier.weight(male.toFloat()).fillMaxHeight()
                            .background(tints.navy.onColorContainer.copy(alpha = 0.75f))
                    )
                }
                if (female > 0) {
                    Box(
                        Modifier.weight(female.toFloat()).fillMaxHeight()
                            .background(tints.plum.onColorContainer.copy(alpha = 0.55f))
                    )
                }
            }
        }
        Row(modifier = Modifier.fillMaxWidth()) {
            // Only exactly one takes the singular, so zero reads "0 boys".
            Text(
                "$male ${if (male == 1L) "boy" else "boys"}",
                style = MaterialTheme.typography.bodySmall,
                color = scheme.onSurfaceVariant,
            )
            // The weighted spacer pushes the girls' label to the right edge.
            Spacer(Modifier.weight(1f))
            Text(
                "$female ${if (female == 1L) "girl" else "girls"}",
                style = MaterialTheme.typography.bodySmall,
                color = scheme.onSurfaceVariant,
            )
        }
    }
}

@Composable
internal fun ClassFormFields(
    name: String,
    nameError: String?,
    onName: (String) -> Unit,
    section: String,
    onSection: (String) -> Unit,
    year: @Composable () -> Unit,
    teachers: List<EmployeeSummary>,
    teacherId: Long?,
    teacherError: String?,
    onTeacher: (Long?) -> Unit,
    fee: String,
    feeError: String?,
    onFee: (String) -> Unit,
    feeHint: String,
    allowNoTeacher: Boolean = false,
) {
    AppFormSection("The class") {
        // Name and section go to FieldRow as composable lambdas. Only the name field shows an
        // error.
        FieldRow(rowChipFitsInline(), fields = listOf({ AppTextField(
            value = name,
            onChange = onName,
            label = "Class name",
            placeholder = "e.g. Class 5",
            isError = nameError != null,
            error = nameError,
        ) }, { AppTextField(
            value = section,
            onChange = onSection,
            label = "Section (optional)",
            placeholder = "e.g. A",
        ) }))
        // The caller supplies the year input, which sits between the section and teacher fields.
        year()
        // The dropdown shows the selected teacher's name, or a placeholder when none matches.
        val noTeacher = "No class teacher"
        // When allowNoTeacher is set, a "No class teacher" option mapped to null comes first, so
        // picking it sends null to onTeacher. If two teachers share an id, the label shows the
        // first.
        AppDropdownField(
            label = "Class teacher",
            selected = teachers.firstOrNull { it.teacherId == teacherId }?.fullName
                ?: (if (allowNoTeacher) noTeacher else "Choose a teacher"),
            options = (if (allowNoTeacher) listOf(noTeacher to null) else emptyList()) +
                teachers.map { it.fullName to it.teacherId },
            onSelect = onTeacher,
            isError = teacherError != null,
            error = teacherError,
        )
        // The fee stays a raw string. The decimal keyboard only shapes input, so parsing and
        // feeError come from the caller. feeHint is passed as the supporting text.
        AppTextField(
            value = fee,
            onChange = onFee,
            label = "Monthly tuition fee",
            placeholder = "₹ 0",
            keyboard = KeyboardType.Decimal,
            isError = feeError != null,
            error = feeError,
            supporting = feeHint,
        )
    }
}
