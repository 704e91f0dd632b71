package online.renlenex.app.feature.staff.detail

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import online.renlenex.app.domain.model.EmployeeDetail
import online.renlenex.app.feature.students.detail.DetailFieldGrid
import online.renlenex.app.feature.students.detail.HeroLayout
import online.renlenex.app.feature.users.UsersIntent
import online.renlenex.app.theme.extendedColors
import online.renlenex.app.ui.component.AppFlatCard

/**
 * Shows [left] and [right] side by side when the available width allows, each in a weighted
 * slot so neither is forced off-screen; otherwise shows [single] (the phone path).
 */
@Composable
private fun TwoColumns(
    left: @Composable () -> Unit,
    right: @Composable () -> Unit,
    single: @Composable () -> Unit,
) {
    BoxWithConstraints {
        if (maxWidth < ResponsiveBreakpoint) {
            single()
        } else {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(PageGridGap),
                verticalAlignment = Alignment.Top,
            ) {
                // The 1.4 : 1 weights split the width left after the gap, so the left column gets
                // about 58% (1.4 / 2.4).
                Box(Modifier.weight(1.4f)) { left() }
                Box(Modifier.weight(1f)) { right() }
            }
        }
    }
}

@Composable
private fun StaffHero(
    state: StaffDetailState,
    teacher: EmployeeDetail,
    onUserIntent: (UsersIntent) -> Unit,
    layout: HeroLayout,
) {
    AppFlatCard(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.padding(if (layout == HeroLayout.Desktop) 20.dp else 16.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            if (layout == HeroLayout.Desktop) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.Top,
                ) {
                    StaffAvatar(teacher, AvatarSize.Large)
                    Spacer(Modifier.width(16.dp))
                    // The weighted column takes whatever width the avatar and menu leave, which
                    // keeps the menu at the trailing edge even for long names.
                    Column(
                        modifier = Modifier.weight(1f),
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        HeroName(teacher, align = TextAlign.Start, size = 26.sp)
                        HeroChips(teacher, Arrangement.Start)
                    }
                    StaffActionsMenu(state, onUserIntent)
                }
            } else {
                // Phone: the avatar beside the actions menu, the name below it, then the
                // status chips (HeroChips uses FlowRow so it wraps).
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.Top,
                ) {
                    StaffAvatar(teacher, AvatarSize.Medium)
                    // The weighted spacer pushes the actions menu to the far end of the row.
                    Spacer(Modifier.weight(1f))
                    StaffActionsMenu(state, onUserIntent)
                }
                HeroName(teacher, align = TextAlign.Start, size = 22.sp)
                HeroChips(teacher, Arrangement.Start)
            }
            HeroFacts(teacher)
        }
    }
}

@Composable
private fun HeroName(teacher: EmployeeDetail, align: TextAlign, size: TextUnit) {
    val scheme = MaterialTheme.colorScheme
    // Line height scales with the font size: 26sp gives 32.5sp and 22sp gives 27.5sp.
    Text(
        teacher.person.fullName,
        style = MaterialTheme.typography.headlineSmall.copy(
            fontSize = size, lineHeight = size * 1.25f,
        ),
        // Dark backgrounds use onSurface; light ones use the navy tint for contrast.
        color = when {
            scheme.background.luminance() < 0.5f ->
                scheme.onSurface
            else -> MaterialTheme.extendedColors.tints.navy.onColorContainer
        },
        fontWeight = FontWeight.ExtraBold,
        textAlign = align,
    )
}

@Composable
private fun HeroChips(teacher: EmployeeDetail, arrangement: Arrangement.Horizontal) {
    val scheme = MaterialTheme.colorScheme
    val teal = MaterialTheme.extendedColors.tints.teal
    // The match is exact and case-sensitive, so "active" gets the neutral colours and shows as
    // plain "ACTIVE" without the teal styling.
    val isActive = teacher.status == "ACTIVE"
    FlowRow(
        horizontalArrangement = arrangement,
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Badge(
            text = if (isActive) "ACTIVE EMPLOYEE" else teacher.status?.uppercase().orEmpty(),
            containerColor = if (isActive) teal.colorContainer else scheme.surfaceVariant,
            contentColor = if (isActive) teal.onColorContainer else scheme.onSurfaceVariant,
        )
        joinedYear(teacher)?.let { year ->
            Badge(
                text = "SINCE $year",
                containerColor = scheme.primaryContainer,
                contentColor = scheme.onPrimaryContainer,
            )
        }
    }
}

private fun joinedYear(teacher: EmployeeDetail): String? {
    // A null joining date means no year; trimming first keeps leading spaces from spoiling the
    // four-character prefix.
    val date = teacher.joiningDate?.trim() ?: return null
    val year = date.take(4)
    // Only a four-digit prefix counts as a year, so "2019-06-01" gives "2019" while "06/2019"
    // gives null and the SINCE badge is left out.
    return if (year.length == 4 && year.all(Char::isDigit)) year else null
}

@Composable
private fun HeroFacts(teacher: EmployeeDetail) {
    // Facts appear in this fixed order, and blank or missing values are dropped rather than shown
    // empty.
    val facts = buildList {
        teacher.person.phone.nonBlank()?.let { add("Mobile" to it) }
        if (teacher.subjects.isNotEmpty()) add("Subjects" to teacher.subjects.joinToString(", "))
        teacher.joiningDate.displayDate()?.let { add("Joined" to it) }
        teacher.experience.nonBlank()?.let { add("Experience" to it) }
    }
    // With no facts, the divider is skipped too, so the card never ends in a bare rule.
    if (facts.isEmpty()) return
    HorizontalDivider(color = MaterialTheme.colorScheme.surfaceVariant)
    DetailFieldGrid(facts)
}
