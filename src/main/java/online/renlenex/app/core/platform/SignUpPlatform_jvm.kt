package online.renlenex.app.core.platform

/** The desktop app offers the full "Start a school" sign-up. */
val allowsSchoolSignUp: Boolean = true
