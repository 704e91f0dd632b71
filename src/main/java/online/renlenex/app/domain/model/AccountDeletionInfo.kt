package online.renlenex.app.domain.model

/**
 * What the delete confirmation needs to know: whether the account confirms with a
 * password, whether the school closes with it, and the school at stake.
 */
data class AccountDeletionInfo(
    val requiresPassword: Boolean,
    val closesSchool: Boolean,
    val schoolName: String,
    val email: String?
)
