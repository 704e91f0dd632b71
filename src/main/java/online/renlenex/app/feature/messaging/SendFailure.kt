package online.renlenex.app.feature.messaging

/** A send error: a short [headline], with optional [advice] and [technical] detail. */
data class SendFailure(
    val headline: String,
    val advice: String?,
    val technical: String?,
)
