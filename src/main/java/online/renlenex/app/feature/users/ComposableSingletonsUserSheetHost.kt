package online.renlenex.app.feature.users

import androidx.compose.runtime.Composable
import online.renlenex.app.domain.model.AppUser
import online.renlenex.app.domain.model.UserRole

// Cached composable lambdas that render the UserSheetHost forms with sample data.
internal object ComposableSingletonsUserSheetHost {
  internal val createLoginPreview: @Composable () -> Unit = {
    CreateLoginForm(
      state = UsersState(grantableRoles = UserRole.entries, form = UserFormState(password = "12345678")),
      formSheet = UserSheet.Create(),
      onIntent = {},
    )
  }

  /**
   * Staff is preset and locked is true, showing the create form when the login is tied to a
   * chosen staff member.
   */
  internal val lockedStaffCreateLoginPreview: @Composable () -> Unit = {
    CreateLoginForm(
      state = UsersState(grantableRoles = UserRole.entries, form = UserFormState(email = "teacher@school.example", password = "12345678", role = UserRole.TEACHER)),
      formSheet = UserSheet.Create(staff = previewStaff, locked = true),
      onIntent = {},
    )
  }

  /**
   * Filled email and password, but no staff picked, so the form shows its error text.
   */
  internal val staffErrorCreateLoginPreview: @Composable () -> Unit = {
    CreateLoginForm(
      state = UsersState(grantableRoles = UserRole.entries, form = UserFormState(email = "x@school.example", password = "12345678", staffError = "Choose a staff member")),
      formSheet = UserSheet.Create(),
      onIntent = {},
    )
  }

  internal val staffPickerPreview: @Composable () -> Unit = {
    StaffPickerForm(
      state = UsersState(picker = StaffPickerState(results = previewCandidates)),
      onIntent = {},
    )
  }

  /**
   * Only a query and no candidates, showing the picker's empty-result state.
   */
  internal val emptyStaffPickerPreview: @Composable () -> Unit = {
    StaffPickerForm(
      state = UsersState(picker = StaffPickerState(query = "morgan")),
      onIntent = {},
    )
  }

  /**
   * The arguments after roleName are positional, so they follow AppUser's constructor order;
   * reordering its parameters silently shifts these values.
   */
  internal val linkStaffPreview: @Composable () -> Unit = {
    LinkStaffForm(
      state = UsersState(),
      formSheet = UserSheet.LinkStaff(
        user = AppUser(
          id = 6L,
          email = "teacher.one@school.example",
          roleName = "TEACHER",
          1L,
          true,
          null,
          null,
          true,
          null,
        ),
        staff = previewStaff,
      ),
      onIntent = {},
    )
  }
}
