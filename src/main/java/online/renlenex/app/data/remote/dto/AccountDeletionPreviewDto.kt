package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Preview of what deleting the account does: whether a password is required, whether the
 * school is closed, the school's name and the account's [email], if any.
 */
@Serializable
data class AccountDeletionPreviewDto(
    val requiresPassword: Boolean,
    val closesSchool: Boolean,
    val schoolName: String,
    val email: String? = null
)
