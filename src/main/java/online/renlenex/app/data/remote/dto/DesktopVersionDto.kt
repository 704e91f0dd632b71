package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

// Version info for the desktop app. Missing fields default to empty strings.
@Serializable
data class DesktopVersionDto(
    val latestVersion: String = "",
    val downloadUrl: String = "",
    val minSupportedVersion: String = "",
    val notes: String = "",
)
