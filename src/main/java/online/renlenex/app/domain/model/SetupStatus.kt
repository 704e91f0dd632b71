package online.renlenex.app.domain.model

/**
 * The school's first-run progress: whether setup is complete and how many
 * teachers, classes and students exist.
 */
data class SetupStatus(
    val complete: Boolean,
    val teachers: Long,
    val classes: Long,
    val students: Long,
) {
    /**
     * Is this first-run step done? A step counts done once it has rows, or
     * anything after it does; students fall back to [complete].
     */
    fun isDone(step: FirstRunStep): Boolean = when (step) {
        // The recursion only moves forward, so it always stops at STUDENTS. For example, 0
        // teachers, 0 classes and 3 students marks all three steps done.
        FirstRunStep.TEACHERS -> teachers > 0 || isDone(FirstRunStep.CLASSES)
        FirstRunStep.CLASSES -> classes > 0 || isDone(FirstRunStep.STUDENTS)
        FirstRunStep.STUDENTS -> students > 0 || complete
    }

    /** The first incomplete first-run step, or null when all are done. */
    val currentStep: FirstRunStep?
        get() = FirstRunStep.entries.firstOrNull { !isDone(it) }
}
