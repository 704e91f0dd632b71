package online.renlenex.app.domain.model

/**
 * The marking lifecycle values for a class's review status.
 */
object ClassReviewStatus {
    /**
     * Plain strings, so status checks must match these exact uppercase values.
     */
    const val PUBLISHED: String = "PUBLISHED"
    const val READY: String = "READY"
    const val MARKING: String = "MARKING"
}
