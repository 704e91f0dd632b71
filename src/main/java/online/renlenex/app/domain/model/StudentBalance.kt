package online.renlenex.app.domain.model

/** A student's fee-ledger balance. */
data class StudentBalance(
    val balance: String,
    val state: String,
)
