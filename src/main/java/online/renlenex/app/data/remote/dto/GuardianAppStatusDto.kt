/*
 * Serializable guardian app status, with its timestamps kept as unparsed strings.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Each property has a default, so missing keys decode as false or null.
 */
@Serializable
data class GuardianAppStatusDto(
    val hasLogin: Boolean = false,
    val hasDevice: Boolean = false,
    val signedUpAt: String? = null,
    val pendingCodeExpiresAt: String? = null,
)
