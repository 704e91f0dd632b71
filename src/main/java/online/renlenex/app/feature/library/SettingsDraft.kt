package online.renlenex.app.feature.library

/** The editable loan settings, held as raw strings. */
data class SettingsDraft(
    val studentLoanDays: String,
    val studentMaxBooks: String,
    val staffLoanDays: String,
    val staffMaxBooks: String,
    val finePerDay: String,
    val fineCap: String,
    val nextAccession: String,
    val saving: Boolean = false,
    val error: String? = null,
)
