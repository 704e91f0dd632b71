package online.renlenex.app.feature.timetable

/**
 * Click handler for busy-teacher rows, which do nothing when tapped.
 */
internal object NoOpAction : () -> Unit {
    /**
     * One shared instance, so every busy row gets the same click handler.
     */
    override fun invoke() {}
}
