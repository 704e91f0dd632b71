/*
 * Holds a guardian's parent-app access state; pending-code status is derived from the expiry
 * field.
 */
package online.renlenex.app.domain.model

/** A guardian's parent-app access status. */
data class GuardianAppStatus(
    val hasLogin: Boolean = false,
    val hasDevice: Boolean = false,
    val signedUpAt: String? = null,
    val pendingCodeExpiresAt: String? = null
) {
    /**
     * True for any non-null expiry, even one already past, since no time comparison occurs.
     */
    val hasPendingCode: Boolean get() = pendingCodeExpiresAt != null
}
