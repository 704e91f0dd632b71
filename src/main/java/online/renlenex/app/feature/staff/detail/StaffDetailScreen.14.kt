package online.renlenex.app.feature.staff.detail

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AdminPanelSettings
import androidx.compose.material.icons.filled.Key
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import online.renlenex.app.domain.model.AppUser
import online.renlenex.app.domain.model.EmployeeDetail
import online.renlenex.app.feature.staff.employeeNoLabel
import online.renlenex.app.feature.staff.roleLabel
import online.renlenex.app.feature.students.detail.HeroChip
import online.renlenex.app.feature.users.UsersIntent
import online.renlenex.app.theme.ColorFamily

/** Status, role, employee number and joining-year chips of the staff header. */
@Composable
private fun FlowRowScope.HeroChipRow(
    teacher: EmployeeDetail,
    active: Boolean,
    teal: ColorFamily,
    scheme: ColorScheme,
) {
    // Only the status chip changes colour, switching to teal when active, and it also gets the
    // active flag.
    HeroChip(
        titleCase(teacher.status),
        if (active) teal.colorContainer else scheme.surfaceContainerHigh,
        if (active) teal.onColorContainer else scheme.onSurfaceVariant,
        active,
    )
    HeroChip(
        roleLabel(teacher.designation),
        scheme.surfaceContainerHigh,
        scheme.onSurfaceVariant,
    )
    HeroChip(
        employeeNoLabel(teacher.employeeNo),
        scheme.surfaceContainerHigh,
        scheme.onSurfaceVariant,
    )
    // The joining-year chip is left out whenever joinedYear gives null, so the row can have three
    // or four chips.
    joinedYear(teacher)?.let { year ->
        HeroChip(
            "Joined $year",
            scheme.surfaceContainerHigh,
            scheme.onSurfaceVariant,
        )
    }
}

/** Entries of the login menu; each one closes the menu before sending its intent. */
@Composable
private fun ColumnScope.LoginMenuItems(
    user: AppUser,
    onUserIntent: (UsersIntent) -> Unit,
    open: MutableState<Boolean>,
) {
    DropdownMenuItem(
        text = { Text("Reset password") },
        leadingIcon = { Icon(Icons.Filled.Key, contentDescription = null) },
        onClick = {
            open.value = false
            onUserIntent(UsersIntent.OpenResetPassword(user))
        },
    )
    DropdownMenuItem(
        text = { Text("Change role") },
        leadingIcon = { Icon(Icons.Filled.AdminPanelSettings, contentDescription = null) },
        onClick = {
            open.value = false
            onUserIntent(UsersIntent.OpenChangeRole(user))
        },
    )
    HorizontalDivider()
    // The label and the intent both come from the current isActive, and the intent sends its
    // negation, so an active login is switched off and an inactive one back on.
    DropdownMenuItem(
        text = { Text(if (user.isActive) "Turn off login" else "Turn login back on") },
        onClick = {
            open.value = false
            onUserIntent(UsersIntent.SetActive(user, !user.isActive))
        },
    )
}

@Composable
private fun PersonalDetails(teacher: EmployeeDetail, onEdit: () -> Unit) {
    PersonalDetailsCard(teacher, onEdit)
}

/** Shows the app login card only to users who may manage logins, and only if the staff member has one. */
@Composable
private fun AppLoginCard(
    canManageUsers: Boolean,
    teacher: EmployeeDetail,
    onUserIntent: (UsersIntent) -> Unit,
) {
    if (canManageUsers) {
        val login = teacher.login
        if (login != null) {
            // The login record is turned into an AppUser carrying the staff id and full name, so
            // the user intents get the same user object that the Users screen works with.
            AppLoginCard(teacher, login.asAppUser(teacher.id, teacher.person.fullName), onUserIntent)
        }
    }
}

@Composable
private fun Contact(teacher: EmployeeDetail) {
    ContactCard(teacher)
}

@Composable
private fun PersonalAndContactSections(
    personal: @Composable () -> Unit,
    contact: @Composable () -> Unit,
) {
    personal()
    contact()
}

@Composable
private fun LoginSection(login: @Composable () -> Unit) {
    login()
}

@Composable
private fun AllProfileSections(
    personal: @Composable () -> Unit,
    login: @Composable () -> Unit,
    contact: @Composable () -> Unit,
) {
    // The login card sits between the personal and contact cards. PersonalAndContactSections gives
    // the same layout without it.
    personal()
    login()
    contact()
}
