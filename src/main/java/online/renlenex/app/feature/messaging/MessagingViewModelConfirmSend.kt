/*
 * Executes a confirmed PendingSend. Announcements re-read the composer state, so the audience,
 * body and selections at confirm time are sent, not the ones counted when the sheet opened. Fee
 * reminders and absentees make the real, non-dry-run calls, absentees using the date stored in the
 * pending send. Retry-all is delegated to retryAll.
 */
package online.renlenex.app.feature.messaging

/** Runs a confirmed send. */
internal suspend fun MessagingViewModel.confirmSendPending(pending: PendingSend) {
    when (pending) {
        is PendingSend.Announcement -> {
            val s = currentState
            val summary = notificationRepository.announce(
                audience = s.audience,
                body = s.body,
                classIds = s.selectedClassIds.toList(),
                studentId = s.selectedStudent?.id,
                campusId = campusId(),
                dryRun = false,
            )
            // Only announcements pass a block, so only they clear the draft body.
            finishSend(summary) { setState { copy(body = "") } }
        }

        is PendingSend.FeeReminders -> finishSend(
            notificationRepository.notifyReminders(campusId(), dryRun = false),
        )

        is PendingSend.Absentees -> finishSend(
            notificationRepository.notifyAbsentees(pending.date, campusId = campusId(), dryRun = false),
        )

        is PendingSend.RetryAll -> retryAll()
    }
}
