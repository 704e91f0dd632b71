package online.renlenex.app.feature.di

import online.renlenex.app.core.session.DataChanges
import online.renlenex.app.domain.repository.AuthRepository
import online.renlenex.app.domain.repository.CampusRepository
import online.renlenex.app.domain.repository.ClassRepository
import online.renlenex.app.domain.repository.FeeRepository
import online.renlenex.app.domain.repository.NotificationRepository
import online.renlenex.app.domain.repository.OrganizationRepository
import online.renlenex.app.domain.repository.StudentRepository
import online.renlenex.app.domain.repository.UploadRepository
import online.renlenex.app.feature.messaging.MessagingViewModel
import online.renlenex.app.feature.messaging.QuickSendViewModel
import online.renlenex.app.feature.messaging.thread.ThreadViewModel
import online.renlenex.app.feature.notifications.NotificationSettingsViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

private fun createNotificationSettingsViewModel(scope: Scope, params: ParametersHolder): NotificationSettingsViewModel =
    NotificationSettingsViewModel(scope.get<NotificationRepository>(), scope.get<AuthRepository>(), scope.get<CampusRepository>())

/**
 * Messaging needs the student repository as well as the notification one, unlike the thread and
 * quick-send screens.
 */
private fun createMessagingViewModel(scope: Scope, params: ParametersHolder): MessagingViewModel =
    MessagingViewModel(scope.get<NotificationRepository>(), scope.get<StudentRepository>(), scope.get<OrganizationRepository>(), scope.get<AuthRepository>(), scope.get<CampusRepository>(), scope.get<DataChanges>())

private fun createThreadViewModel(scope: Scope, params: ParametersHolder): ThreadViewModel =
    ThreadViewModel(scope.get<NotificationRepository>(), scope.get<AuthRepository>(), scope.get<CampusRepository>())

private fun createQuickSendViewModel(scope: Scope, params: ParametersHolder): QuickSendViewModel =
    QuickSendViewModel(scope.get<NotificationRepository>(), scope.get<AuthRepository>(), scope.get<CampusRepository>(), scope.get<DataChanges>())

