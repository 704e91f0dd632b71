package online.renlenex.app.domain.model

/**
 * One service assigned to a student's enrollment at a given tier, with its amount and billing
 * frequency. [isTransport] marks the transport service.
 */
data class StudentService(
    val assignmentId: Long,
    val tierId: Long,
    val serviceName: String,
    val tierLabel: String,
    val amount: String,
    val billingFrequency: BillingFrequency,
    val isTransport: Boolean = false,
) {
    /** The service name and tier label joined by an em dash, e.g. "Fitness & Sports — Sports". */
    val displayName: String get() = "$serviceName — $tierLabel"
}
