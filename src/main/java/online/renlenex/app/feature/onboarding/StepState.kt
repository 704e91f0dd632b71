package online.renlenex.app.feature.onboarding

/** State of an onboarding step. */
enum class StepState { Done, Current, Locked }
