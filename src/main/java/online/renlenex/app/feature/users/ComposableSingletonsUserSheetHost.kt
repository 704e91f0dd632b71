package online.renlenex.app.feature.users

import androidx.compose.runtime.Composable
import online.renlenex.app.domain.model.AppUser
import online.renlenex.app.domain.model.UserRole

// Cached composable lambdas that render the UserSheetHost forms with sample data.
internal object `ComposableSingletons$UserSheetHostKt` {
  internal val `lambda$_563752650`: @Composable () -> Unit = {
    CreateLoginForm(
      state = UsersState(roles = UserRole.entries, form = UserFormState(password = "12345678")),
      formSheet = UserSheet.Create(),
      onIntent = {},
    )
  }

  /**
   * Staff is preset and lockedByStaff is true, showing the create form when the login is tied to a
   * chosen staff member.
   */
  internal val `lambda$_752492658`: @Composable () -> Unit = {
    CreateLoginForm(
      state = UsersState(roles = UserRole.entries, form = UserFormState(email = "teacher@school.example", password = "12345678", role = UserRole.TEACHER)),
      formSheet = UserSheet.Create(staff = previewStaff, lockedByStaff = true),
      onIntent = {},
    )
  }

  /**
   * Filled email and password, but no staff picked, so the form shows its error text.
   */
  internal val `lambda$_1875372509`: @Composable () -> Unit = {
    CreateLoginForm(
      state = UsersState(roles = UserRole.entries, form = UserFormState(email = "x@school.example", password = "12345678", error = "Choose a staff member")),
      formSheet = UserSheet.Create(),
      onIntent = {},
    )
  }

  internal val `lambda$782898474`: @Composable () -> Unit = {
    StaffPickerForm(
      state = UsersState(staffPicker = StaffPickerState(candidates = previewCandidates)),
      onIntent = {},
    )
  }

  /**
   * Only a query and no candidates, showing the picker's empty-result state.
   */
  internal val `lambda$_1591603895`: @Composable () -> Unit = {
    StaffPickerForm(
      state = UsersState(staffPicker = StaffPickerState(query = "morgan")),
      onIntent = {},
    )
  }

  /**
   * The arguments after role are positional, so they follow AppUser's constructor order;
   * reordering its parameters silently shifts these values.
   */
  internal val `lambda$_1583842126`: @Composable () -> Unit = {
    LinkStaffForm(
      state = UsersState(),
      formSheet = UserSheet.LinkStaff(
        user = AppUser(
          id = 6L,
          email = "teacher.one@school.example",
          role = "TEACHER",
          1L,
          true,
          null,
          null,
          true,
          null,
        ),
        candidates = previewStaff,
      ),
      onIntent = {},
    )
  }
}
