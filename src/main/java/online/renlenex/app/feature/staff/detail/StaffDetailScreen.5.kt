package online.renlenex.app.feature.staff.detail

import androidx.compose.foundation.layout.Box
import androidx.compose.material3.DropdownMenu
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import online.renlenex.app.domain.model.AppUser
import online.renlenex.app.domain.model.EmployeeDetail
import online.renlenex.app.domain.model.UserRole
import online.renlenex.app.feature.students.detail.DetailLink
import online.renlenex.app.feature.students.detail.DetailSection
import online.renlenex.app.feature.users.UsersIntent
import online.renlenex.app.ui.component.AppButton

/** Label for an employee without a login; teachers and other staff get different wording. */
private fun noLoginLine(teacher: EmployeeDetail): String =
    if (teacher.isTeacher) "Can't take the roll or post homework" else "Can't sign in to Renlenex"

/** "Give access" opens the account form prefilled from the employee and a suggested role. */
@Composable
private fun GiveAccessButton(teacher: EmployeeDetail, onUserIntent: (UsersIntent) -> Unit) {
    // The meta line joins designation and number, e.g. "Teacher" and "E12" give "Teacher · E12".
    AppButton(
        text = "Give access",
        onClick = {
            onUserIntent(
                UsersIntent.OpenCreate(
                    employeeId = teacher.id,
                    employeeName = teacher.person.fullName,
                    employeeMeta = "${teacher.designation} · ${teacher.employeeNo}",
                    photoUrl = teacher.person.photoUrl,
                    email = teacher.person.email,
                    role = UserRole.suggestedFor(teacher.designation),
                ),
            )
        },
        fullWidth = false,
        compact = true,
    )
}

/** "Manage" link opening a dropdown of account actions for the linked user. */
@Composable
private fun LoginMenu(user: AppUser, onUserIntent: (UsersIntent) -> Unit) {
    // Remembered so the menu's open state survives recomposition, starting closed.
    var open by remember {
        mutableStateOf(false)
    }
    Box(Modifier, androidx.compose.ui.Alignment.TopStart) {
        DetailLink(text = "Manage", onClick = { open = true })
        DropdownMenu(expanded = open, onDismissRequest = { open = false }) {
            // Items get a close callback so choosing an action also dismisses the menu.
            loginMenuItems(onUserIntent, user) { open = false }
        }
    }
}

// ── Profile tab ────────────────────────────────────────────────────────────
/** Two-column layout: personal and contact details on the left, the login card on the
 * right. The flat layout shows personal, login, then contact. */
@Composable
private fun ProfileTab(
    state: StaffDetailState,
    teacher: EmployeeDetail,
    onEdit: () -> Unit,
    onUserIntent: (UsersIntent) -> Unit,
) {
    val personal = @Composable {
        PersonalDetailsCard(teacher, onEdit)
    }
    val login = @Composable {
        AccountCard(state, teacher, onUserIntent)
    }
    val contact = @Composable {
        ContactDetailsCard(teacher.person)
    }

    // Each card is wrapped in a lambda so one definition serves both arrangements; in the flat
    // order the login card sits between personal and contact details.
    TwoColumns(
        left = { personal(); contact() },
        right = { login() },
        flat = { personal(); login(); contact() },
    )
}

@Composable
private fun PersonalDetailsCard(teacher: EmployeeDetail, onEdit: () -> Unit) {
    val p = teacher.person
    // Only present or non-blank values become rows, in display order, so an employee with none of
    // them set gives an empty list rather than blank rows.
    val fields = buildList {
        displayDate(p.dob)?.let { add("Date of birth" to it) }
        nonBlank(p.gender)?.let { add("Gender" to it.titleCase()) }
        nonBlank(teacher.fatherOrHusbandName)?.let { add("Father / husband" to it) }
        nonBlank(teacher.qualifications)?.let { add("Qualification" to it) }
        nonBlank(teacher.experience)?.let { add("Experience" to it) }
        displayDate(teacher.joiningDate)?.let { add("Joined" to it) }
    }
    DetailSection(
        title = "Personal details",
        trailing = "Edit" to onEdit,
    ) {
        personalDetailsItems(fields)
    }
}
