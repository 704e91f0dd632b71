/*
 * Renders a class's hero chips, the academic year and the student count, in a wrapping row where
 * both chips share the scheme's surfaceContainerHigh background and onSurfaceVariant content
 * color.
 */
package online.renlenex.app.feature.classes.detail

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import online.renlenex.app.domain.model.SchoolClass
import online.renlenex.app.feature.classes.studentsLabel
import online.renlenex.app.feature.students.detail.HeroChip

// Academic year and student count chips shown in the class hero.
@Composable
private fun ClassHeroChips(
    klass: SchoolClass,
    scheme: ColorScheme,
    flowRowArrangement: Arrangement.Horizontal,
) {
    // Chips wrap onto new lines when space runs out, with 6dp between lines; the caller decides
    // horizontal spacing.
    FlowRow(
        horizontalArrangement = flowRowArrangement,
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // The academic year is shown unchanged.
        HeroChip(klass.academicYear, scheme.surfaceContainerHigh, scheme.onSurfaceVariant)
        // The raw count is turned into display text by studentsLabel.
        HeroChip(
            studentsLabel(klass.studentCount),
            scheme.surfaceContainerHigh,
            scheme.onSurfaceVariant,
        )
    }
}
