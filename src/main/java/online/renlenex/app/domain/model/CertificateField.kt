package online.renlenex.app.domain.model

/** One labeled field of a certificate. */
data class CertificateField(val label: String, val value: String)
