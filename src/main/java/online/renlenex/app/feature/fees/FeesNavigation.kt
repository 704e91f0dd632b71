/*
 * Registers the fees and organization destinations on a NavGraphBuilder and wires each screen's
 * callbacks to the given NavHostController. Back, open-student and add-student lambdas are built
 * once and shared by the routes. The user's permissions gate the fee and organization actions on
 * the fees home and editing on the collect list; a null user gets none of them. Routes that carry
 * ids read them as strings from the entry's saved arguments and parse them to Long.
 */
package online.renlenex.app.feature.fees

import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.navArgument
import androidx.navigation.compose.composable
import androidx.savedstate.read
import online.renlenex.app.core.navigation.Destination
import online.renlenex.app.core.session.Permissions
import online.renlenex.app.domain.model.AuthUser
import online.renlenex.app.feature.classes.ClassListScreen
import online.renlenex.app.feature.fees.charges.ChargeItemsScreen
import online.renlenex.app.feature.fees.collections.CollectionsScreen
import online.renlenex.app.feature.fees.invoices.InvoiceListScreen
import online.renlenex.app.feature.fees.nonpayers.NonPayersScreen
import online.renlenex.app.feature.fees.plan.FeePlanScreen
import online.renlenex.app.feature.fees.publish.PublishInvoicesScreen
import online.renlenex.app.feature.fees.structure.FeeStructureScreen
import online.renlenex.app.feature.organization.OrgProfileScreen
import online.renlenex.app.feature.organization.banks.AddEditBankScreen
import online.renlenex.app.feature.organization.banks.BankAccountsScreen
import online.renlenex.app.feature.organization.detail.OrgDetailScreen
import online.renlenex.app.feature.organization.fees.FeePreferencesScreen
import online.renlenex.app.feature.organization.rules.RulesScreen
import online.renlenex.app.feature.organization.services.OptionalServicesScreen
import online.renlenex.app.feature.students.StudentListIntent
import online.renlenex.app.feature.students.StudentListScreen

/** The fees and organization destinations of the inner NavHost (MainScreen, area fees-organization). */
fun NavGraphBuilder.feesOrganizationRoutes(navController: NavHostController, user: AuthUser?, wide: Boolean) {
    // Every back and saved callback pops one entry off the stack.
    val back: () -> Unit = { navController.popBackStack() }
    val openStudent: (Long) -> Unit = { navController.navigate(Destination.StudentDetail.routeFor(it)) }
    // A generic navigate-by-route helper used by the fees home shortcuts.
    val go: (String) -> Unit = { navController.navigate(it) }
    // routeFor() with no argument builds the add-student route.
    val addStudent: () -> Unit = { go(Destination.AddStudent.routeFor()) }

    // The fees home is registered under the literal route "fees", not a Destination constant.
    composable("fees") {
        FeesHomeScreen(
            wide = wide,
            canConfigureFees = user?.can(Permissions.CONFIGURE_FEES) == true,
            canManageOrganization = user?.can(Permissions.MANAGE_ORGANIZATION) == true,
            onAddStudent = addStudent,
            onStudentClick = openStudent,
            onFeePlan = { go(Destination.FeePlan.route) },
            onPublishInvoices = { go(Destination.PublishInvoices.route) },
            onInvoices = { go(Destination.Invoices.route) },
            onManageClasses = { go(Destination.FeeStructureClassPicker.route) },
            onFeePreferences = { go(Destination.FeePreferences.route) },
            onBankAccounts = { go(Destination.BankAccounts.route) },
            onOptionalServices = { go(Destination.OptionalServices.route) },
            onChargeItems = { go(Destination.ChargeItems.route) },
            onCollect = { go(Destination.CollectFees.route) },
            onDayBook = { go(Destination.Collections.route) },
            onCallList = { go(Destination.NonPayers.route) },
        )
    }
    composable(Destination.CollectFees.route) {
        // Collecting fees reuses the student list, starting it with collect mode on through the
        // start intent.
        StudentListScreen(
            wide = wide,
            canManage = user?.can(Permissions.CREATE_EDIT_STUDENTS) == true,
            onAddStudent = addStudent,
            onStudentClick = openStudent,
            startIntent = StudentListIntent.CollectModeSet(true),
            onBack = back,
        )
    }

    // A missing or non-numeric class id makes the composable return early, so the screen is not
    // shown.
    composable(Destination.FeeStructure.route) { entry ->
        val classId = entry.arguments?.read { getStringOrNull(Destination.FeeStructure.ARG_ID) }?.toLongOrNull() ?: return@composable
        FeeStructureScreen(classId, onBack = back)
    }
    composable(Destination.FeeStructureClassPicker.route) {
        // The class list opens read-only here, and a tap opens that class's fee structure.
        ClassListScreen(canManage = false, onClassClick = { navController.navigate(Destination.FeeStructure.routeFor(it)) }, onBack = back)
    }
    composable(Destination.FeePlan.route) { FeePlanScreen(onBack = back) }
    composable(Destination.PublishInvoices.route) { PublishInvoicesScreen(onBack = back) }
    composable(Destination.Invoices.route) { InvoiceListScreen(onBack = back, onStudentClick = openStudent) }
    composable(Destination.Collections.route) { CollectionsScreen(onBack = back, onStudentClick = openStudent) }
    composable(Destination.NonPayers.route) { NonPayersScreen(onBack = back, onStudentClick = openStudent) }
    composable(Destination.ChargeItems.route) { ChargeItemsScreen(onBack = back) }
    composable(Destination.OrganizationProfile.route) {
        // Organization details can lead on to editing the profile or to its rules.
        OrgDetailScreen(
            onBack = back,
            onEdit = { navController.navigate(Destination.EditOrganization.route) },
            onRules = { navController.navigate(Destination.Rules.route) },
        )
    }
    // Both saving and backing out of the profile editor pop back to the previous screen.
    composable(Destination.EditOrganization.route) { OrgProfileScreen(onSaved = back, onBack = back) }
    composable(Destination.FeePreferences.route) { FeePreferencesScreen(onBack = back) }
    composable(Destination.BankAccounts.route) {
        // Adding uses routeFor() with no id, and editing passes the bank's id.
        BankAccountsScreen(
            onAddBank = { navController.navigate(Destination.AddEditBank.routeFor()) },
            onEditBank = { navController.navigate(Destination.AddEditBank.routeFor(it)) },
            onBack = back,
        )
    }
    // The bank id is an optional nullable string defaulting to null, so the add route without an
    // id still matches.
    val bankArg = navArgument(Destination.AddEditBank.ARG_BANK_ID) { type = NavType.StringType; nullable = true; defaultValue = null }
    composable(Destination.AddEditBank.route, arguments = listOf(bankArg)) { entry ->
        val bankId = entry.arguments?.read { getStringOrNull(Destination.AddEditBank.ARG_BANK_ID) }?.toLongOrNull()
        AddEditBankScreen(bankId, onSaved = back, onBack = back)
    }
    composable(Destination.OptionalServices.route) { OptionalServicesScreen(onBack = back) }
    composable(Destination.Rules.route) { RulesScreen(onBack = back) }
}
