/*
 * Four private composables render BirthdaySheetContent with sample birthdays and quick-send
 * devices from previewBirthdays and previewQuickSendDevices, passing do-nothing callbacks. Three
 * of them pass the sample data unchanged, while the student-copy variant rewrites each student
 * before rendering. No state is shared between them.
 */
package online.renlenex.app.feature.messaging

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

@Composable
private fun PreviewBirthdaySheet() {
    val birthdays = previewBirthdays()
    val devices = previewQuickSendDevices()
    // remember keeps one lambda instance across recompositions, so BirthdaySheetContent gets the
    // same callback object each time instead of a new one.
    val onBirthdaySheetContent: () -> Unit = remember { {} }
    val onSmsDeviceClick: () -> Unit = remember { {} }
    BirthdaySheetContent(
        birthdays = birthdays,
        sendingDevices = devices,
        onBirthdaySheetContent = onBirthdaySheetContent,
        onSmsDeviceClick = onSmsDeviceClick,
    )
}

@Composable
private fun PreviewBirthdaySheetWithList() {
    val birthdays = previewBirthdays()
    val devices = previewQuickSendDevices()
    val onBirthdaySheetContent: () -> Unit = remember { {} }
    val onSmsDeviceClick: () -> Unit = remember { {} }
    BirthdaySheetContent(
        birthdays = birthdays,
        sendingDevices = devices,
        onBirthdaySheetContent = onBirthdaySheetContent,
        onSmsDeviceClick = onSmsDeviceClick,
    )
}

/**
 * The student list is changed through data-class copy, so every other field of the birthdays
 * object and of each student stays as in the sample.
 */
@Composable
private fun PreviewBirthdaySheetStudentCopy() {
    // Same list, with the last two flags of every student set to false
    val birthdays = previewBirthdays().copy(
        students = previewBirthdays().students.map { student ->
            student.copy(reachable = false, alreadySent = false)
        }
    )
    val devices = previewQuickSendDevices()
    val onBirthdaySheetContent: () -> Unit = remember { {} }
    val onSmsDeviceClick: () -> Unit = remember { {} }
    // Only the birthdays argument differs from the other previews. The devices and callbacks are
    // built the same way.
    BirthdaySheetContent(
        birthdays = birthdays,
        sendingDevices = devices,
        onBirthdaySheetContent = onBirthdaySheetContent,
        onSmsDeviceClick = onSmsDeviceClick,
    )
}

@Composable
private fun PreviewBirthdaySheetWithDevices() {
    val birthdays = previewBirthdays()
    val devices = previewQuickSendDevices()
    val onBirthdaySheetContent: () -> Unit = remember { {} }
    val onSmsDeviceClick: () -> Unit = remember { {} }
    BirthdaySheetContent(
        birthdays = birthdays,
        sendingDevices = devices,
        onBirthdaySheetContent = onBirthdaySheetContent,
        onSmsDeviceClick = onSmsDeviceClick,
    )
}
