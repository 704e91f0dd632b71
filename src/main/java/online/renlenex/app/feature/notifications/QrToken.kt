package online.renlenex.app.feature.notifications

/** A pairing token minted for a phone, shown to it as a QR code. */
data class QrToken(val token: String)
