package online.renlenex.app.domain.model

/**
 * Without a dues check, duesBalance stays null and duesBlocked stays false, so nothing blocks.
 */
data class CertificatePreview(
    val certificateNoPreview: String,
    val snapshot: CertificateSnapshot,
    val html: String,
    /** Dues summary; null when not evaluated. */
    val duesBalance: String? = null,
    /** Whether outstanding dues block the issue. */
    val duesBlocked: Boolean = false,
)
