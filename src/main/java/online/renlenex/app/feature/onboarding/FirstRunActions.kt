/*
 * Holds the callbacks for the first-run setup shortcuts, so a screen can fire them without knowing
 * what they do.
 */
package online.renlenex.app.feature.onboarding

/**
 * Every callback defaults to a no-op; onSchoolProfile alone may also be null.
 */
data class FirstRunActions(
    val onAddTeacher: () -> Unit = {},
    val onUploadStaff: () -> Unit = {},
    val onAddClass: () -> Unit = {},
    val onAddStudent: () -> Unit = {},
    val onUploadStudents: () -> Unit = {},
    val onMessaging: () -> Unit = {},
    val onExams: () -> Unit = {},
    val onSchoolProfile: (() -> Unit)? = {},
)
