@file:JvmName("PermissionsKt")

package online.renlenex.app.core.session

import online.renlenex.app.domain.model.AuthUser

// Login-context helpers that pick which shell the app shows for the signed-in user.

/** Capabilities that identify office staff. */
private val OFFICE_CAPABILITIES = arrayOf(
    Permissions.MANAGE_ORGANIZATION, Permissions.MANAGE_USERS, Permissions.MANAGE_EMPLOYEES,
    Permissions.CREATE_EDIT_STUDENTS, Permissions.PROMOTE_TRANSFER_STUDENTS,
    Permissions.CONFIGURE_FEES, Permissions.COLLECT_PAYMENT, Permissions.VIEW_LEDGER,
    Permissions.ISSUE_CERTIFICATES, Permissions.SEND_ALERTS, Permissions.BULK_UPLOAD,
    Permissions.MANAGE_EXAMS,
)

/** The parent-portal role key. */
private const val GUARDIAN_ROLE = "GUARDIAN"

/**
 * Teaching window — taken when the user can mark or view attendance AND holds none of the
 * office capabilities.
 */
val AuthUser?.isTeachingLogin: Boolean
    get() = this != null &&
        canAny(Permissions.MARK_ATTENDANCE, Permissions.VIEW_ATTENDANCE) &&
        !canAny(*OFFICE_CAPABILITIES)

/** Staff window — a non-parent user who can manage neither the organization nor its users. */
val AuthUser?.isStaffLogin: Boolean
    get() = this != null && !isParentLogin &&
        !canAny(Permissions.MANAGE_ORGANIZATION, Permissions.MANAGE_USERS)

/** Parent portal — keyed off the login role. */
val AuthUser?.isParentLogin: Boolean
    get() = this?.role == GUARDIAN_ROLE
