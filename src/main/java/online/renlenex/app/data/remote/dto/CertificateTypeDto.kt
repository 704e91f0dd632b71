/*
 * Holds one certificate type decoded by kotlinx.serialization: three text fields, an enabled flag
 * and five requirement flags.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Decoding fails if type, label, subject or enabled is missing, while each of the five later flags
 * becomes false when absent.
 */
@Serializable
data class CertificateTypeDto(
    val type: String,
    val label: String,
    val subject: String,
    val enabled: Boolean,
    val purposeRequired: Boolean = false,
    val duesGated: Boolean = false,
    val reasonForLeavingRequired: Boolean = false,
    val conductRequired: Boolean = false,
    val lastWorkingDayRequired: Boolean = false,
)
