/*
 * Draws the users screen's bottom sheets. UserSheetHost switches on the open UserSheet and picks a
 * form, and every form reads UsersState and reports through one onIntent callback rather than
 * holding state of its own. Typing, role and staff choices go up as intents and come back down
 * through state.form and state.picker, so each field shows what the state holds. The create,
 * reset, role and link forms share the FormSheet frame. The staff picker and the credentials sheet
 * each build their own frame with a single button. StaffChoice opens the picker through
 * OpenStaffPicker, and the picker answers with StaffPicked or CancelStaffPicker.
 */
package online.renlenex.app.feature.users

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import online.renlenex.app.domain.model.EmployeeSummary
import online.renlenex.app.domain.model.UserRole
import online.renlenex.app.ui.component.AppFlatCard
import online.renlenex.app.ui.component.AppFormSheet
import online.renlenex.app.ui.component.AppFormSheetActions
import online.renlenex.app.ui.component.AppSearchField
import online.renlenex.app.ui.component.AppTextField
import online.renlenex.app.ui.component.PersonAvatar

/** The users view model's open sheet: each [UserSheet] with its form. */
@Composable
fun UserSheetHost(state: UsersState, sheet: UserSheet, onIntent: (UsersIntent) -> Unit) {
    // Each case takes its own data from the sheet object, such as the chosen user whose
    // displayName becomes the subtitle, while the shared fields come from state.form.
    when (sheet) {
        is UserSheet.Create -> CreateLoginForm(state, sheet, onIntent)
        is UserSheet.Created -> CreatedSheet(sheet.credentials, onIntent)
        is UserSheet.ResetPassword -> FormSheet(state, "Reset password", sheet.user.displayName, "Reset", onIntent) {
            PasswordField(state.form, onIntent)
        }
        is UserSheet.ChangeRole -> FormSheet(state, "Change role", sheet.user.displayName, "Change role", onIntent) {
            RoleChoice(state.grantableRoles, state.form.role, onIntent)
        }
        is UserSheet.LinkStaff -> LinkStaffForm(state, sheet, onIntent)
        is UserSheet.PickStaff -> StaffPickerForm(state, onIntent)
    }
}

/** A new login: who it is for, the email and first password, and the role. */
@Composable
fun CreateLoginForm(state: UsersState, formSheet: UserSheet.Create, onIntent: (UsersIntent) -> Unit) {
    // The email, password and role values all live in state.form, so reopening the sheet shows
    // whatever the state still holds.
    FormSheet(state, "New login", "An email, a first password and a role.", "Create login", onIntent) {
        // When formSheet.locked is true, the card cannot open the picker, so the staff already in
        // the sheet stays fixed.
        StaffChoice(formSheet.staff, formSheet.locked, state.form.staffError, onIntent)
        // With no staff chosen, the form offers the office-account route instead. Once
        // officeAccount is set, the button gives way to a note, and choosing a staff member hides
        // both.
        if (formSheet.staff == null) {
            if (formSheet.officeAccount) {
                Note("An office account: a shared login with no staff record.")
            } else {
                TextButton(onClick = { onIntent(UsersIntent.DeclareOfficeAccount) }) { Text("It's an office account, not a person") }
            }
        }
        // The error line shows only while emailError is non-null, and isError follows the same
        // test so the field outline matches.
        AppTextField(
            value = state.form.email,
            onValueChange = { onIntent(UsersIntent.EmailChanged(it)) },
            label = "Email",
            errorText = state.form.emailError,
            isError = state.form.emailError != null,
        )
        PasswordField(state.form, onIntent)
        // This is the same role list as the change-role sheet, limited to state.grantableRoles.
        RoleChoice(state.grantableRoles, state.form.role, onIntent)
    }
}

/** Links an existing login to a staff record. */
@Composable
fun LinkStaffForm(state: UsersState, formSheet: UserSheet.LinkStaff, onIntent: (UsersIntent) -> Unit) {
    // The card is never locked here, so a tap always opens the picker; the person shown is
    // whatever formSheet.staff holds.
    FormSheet(state, "Link to staff member", formSheet.user.displayName, "Link", onIntent) {
        StaffChoice(formSheet.staff, locked = false, error = state.form.staffError, onIntent = onIntent)
    }
}

/** Picks a staff member from the directory; cancel goes back to the sheet it was opened from. */
@Composable
fun StaffPickerForm(state: UsersState, onIntent: (UsersIntent) -> Unit) {
    val picker = state.picker
    // The picker has no submit. A row tap sends StaffPicked, and the only button, labelled Cancel,
    // sends the same CancelStaffPicker as dismissing the sheet.
    AppFormSheet(
        title = "Choose a staff member",
        error = picker.errorMessage,
        onDismiss = { onIntent(UsersIntent.CancelStaffPicker) },
        actions = { wide ->
            AppFormSheetActions(wide, showCancel = false, primaryLabel = "Cancel", onPrimary = { onIntent(UsersIntent.CancelStaffPicker) })
        },
    ) {
        AppSearchField(picker.query, { onIntent(UsersIntent.StaffQueryChanged(it)) }, placeholder = "Search staff…")
        // Capping the height at 360dp with its own scroll keeps a long result list inside the
        // sheet.
        Column(Modifier.heightIn(max = 360.dp).verticalScroll(rememberScrollState())) {
            // Loading with no results shows "Searching…", and empty results while idle show
            // "Nobody matches." While a search runs over earlier results, those results stay
            // listed instead of being replaced by a note.
            when {
                picker.isLoading && picker.results.isEmpty() -> Note("Searching…")
                picker.results.isEmpty() -> Note("Nobody matches.")
                else -> picker.results.forEach { staff ->
                    Row(
                        Modifier.fillMaxWidth().clickable { onIntent(UsersIntent.StaffPicked(staff)) }.padding(vertical = 8.dp),
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        PersonAvatar(staff.fullName, staff.photoUrl)
                        Column(Modifier.weight(1f)) {
                            Text(staff.fullName, fontWeight = FontWeight.SemiBold)
                            Text("${staff.designation} · ${staff.employeeNo}", style = MaterialTheme.typography.bodySmall)
                        }
                        // Staff who already have a login stay clickable; the note only marks them.
                        if (staff.hasLogin) Note("Has a login")
                    }
                }
            }
        }
    }
}

/**
 * Shows the issued email and password after a create. A null credentials.name reads as "them", and
 * both Done and dismiss send DismissSheet.
 */
@Composable
private fun CreatedSheet(credentials: IssuedCredentials, onIntent: (UsersIntent) -> Unit) {
    AppFormSheet(
        title = "Login ready",
        subtitle = "Give ${credentials.name ?: "them"} these. They'll choose their own password when they first sign in.",
        onDismiss = { onIntent(UsersIntent.DismissSheet) },
        actions = { wide -> AppFormSheetActions(wide, showCancel = false, primaryLabel = "Done", onPrimary = { onIntent(UsersIntent.DismissSheet) }) },
    ) {
        AppFlatCard(Modifier.fillMaxWidth()) {
            Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Text("Email: ${credentials.email}", fontWeight = FontWeight.SemiBold)
                Text("Password: ${credentials.password}", fontWeight = FontWeight.SemiBold)
            }
        }
    }
}

/** The sheet frame shared by the forms: title, the form's error, cancel and submit. */
@Composable
private fun FormSheet(
    state: UsersState,
    title: String,
    subtitle: String?,
    submit: String,
    onIntent: (UsersIntent) -> Unit,
    content: @Composable () -> Unit,
) {
    // isSubmitting goes to both the frame and the action row. Cancel and dismiss both send
    // DismissSheet. Submit sends the same Submit intent for every form, and nothing in that intent
    // names the sheet.
    AppFormSheet(
        title = title,
        subtitle = subtitle,
        saving = state.form.isSubmitting,
        error = state.form.errorMessage,
        onDismiss = { onIntent(UsersIntent.DismissSheet) },
        actions = { wide ->
            AppFormSheetActions(
                wide,
                primaryLabel = submit,
                onPrimary = { onIntent(UsersIntent.Submit) },
                saving = state.form.isSubmitting,
                cancelText = "Cancel",
                onCancel = { onIntent(UsersIntent.DismissSheet) },
            )
        },
    ) { content() }
}

/**
 * Passing a null onClick when locked leaves the card without a click action, and the "Change" hint
 * is hidden to match. With no staff, the card shows a prompt instead of a person.
 */
@Composable
private fun StaffChoice(staff: PickedStaff?, locked: Boolean, error: String?, onIntent: (UsersIntent) -> Unit) {
    AppFlatCard(Modifier.fillMaxWidth(), onClick = if (locked) null else ({ onIntent(UsersIntent.OpenStaffPicker) })) {
        Row(Modifier.padding(14.dp), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
            if (staff != null) {
                PersonAvatar(staff.name, staff.photoUrl)
                Column(Modifier.weight(1f)) {
                    Text(staff.name, fontWeight = FontWeight.SemiBold)
                    Text(staff.subtitle, style = MaterialTheme.typography.bodySmall)
                }
                if (!locked) Text("Change", color = MaterialTheme.colorScheme.primary)
            } else {
                Text("Choose a staff member", Modifier.weight(1f), color = MaterialTheme.colorScheme.primary)
            }
        }
    }
    // The staff error sits below the card, outside it, and appears only when error is non-null.
    error?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }
}

/**
 * The hint promises eight characters, but this field does no check of its own; any length rule
 * shows up only through passwordError.
 */
@Composable
private fun PasswordField(form: UserFormState, onIntent: (UsersIntent) -> Unit) {
    AppTextField(
        value = form.password,
        onValueChange = { onIntent(UsersIntent.PasswordChanged(it)) },
        label = "First password",
        errorText = form.passwordError,
        isError = form.passwordError != null,
        supportingText = "At least 8 characters. They change it when they first sign in.",
    )
}

/**
 * The row and its radio button both send RoleChanged, so a tap anywhere on the line selects that
 * role. A role is marked by equality with selected. If selected is not in roles, no button is
 * marked, and an empty list draws nothing.
 */
@Composable
private fun RoleChoice(roles: List<UserRole>, selected: UserRole, onIntent: (UsersIntent) -> Unit) {
    Column {
        roles.forEach { role ->
            Row(
                Modifier.fillMaxWidth().clickable { onIntent(UsersIntent.RoleChanged(role)) }.padding(vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                RadioButton(selected = role == selected, onClick = { onIntent(UsersIntent.RoleChanged(role)) })
                Column {
                    Text(role.label, fontWeight = FontWeight.SemiBold)
                    Text(role.description, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
            }
        }
    }
}

/**
 * The small muted text used for hints and empty states in these sheets.
 */
@Composable
private fun Note(text: String) {
    Text(text, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
}

/** A staff member and a directory page for the previews. */
internal val previewStaff = PickedStaff(3, "Priya Sharma", "Teacher · EMP-1-00003")

/**
 * The first entry has the same id and employee number as previewStaff, so previews can show one
 * person both as picked and in the list.
 */
internal val previewCandidates = listOf(
    EmployeeSummary(3, 3, "EMP-1-00003", "Priya", "Sharma", "TEACHER", "ACTIVE", null, null, listOf("Math")),
    EmployeeSummary(4, 4, "EMP-1-00004", "Rahul", "Mehta", "TEACHER", "ACTIVE", null, null, emptyList()),
)
