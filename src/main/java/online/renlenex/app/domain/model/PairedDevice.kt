package online.renlenex.app.domain.model

/** A newly paired SMS phone and the token its app signs in with (shown once). */
data class PairedDevice(
    val device: SmsDevice,
    val token: String,
)
