/*
 * Drives the users admin screen as an MVI view model: onIntent either edits state directly or
 * hands off to load, submit, searchStaff or setActive, and each of these runs its repository call
 * in viewModelScope and writes the outcome back through setState or a one-shot UsersEffect
 * message. The open sheet acts as a small state machine. Create, ResetPassword, ChangeRole and
 * LinkStaff collect input, PickStaff sits on top of another sheet and remembers which one to
 * return to, and Created shows the credentials just issued. List and picker searches are debounced
 * and snapshot their inputs, so replies for outdated inputs are discarded.
 */
package online.renlenex.app.feature.users

import androidx.lifecycle.viewModelScope
import java.security.SecureRandom
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import online.renlenex.app.core.mvi.MviViewModel
import online.renlenex.app.core.session.DataChanges
import online.renlenex.app.core.util.isValidEmail
import online.renlenex.app.domain.model.AppResult
import online.renlenex.app.domain.model.AppUser
import online.renlenex.app.domain.model.NewAppUser
import online.renlenex.app.domain.model.UserRole
import online.renlenex.app.domain.repository.AuthRepository
import online.renlenex.app.domain.repository.CampusRepository
import online.renlenex.app.domain.repository.EmployeeRepository
import online.renlenex.app.domain.repository.UserRepository

/**
 * Owns every server call on the users screen: listing logins, creating them,
 * resetting passwords, changing roles, linking staff and enabling sign-in. The
 * form collects no name or phone: an account is an email, a password and a role.
 */
class UsersViewModel(
    private val userRepository: UserRepository,
    private val authRepository: AuthRepository,
    private val campusRepository: CampusRepository,
    private val employeeRepository: EmployeeRepository,
    dataChanges: DataChanges,
) : MviViewModel<UsersState, UsersIntent, UsersEffect>(UsersState()) {

    /** Debounces the staff picker's search. */
    private var searchJob: Job? = null

    /** Debounces the user list's search. */
    private var listSearchJob: Job? = null

    /**
     * The role options depend on whoever is signed in when the view model is built, and are not
     * recomputed later; a null user counts as not a super-admin for the filters.
     */
    init {
        val me = authRepository.currentUser()
        setState {
            it.copy(
                grantableRoles = UserRole.grantableBy(me),
                roleFilters = roleFiltersFor(me?.isSuperAdmin ?: false),
            )
        }
        // The first fetch starts before the change collector is launched, so the screen loads even
        // if usersChanged never emits.
        load()
        // Reload whenever accounts change elsewhere in the app.
        viewModelScope.launch {
            // The collector lives as long as viewModelScope, and each emission reloads with
            // whatever search and filters are current at that moment.
            dataChanges.usersChanged.collect { load() }
        }
    }

    override fun onIntent(intent: UsersIntent) {
        when (intent) {
            UsersIntent.Load -> load()
            is UsersIntent.SearchChanged -> {
                setState { it.copy(search = intent.value) }
                // The text is stored at once so the field stays responsive, but only the last
                // keystroke within 300 ms survives to call load; typing "ann" quickly produces one
                // request for "ann".
                listSearchJob?.cancel()
                listSearchJob = viewModelScope.launch {
                    delay(SEARCH_DEBOUNCE_MS)
                    load()
                }
            }
            is UsersIntent.RoleFilterChanged -> {
                // Discrete filter choices reload immediately with no debounce.
                setState { it.copy(roleFilter = intent.wire) }
                load()
            }
            is UsersIntent.StatusFilterChanged -> {
                setState { it.copy(status = intent.status) }
                load()
            }
            UsersIntent.ClearFilters -> {
                // Cancelling first keeps a pending debounced search from firing a second load
                // after the filters have been reset.
                listSearchJob?.cancel()
                setState { it.copy(search = "", roleFilter = null, status = UserStatusFilter.ALL) }
                load()
            }
            is UsersIntent.OpenCreate -> setState {
                // A staff member is prefilled only when an employeeId is supplied; missing name
                // and subtitle become empty strings, and the second Create argument records
                // whether one was supplied.
                val staff = intent.employeeId?.let { id ->
                    PickedStaff(
                        employeeId = id,
                        name = intent.employeeName.orEmpty(),
                        subtitle = intent.employeeSubtitle.orEmpty(),
                        photoUrl = intent.employeePhotoUrl,
                    )
                }
                // The form starts with a freshly generated password, so the admin can submit
                // without typing one; the role falls back to OFFICE_STAFF when none is suggested.
                it.copy(
                    sheet = UserSheet.Create(staff, staff != null),
                    form = UserFormState(
                        email = intent.suggestedEmail.orEmpty(),
                        password = randomPassword(),
                        role = intent.suggestedRole ?: UserRole.OFFICE_STAFF,
                    ),
                )
            }
            is UsersIntent.OpenResetPassword -> setState {
                it.copy(
                    sheet = UserSheet.ResetPassword(intent.user),
                    form = UserFormState(password = randomPassword()),
                )
            }
            is UsersIntent.OpenLinkStaff -> {
                setState {
                    it.copy(
                        sheet = UserSheet.LinkStaff(intent.user),
                        form = UserFormState(),
                    )
                }
                // The picker opens straight away, so the LinkStaff sheet just set becomes the
                // picker's returnTo.
                onIntent(UsersIntent.OpenStaffPicker)
            }
            UsersIntent.OpenStaffPicker -> {
                // With no sheet open there is nothing to return to, so the picker is not shown.
                val current = currentState.sheet ?: return
                // Already picking: don't stack the picker over itself.
                if (current is UserSheet.PickStaff) return
                // Stack the picker over whatever sheet was open so a cancel comes
                // back with the admin's email and password intact.
                setState { it.copy(sheet = UserSheet.PickStaff(returnTo = current), picker = StaffPickerState()) }
                // The first search runs without debounce, using the fresh picker's query.
                searchStaff()
            }
            is UsersIntent.StaffQueryChanged -> {
                setState { it.copy(picker = it.picker.copy(query = intent.value)) }
                searchJob?.cancel()
                searchJob = viewModelScope.launch {
                    delay(SEARCH_DEBOUNCE_MS)
                    searchStaff()
                }
            }
            is UsersIntent.StaffPicked -> setState {
                // If the current sheet is not a picker, ret is null and withStaff returns null,
                // which closes every sheet.
                val ret = (it.sheet as? UserSheet.PickStaff)?.returnTo
                val staff = PickedStaff(
                    employeeId = intent.staff.id,
                    name = intent.staff.fullName,
                    subtitle = "${intent.staff.designation} · ${intent.staff.employeeNo}",
                    photoUrl = intent.staff.photoUrl,
                )
                // Picking someone clears any earlier "Choose a staff member" error.
                it.copy(sheet = ret.withStaff(staff), form = it.form.copy(staffError = null))
            }
            UsersIntent.CancelStaffPicker -> setState {
                val ret = (it.sheet as? UserSheet.PickStaff)?.returnTo
                // A link sheet with nobody picked has nothing to go back to, so
                // cancelling the picker closes it.
                if (ret is UserSheet.LinkStaff && ret.staff == null) {
                    // For example, OpenLinkStaff stacks the picker at once, so cancelling before
                    // picking anyone closes the whole flow instead of showing an empty link sheet.
                    it.copy(sheet = null)
                } else {
                    it.copy(sheet = ret)
                }
            }
            UsersIntent.DeclareOfficeAccount -> setState {
                // Outside a Create sheet the state is returned unchanged.
                val sheet = (it.sheet as? UserSheet.Create) ?: return@setState it
                it.copy(
                    sheet = sheet.copy(staff = null, officeAccount = true),
                    form = it.form.copy(staffError = null),
                )
            }
            is UsersIntent.OpenChangeRole -> setState {
                it.copy(
                    sheet = UserSheet.ChangeRole(intent.user),
                    form = UserFormState(role = intent.user.role ?: UserRole.OFFICE_STAFF),
                )
            }
            UsersIntent.DismissSheet -> setState {
                // Dismissing throws away the form, including any generated password that was never
                // submitted.
                it.copy(sheet = null, form = UserFormState())
            }
            is UsersIntent.EmailChanged -> setState {
                // Editing a field clears only that field's error, so other validation messages
                // stay visible.
                it.copy(form = it.form.copy(email = intent.value, emailError = null))
            }
            is UsersIntent.PasswordChanged -> setState {
                it.copy(form = it.form.copy(password = intent.value, passwordError = null))
            }
            is UsersIntent.RoleChanged -> setState {
                it.copy(form = it.form.copy(role = intent.role))
            }
            UsersIntent.Submit -> submit()
            is UsersIntent.SetActive -> setActive(intent.user, intent.isActive)
            // Both the screen-level error and the form-level error are cleared together.
            UsersIntent.DismissError -> setState { it.copy(errorMessage = null, form = it.form.copy(errorMessage = null)) }
        }
    }

    private fun load() {
        // An empty list only earns the full loading state when nothing is
        // filtered; a filter that matched nobody leaves the loading flag as it is.
        val firstLoad = currentState.users.isEmpty() && !currentState.isFiltered
        // isLoading is only ever raised here, never lowered, so a load already in flight keeps the
        // spinner; an empty, unfiltered list also raises it.
        setState { it.copy(isLoading = it.isLoading || firstLoad, errorMessage = null) }
        // Snapshot what was asked for, so a response that arrives after the
        // filters moved on is recognised as stale and dropped.
        val requested = currentState.let { Triple(it.search, it.roleFilter, it.status) }
        viewModelScope.launch {
            val result = userRepository.list(
                role = requested.second,
                search = requested.first.trim().ifBlank { null },
                status = requested.third.wire,
            )
            val now = currentState.let { Triple(it.search, it.roleFilter, it.status) }
            // For example, if "an" was requested but the box now reads "ann", this reply is
            // dropped and the newer load fills the list; the dropped reply leaves isLoading for
            // that load to reset.
            if (now != requested) return@launch
            when (result) {
                is AppResult.Success -> setState {
                    // Both the items and the server's total replace the previous values, so they
                    // stay consistent.
                    it.copy(isLoading = false, users = result.data.items, total = result.data.total)
                }
                is AppResult.Failure -> setState { it.copy(isLoading = false, errorMessage = result.error.message) }
            }
        }
    }

    /** "All roles" plus one entry per role; only a super-admin sees super-admins and guardians. */
    private fun roleFiltersFor(superAdmin: Boolean): List<RoleFilterOption> = buildList {
        // A null wire value means no role filter is sent.
        add(RoleFilterOption(null, "All roles"))
        // Only a super-admin sees SUPER_ADMIN; every other role entry appears for everyone.
        UserRole.entries
            .filter { superAdmin || it != UserRole.SUPER_ADMIN }
            .forEach { add(RoleFilterOption(it.wireName, it.label)) }
        if (superAdmin) {
            // GUARDIAN is added by its wire string and is offered only to super-admins.
            add(RoleFilterOption("GUARDIAN", UserRole.labelFor("GUARDIAN")))
        }
    }

    private fun submit() {
        // PickStaff, Created and a closed sheet have nothing to submit, so Submit does nothing for
        // them.
        when (val sheet = currentState.sheet) {
            is UserSheet.Create -> createLogin(sheet)
            is UserSheet.ResetPassword -> resetPassword(sheet.user)
            is UserSheet.ChangeRole -> changeRole(sheet.user)
            is UserSheet.LinkStaff -> linkStaff(sheet)
            else -> Unit
        }
    }

    /** Loads the first page of staff matching the picker's query. */
    private fun searchStaff() {
        // Any earlier picker error is cleared while the new search runs.
        setState { it.copy(picker = it.picker.copy(isLoading = true, errorMessage = null)) }
        // Snapshot the query so a reply for text the admin has since changed is dropped.
        val query = currentState.picker.query
        viewModelScope.launch {
            // Always the first page of at most PICKER_PAGE_SIZE results, with a blank query sent
            // as null and the campus chosen by campusId.
            val result = employeeRepository.list(
                query.ifBlank { null },
                null,
                null,
                1,
                PICKER_PAGE_SIZE,
                campusId(),
            )
            // A reply for a query the admin has since changed is ignored; the debounced search for
            // the new text replaces it.
            if (currentState.picker.query != query) return@launch
            when (result) {
                is AppResult.Success -> setState {
                    it.copy(picker = it.picker.copy(isLoading = false, results = result.data.items))
                }
                is AppResult.Failure -> setState {
                    it.copy(picker = it.picker.copy(isLoading = false, errorMessage = result.error.message))
                }
            }
        }
    }

    /** Links an existing account to the picked staff record. */
    private fun linkStaff(sheet: UserSheet.LinkStaff) {
        val staff = sheet.staff
        if (staff == null) {
            // The check runs locally, so no request is made until someone is picked.
            setState { it.copy(form = it.form.copy(staffError = "Choose a staff member")) }
            return
        }
        setState { it.copy(form = it.form.copy(isSubmitting = true, errorMessage = null)) }
        viewModelScope.launch {
            when (val result = userRepository.linkStaff(sheet.user.id, staff.employeeId)) {
                is AppResult.Success -> {
                    // On success the sheet closes and the form resets; the list itself is not
                    // reloaded here.
                    setState { it.copy(sheet = null, form = UserFormState()) }
                    sendEffect(
                        UsersEffect.ShowMessage(
                            "Linked to ${staff.name}. It'll be there the next time they open the app.",
                        ),
                    )
                }
                is AppResult.Failure -> setState {
                    // isSubmitting is lowered so the admin can retry from the same sheet.
                    it.copy(form = it.form.copy(isSubmitting = false, errorMessage = result.error.message))
                }
            }
        }
    }

    // ─── Actions ─────────────────────────────────────────────────────────────

    /** A super-admin works within the active campus; anyone else passes null. */
    private fun campusId(): Long? =
        if (authRepository.currentUser()?.isSuperAdmin == true) campusRepository.activeCampusId() else null

    private fun createLogin(sheet: UserSheet.Create) {
        val form = currentState.form
        val email = form.email.trim()
        val emailError = when {
            email.isBlank() -> "Email is required"
            !isValidEmail(email) -> "Enter a valid email address"
            else -> null
        }
        // Only length is checked and the password is not trimmed; for example, 7 characters fails
        // and 8 passes.
        val passwordError = if (form.password.length < MIN_PASSWORD) {
            "At least $MIN_PASSWORD characters"
        } else {
            null
        }
        // A staff member is required unless the sheet was explicitly declared an office account.
        val staffError = if (sheet.staff == null && !sheet.officeAccount) "Choose a staff member" else null
        // All three checks run before any of them returns, so every problem is shown at once.
        if (emailError != null || passwordError != null || staffError != null) {
            setState { it.copy(form = form.copy(emailError = emailError, passwordError = passwordError, staffError = staffError)) }
            return
        }

        // The submitted values come from the form captured at the start of the method, not from
        // edits made while the request runs.
        setState { it.copy(form = form.copy(isSubmitting = true, errorMessage = null)) }
        viewModelScope.launch {
            val result = userRepository.create(
                NewAppUser(
                    email = email,
                    password = form.password,
                    role = form.role,
                    // A super-admin account belongs to no campus.
                    campusId = if (form.role == UserRole.SUPER_ADMIN) {
                        // A super-admin account is sent with no campus, whatever campus is active.
                        null
                    } else {
                        campusId()
                    },
                    employeeId = sheet.staff?.employeeId,
                ),
            )
            when (result) {
                is AppResult.Success -> setState {
                    // The sheet switches to Created, showing the issued email and plaintext
                    // password for handover; the form is cleared.
                    it.copy(
                        sheet = UserSheet.Created(IssuedCredentials(email, form.password, sheet.staff?.name)),
                        form = UserFormState(),
                    )
                }
                is AppResult.Failure -> setState {
                    // The captured form is restored with the server's message, so the inputs
                    // survive a failed create.
                    it.copy(form = form.copy(isSubmitting = false, errorMessage = result.error.message))
                }
            }
        }
    }

    private fun resetPassword(user: AppUser) {
        val form = currentState.form
        // A reset checks only the password length; there is no email or staff to validate.
        if (form.password.length < MIN_PASSWORD) {
            setState { it.copy(form = form.copy(passwordError = "At least $MIN_PASSWORD characters")) }
            return
        }
        setState { it.copy(form = form.copy(isSubmitting = true, errorMessage = null)) }
        viewModelScope.launch {
            when (val result = userRepository.resetPassword(user.id, form.password)) {
                is AppResult.Success -> {
                    // The same Created sheet used for new logins shows the new password; a user
                    // without an email shows an empty string.
                    setState {
                        it.copy(
                            sheet = UserSheet.Created(IssuedCredentials(user.email.orEmpty(), form.password, user.name)),
                            form = UserFormState(),
                        )
                    }
                    // A message effect is sent as well as the sheet change, unlike createLogin.
                    sendEffect(UsersEffect.ShowMessage("Password reset. They'll be asked to choose their own."))
                }
                is AppResult.Failure -> setState {
                    it.copy(form = form.copy(isSubmitting = false, errorMessage = result.error.message))
                }
            }
        }
    }

    private fun changeRole(user: AppUser) {
        val form = currentState.form
        // Changing a role does no local validation; it sends whatever role the form holds.
        setState { it.copy(form = form.copy(isSubmitting = true, errorMessage = null)) }
        viewModelScope.launch {
            when (val result = userRepository.changeRole(user.id, form.role)) {
                is AppResult.Success -> {
                    // The sheet closes on success, and the message below uses the role as
                    // submitted.
                    setState { it.copy(sheet = null, form = UserFormState()) }
                    sendEffect(
                        UsersEffect.ShowMessage(
                            "${user.displayName} is now ${form.role.label}. They'll need to sign in again.",
                        ),
                    )
                }
                is AppResult.Failure -> setState {
                    it.copy(form = form.copy(isSubmitting = false, errorMessage = result.error.message))
                }
            }
        }
    }

    /**
     * No sheet or submitting flag is involved; the result shows up only as a message or as the
     * screen-level error, and the list is not reloaded here.
     */
    private fun setActive(user: AppUser, isActive: Boolean) {
        viewModelScope.launch {
            when (val result = userRepository.setActive(user.id, isActive)) {
                is AppResult.Success -> sendEffect(
                    UsersEffect.ShowMessage(
                        if (isActive) {
                            "${user.displayName} can sign in again."
                        } else {
                            "${user.displayName} can no longer sign in."
                        },
                    ),
                )
                is AppResult.Failure -> setState { it.copy(errorMessage = result.error.message) }
            }
        }
    }

    /** Fill in whichever staff record this sheet collects, and nothing else. */
    private fun UserSheet?.withStaff(staff: PickedStaff): UserSheet? = when (this) {
        is UserSheet.Create -> copy(staff = staff, officeAccount = false)
        is UserSheet.LinkStaff -> copy(staff = staff)
        else -> this
    }

    /**
     * MIN_PASSWORD is shared by the validation checks and by randomPassword, so every generated
     * password meets the minimum exactly.
     */
    private companion object {
        const val MIN_PASSWORD = 8
        const val SEARCH_DEBOUNCE_MS = 300L

        /** How many staff the picker loads per search. */
        const val PICKER_PAGE_SIZE = 50

        /** Letters and digits that can't be misread for one another when the admin passes them on. */
        const val PASSWORD_CHARS = "abcdefghjkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789"

        /** A fresh random starting password, MIN_PASSWORD long, so it already passes its own check. */
        fun randomPassword(): String {
            // SecureRandom supplies the index for each character, so each of the MIN_PASSWORD
            // positions is drawn independently and uniformly from PASSWORD_CHARS.
            val random = SecureRandom()
            return String(CharArray(MIN_PASSWORD) { PASSWORD_CHARS[random.nextInt(PASSWORD_CHARS.length)] })
        }
    }
}
