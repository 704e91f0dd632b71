/*
 * Builds the app's single navigation graph for the sign-in flow and the signed-in area, picking a
 * start route from the stored session and wiring each screen's callbacks to the next route.
 * destinationAfterLogin is the shared decision point, used at start-up and after sign-in, parent
 * claim, registration, welcome and password change. A long-running effect watches for session
 * expiry and resets the stack to login, and another records each top route as a crash breadcrumb.
 * Forgot-password hands a message back to login through the previous entry's saved state under
 * LOGIN_NOTICE, which login reads and then removes.
 */
package online.renlenex.app.core.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import online.renlenex.app.core.platform.CrashLog
import online.renlenex.app.core.platform.allowsSchoolSignUp
import online.renlenex.app.core.session.SessionEvents
import online.renlenex.app.domain.repository.AuthRepository
import online.renlenex.app.domain.repository.CampusRepository
import online.renlenex.app.feature.auth.forgot.ForgotPasswordScreen
import online.renlenex.app.feature.auth.login.LoginScreen
import online.renlenex.app.feature.auth.password.ChangePasswordScreen
import online.renlenex.app.feature.auth.register.RegisterScreen
import online.renlenex.app.feature.branch.BranchListScreen
import online.renlenex.app.feature.main.MainScreen
import online.renlenex.app.feature.onboarding.WelcomeScreen
import online.renlenex.app.feature.parent.ParentClaimRoute
import online.renlenex.app.ui.component.authEnterTransition
import online.renlenex.app.ui.component.authExitTransition
import online.renlenex.app.ui.component.authPopEnterTransition
import online.renlenex.app.ui.component.authPopExitTransition
import org.koin.compose.koinInject

/**
 * Saved-state key shared by the forgot-password writer and the login reader; both sides must use
 * this same string or the notice is silently lost.
 */
private const val LOGIN_NOTICE = "login_notice"

@Composable
fun AppNavHost() {
    val navController = rememberNavController()
    val auth: AuthRepository = koinInject()
    val campus: CampusRepository = koinInject()
    val sessionEvents: SessionEvents = koinInject()

    // Breadcrumb the active screen (route names only — no data).
    val topRoute = navController.currentBackStackEntryAsState().value?.destination?.route
    // Keyed on the route, so the effect restarts and logs once per change of top destination; a
    // null route logs nothing.
    LaunchedEffect(topRoute) { topRoute?.let { CrashLog.breadcrumb("flow: $it") } }

    // When the session expires, clear the back stack and send the user back to login.
    LaunchedEffect(Unit) {
        sessionEvents.expired.collect {
            // Skipping when login is already on top stops repeated expiry events from rebuilding
            // the stack each time.
            if (navController.currentDestination?.route == Destination.Login.route) return@collect
            navController.navigate(Destination.Login.route) {
                // Popping up to the graph itself, inclusive, removes every entry, so Back cannot
                // return to a signed-in screen after expiry.
                popUpTo(navController.graph.id) { inclusive = true }
                launchSingleTop = true
            }
        }
    }

    // A signed-in user skips login and lands wherever destinationAfterLogin decides; anyone else
    // starts at login.
    val startDestination = if (auth.isLoggedIn()) destinationAfterLogin(auth, campus) else Destination.Login.route

    NavHost(navController = navController, startDestination = startDestination) {
        composable(
            Destination.Login.route,
            exitTransition = { authExitTransition },
            popEnterTransition = { authPopEnterTransition },
        ) { entry ->
            // Kept for this visit, so removing it below doesn't cancel the snackbar showing it.
            val loginNotice = remember(entry) { entry.savedStateHandle.get<String>(LOGIN_NOTICE) }
            // Removing the key once it has been read means the notice is shown for this write
            // only, not again on a later return to login.
            LaunchedEffect(loginNotice) {
                if (loginNotice != null) entry.savedStateHandle.remove<String>(LOGIN_NOTICE)
            }
            LoginScreen(
                onLoggedIn = {
                    navController.navigate(destinationAfterLogin(auth, campus)) {
                        // Login is popped inclusively, so Back from the next screen leaves the app
                        // instead of returning to the sign-in form.
                        popUpTo(Destination.Login.route) { inclusive = true }
                    }
                },
                // Registration is only offered where school sign-up is allowed.
                onRegister = if (allowsSchoolSignUp) {
                    { navController.navigate(Destination.Register.route) }
                } else null,
                onParentClaim = { navController.navigate(Destination.ParentClaim.route) },
                onForgotPassword = { navController.navigate(Destination.ForgotPassword.route) },
                loginNotice = loginNotice,
            )
        }

        composable(
            Destination.ForgotPassword.route,
            enterTransition = { authEnterTransition },
            exitTransition = { authExitTransition },
            popEnterTransition = { authPopEnterTransition },
            popExitTransition = { authPopExitTransition },
        ) {
            ForgotPasswordScreen(
                onDone = { message ->
                    navController.previousBackStackEntry?.savedStateHandle?.set(LOGIN_NOTICE, message)
                    navController.popBackStack()
                },
                onBack = { navController.popBackStack() },
            )
        }

        composable(
            Destination.ParentClaim.route,
            enterTransition = { authEnterTransition },
            exitTransition = { authExitTransition },
            popEnterTransition = { authPopEnterTransition },
            popExitTransition = { authPopExitTransition },
        ) {
            ParentClaimRoute(
                onClaimed = {
                    navController.navigate(destinationAfterLogin(auth, campus)) {
                        // Parent claim sits above login, so popping login inclusively removes both
                        // entries before the signed-in destination.
                        popUpTo(Destination.Login.route) { inclusive = true }
                    }
                },
                onBack = { navController.popBackStack() },
            )
        }

        // The register route only exists where school sign-up is allowed.
        if (allowsSchoolSignUp) {
            composable(
                Destination.Register.route,
                enterTransition = { authEnterTransition },
                exitTransition = { authExitTransition },
                popEnterTransition = { authPopEnterTransition },
                popExitTransition = { authPopExitTransition },
            ) {
                // schoolNamed chooses the route: true goes straight to the post-login destination,
                // false goes to the welcome screen, which calls destinationAfterLogin itself when
                // done.
                RegisterScreen(
                    onSubmitted = { schoolNamed ->
                        // A named school goes straight in; otherwise show the welcome screen.
                        if (schoolNamed) {
                            navController.navigate(destinationAfterLogin(auth, campus)) {
                                popUpTo(0) { inclusive = true }
                            }
                        } else {
                            navController.navigate(Destination.Welcome.route) {
                                // Welcome replaces both login and register, so Back from it cannot
                                // reopen the registration form.
                                popUpTo(Destination.Login.route) { inclusive = true }
                            }
                        }
                    },
                    onBack = { navController.popBackStack() },
                )
            }
        }

        composable(Destination.Welcome.route) {
            WelcomeScreen(
                onDone = {
                    navController.navigate(destinationAfterLogin(auth, campus)) {
                        popUpTo(0) { inclusive = true }
                    }
                },
            )
        }

        composable(Destination.ChangePassword.route) {
            // onDone runs destinationAfterLogin again, so if the user still has mustChangePassword
            // set the result is this same route; the last argument is passed positionally as null.
            ChangePasswordScreen(
                onDone = {
                    navController.navigate(destinationAfterLogin(auth, campus)) {
                        popUpTo(0) { inclusive = true }
                    }
                },
                onLoggedOut = {
                    navController.navigate(Destination.Login.route) {
                        popUpTo(0) { inclusive = true }
                    }
                },
                null,
            )
        }

        composable(Destination.BranchSelection.route) {
            // Reached from start-up or after sign-in when a Super Admin has no active campus, and
            // from home to switch branch; picking a branch leads to home.
            BranchListScreen(
                onBranchSelected = {
                    navController.navigate(Destination.Home.route) {
                        popUpTo(0) { inclusive = true }
                    }
                },
                onSignIn = {
                    navController.navigate(Destination.Login.route) {
                        popUpTo(0) { inclusive = true }
                    }
                },
                onBack = { navController.popBackStack() },
            )
        }

        composable(Destination.Home.route) {
            MainScreen(
                onSwitchBranch = {
                    navController.navigate(Destination.BranchSelection.route) {
                        // launchSingleTop keeps repeated switch taps from stacking several branch
                        // pickers on top of home.
                        launchSingleTop = true
                    }
                },
                onLogout = {
                    navController.navigate(Destination.Login.route) {
                        popUpTo(0) { inclusive = true }
                    }
                },
            )
        }
    }
}

/** Route an authenticated user: force a password change first, Super Admin branch picker, else home. */
private fun destinationAfterLogin(auth: AuthRepository, campus: CampusRepository): String {
    // A null user fails both checks below and falls through to home.
    val user = auth.currentUser()
    return when {
        // Checked first, so a Super Admin who must change password goes to ChangePassword before
        // the branch picker is ever considered.
        user?.mustChangePassword == true -> Destination.ChangePassword.route
        // A Super Admin with no active campus id gets the picker; once a campus id is set, the
        // same user goes to home.
        user?.isSuperAdmin == true && campus.activeCampusId() == null -> Destination.BranchSelection.route
        else -> Destination.Home.route
    }
}
