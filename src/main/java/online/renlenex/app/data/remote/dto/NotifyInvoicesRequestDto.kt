package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

// Request body for notifying invoices. campusId and dryRun are optional; dryRun defaults to false.
@Serializable
data class NotifyInvoicesRequestDto(
    val academicYear: String,
    val periodLabel: String,
    val campusId: Long? = null,
    val dryRun: Boolean = false,
)
