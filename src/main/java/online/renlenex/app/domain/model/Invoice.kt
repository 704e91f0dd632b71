package online.renlenex.app.domain.model

/** A fee invoice; amounts are kept as strings. */
data class Invoice(
    val id: Long,
    val invoiceNo: String,
    /** Owning student. */
    val studentId: Long,
    val studentName: String,
    val admissionNo: String,
    val className: String?,
    val periodLabel: String,
    val academicYear: String?,
    val issuedOn: String?,
    val dueOn: String?,
    val totalAmount: String,
    val paidAmount: String,
    val outstanding: String,
    val status: InvoiceStatus,
    val openingBalance: String?,
)
