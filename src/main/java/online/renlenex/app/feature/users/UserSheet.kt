package online.renlenex.app.feature.users

import online.renlenex.app.domain.model.AppUser

/** The modal that is open over the Users list, if any. */
sealed interface UserSheet {
    /** Create a login. [staff] is the person picked from the staff directory, if any; [locked] and
     *  [officeAccount] are flags carried with the sheet. */
    data class Create(val staff: PickedStaff? = null, val locked: Boolean = false, val officeAccount: Boolean = false) : UserSheet

    /** Just created — shows the issued credentials. */
    data class Created(val credentials: IssuedCredentials) : UserSheet

    /**
     * Opened for one existing user, who is carried with the sheet.
     */
    data class ResetPassword(val user: AppUser) : UserSheet

    data class ChangeRole(val user: AppUser) : UserSheet

    /**
     * staff stays null until a person is picked from the directory.
     */
    data class LinkStaff(val user: AppUser, val staff: PickedStaff? = null) : UserSheet

    /** Picking from the staff directory; [returnTo] is the sheet to come back to. */
    data class PickStaff(val returnTo: UserSheet) : UserSheet
}
