package online.renlenex.app.domain.model

/** Onboarding wizard step. */
enum class FirstRunStep {
    /**
     * Declaration order fixes ordinal and compareTo, so reordering changes both.
     */
    TEACHERS,
    CLASSES,
    STUDENTS,
}
