/*
 * Renders the detail screen for one school class. ClassBody builds every section as a composable
 * lambda and then calls them in a fixed order inside a box capped at 1200 dp. Before laying out,
 * it measures that box and passes the chosen HeroLayout down to the hero card. ClassHero wraps the
 * class name, plus an edit button for managers, in a flat card. HeroName picks its text colour
 * from the luminance of the theme background.
 */
package online.renlenex.app.feature.classes.detail

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import online.renlenex.app.domain.model.SchoolClass
import online.renlenex.app.feature.students.detail.HeroLayout
import online.renlenex.app.theme.extendedColors
import online.renlenex.app.ui.component.AppFlatCard

// ─── Body ───────────────────────────────────────────────────────────────
// Each section is built once here and then placed by the width-aware
// layout inside the capped, full-width box below.
@Composable
private fun ClassBody(
    state: ClassDetailState,
    klass: SchoolClass,
    canManage: Boolean,
    canViewMoney: Boolean,
    onEdit: () -> Unit,
    onStudentClick: (Long) -> Unit,
    onAddStudent: () -> Unit,
    onAssignStudent: () -> Unit,
    onIntent: (ClassDetailIntent) -> Unit,
    onTimetable: () -> Unit,
    onHomework: () -> Unit,
) {
    // Each section is held as a lambda and invoked exactly once in the Column below. The money
    // permission is passed through to FeeSection rather than checked here.
    val feeCard = @Composable { FeeSection(canViewMoney, klass) }
    // Unlike the other sections, the roster lambda takes its top margin as a parameter, and the
    // Column passes 0.
    val rosterCard: @Composable (Int) -> Unit = { marginTop ->
        RosterSection(
            state, klass, canManage, canViewMoney, onStudentClick, onAddStudent, onAssignStudent, marginTop,
        )
    }
    val subjectsCard = @Composable {
        SubjectsSection(state, canManage, onIntent)
    }
    val timetableCard = @Composable {
        TimetableSection(state, onTimetable)
    }
    val homeworkCard = @Composable { HomeworkDueSection(state, onHomework) }
    val transportCard = @Composable { TransportSection(state, klass) }

    // Because widthIn comes before fillMaxWidth, the box fills a narrow screen but stops at 1200
    // dp. On a 1600 dp window, maxWidth inside is therefore 1200 dp.
    BoxWithConstraints(
        modifier = Modifier
            .widthIn(max = 1200.dp)
            .fillMaxWidth(),
    ) {
        // The layout is chosen from the capped width, not the window width, so very wide screens
        // all resolve to the 1200 dp case.
        val layout = HeroLayout.forWidth(maxWidth)
        // The call order below is the on-screen top-to-bottom order.
        Column {
            ClassHero(klass = klass, canManage = canManage, onEdit = onEdit, layout = layout)
            subjectsCard()
            feeCard()
            rosterCard(0)
            timetableCard()
            homeworkCard()
            transportCard()
        }
    }
}

// ─── Hero header ────────────────────────────────────────────────────────
/**
 * The top card: one [AppFlatCard] hosting the class name and, for managers,
 * the edit action, arranged according to [layout].
 */
@Composable
private fun ClassHero(
    klass: SchoolClass,
    canManage: Boolean,
    onEdit: () -> Unit,
    layout: HeroLayout,
) {
    val scheme = MaterialTheme.colorScheme
    AppFlatCard(modifier = Modifier.fillMaxWidth()) {
        online.renlenex.app.feature.students.detail.HeaderCard(layout = layout) {
            HeroName(
                text = klass.name,
                align = TextAlign.Start,
                size = MaterialTheme.typography.headlineSmall.fontSize,
            )
            // Without manage rights no button is composed, so onEdit can only fire for managers.
            if (canManage) {
                IconButton(onClick = onEdit) {
                    Icon(Icons.Outlined.Edit, contentDescription = null, tint = scheme.primary)
                }
            }
        }
    }
}

/**
 * The class name, in extra-bold `headlineSmall` at [size] with a 1.25× line
 * height. On dark backgrounds it uses `onSurface`, otherwise the navy tint.
 */
@Composable
private fun HeroName(
    text: String,
    align: TextAlign,
    size: TextUnit,
) {
    val scheme = MaterialTheme.colorScheme
    // A background luminance below 0.5 counts as dark, so a near-black background gets onSurface
    // and a white one gets the navy tint. The line height scales with size, so 24 sp text gets a
    // 30 sp line height.
    Text(
        text = text,
        style = MaterialTheme.typography.headlineSmall.copy(fontSize = size, lineHeight = size * 1.25f),
        fontWeight = FontWeight.ExtraBold,
        color = if (scheme.background.luminance() < 0.5f) scheme.onSurface
        else MaterialTheme.extendedColors.tints.navy.onColorContainer,
        textAlign = align,
    )
}
