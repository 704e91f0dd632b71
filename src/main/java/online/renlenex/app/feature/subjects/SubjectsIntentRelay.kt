package online.renlenex.app.feature.subjects

/** Forwards each intent to the view model's onIntent. */
internal class SubjectsIntentRelay(
    private val receiver: SubjectsViewModel,
) : (SubjectsIntent) -> Unit {
    /**
     * onIntent must return Unit for this to override the function type's invoke.
     */
    override fun invoke(intent: SubjectsIntent) = receiver.onIntent(intent)
}
