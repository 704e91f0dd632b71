package online.renlenex.app.feature.messaging

import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import online.renlenex.app.core.navigation.Destination
import online.renlenex.app.feature.certificates.CertificateRegisterScreen
import online.renlenex.app.feature.certificates.IssueCertificateScreen
import online.renlenex.app.feature.idcards.IdCardSubject
import online.renlenex.app.feature.idcards.IdCardsScreen
import online.renlenex.app.feature.messaging.thread.ThreadScreen

/**
 * The messaging, certificate and ID-card destinations of the inner NavHost (MainScreen, area
 * messaging-parent-certificates).
 */
fun NavGraphBuilder.messagingParentCertificatesRoutes(navController: NavHostController) {
    val back: () -> Unit = { navController.popBackStack() }
    fun NavBackStackEntry.id(name: String): Long? = savedStateHandle.get<Long>(name)?.takeIf { it > 0L }
    fun longArg(name: String) = navArgument(name) { type = NavType.LongType; defaultValue = -1L }

    composable("messaging") {
        MessagingHomeScreen(
            onOpenThread = { navController.navigate(Destination.MessageThread.routeFor(it)) },
            onOpenStudent = { navController.navigate(Destination.StudentDetail.routeFor(it)) },
        )
    }
    composable(Destination.MessageThread.route, arguments = listOf(longArg(Destination.MessageThread.ARG_STUDENT_ID))) {
        ThreadScreen(it.id(Destination.MessageThread.ARG_STUDENT_ID) ?: -1L, back)
    }
    composable("certificates") {
        CertificateRegisterScreen(onBack = null, onIssue = { navController.navigate(Destination.IssueCertificate.routeFor()) })
    }
    composable(
        Destination.IssueCertificate.route,
        arguments = listOf(longArg(Destination.IssueCertificate.ARG_STUDENT_ID), longArg(Destination.IssueCertificate.ARG_EMPLOYEE_ID)),
    ) {
        IssueCertificateScreen(it.id(Destination.IssueCertificate.ARG_STUDENT_ID), it.id(Destination.IssueCertificate.ARG_EMPLOYEE_ID), back)
    }
    composable(
        Destination.IdCards.route,
        arguments = listOf(
            longArg(Destination.IdCards.ARG_CLASS_ID),
            navArgument(Destination.IdCards.ARG_SUBJECT) { type = NavType.StringType; defaultValue = IdCardSubject.STUDENTS.name },
        ),
    ) {
        val subject = it.savedStateHandle.get<String>(Destination.IdCards.ARG_SUBJECT)
        IdCardsScreen(
            onBack = back,
            preselectedClassId = it.id(Destination.IdCards.ARG_CLASS_ID),
            initialSubject = IdCardSubject.entries.firstOrNull { s -> s.name == subject } ?: IdCardSubject.STUDENTS,
        )
    }
}
