package online.renlenex.app.feature.auth.forgot

/**
 * Which step of the forgot-password flow is showing: asking for the email, or verifying the code.
 */
enum class ForgotPhase { Ask, Verify }
