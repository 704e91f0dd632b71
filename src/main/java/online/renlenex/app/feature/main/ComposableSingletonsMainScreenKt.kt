/*
 * Stores the main screen's reusable composable pieces as internal lambda properties of one object:
 * logos, the More icon, the homework navigation destination, placeholder bodies and shell
 * previews. Each body lambda only paints a Box in the theme background colour over the modifier
 * the shell passes in. Each preview calls CompactShell, RailShell or SidebarShell with fixed
 * sample names, a preview role and no-op callbacks, and passes one of those bodies as content.
 */
package online.renlenex.app.feature.main

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.MoreHoriz
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavBackStackEntry
import online.renlenex.app.feature.homework.HomeworkScreen
import online.renlenex.app.ui.component.AuthLogo
import online.renlenex.app.ui.component.RenlenexLogo

// Composable lambdas shared by the main screen shells and their previews.
internal object ComposableSingletonsMainScreenKt {
  // Navigation rail header: logo centred in the shell header height.
  internal var railHeaderLogo: @Composable ColumnScope.() -> Unit = {
    Box(
      modifier = Modifier.heightIn(min = ShellHeaderHeight - 8.dp),
      contentAlignment = Alignment.Center,
    ) {
      // The Box's minimum height is the shell header height less 8.dp, and it centres the logo
      // vertically within that height.
      AuthLogo(36.dp)
    }
  }

  /**
   * The signature matches a navigation-compose destination body, but the back stack entry is
   * ignored, so HomeworkScreen gets no route arguments from it.
   */
  internal var homeworkDestination: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    HomeworkScreen()
  }

  /**
   * "More" is the icon's accessibility description.
   */
  internal var moreIcon: @Composable () -> Unit = {
    Icon(Icons.Outlined.MoreHoriz, "More")
  }

  internal var sidebarLogo: @Composable () -> Unit = {
    AuthLogo(40.dp)
  }

  /**
   * A null contentDescription marks this logo as decorative for accessibility services.
   */
  internal var defaultShellMark: @Composable () -> Unit = {
    RenlenexLogo(size = 32.dp, contentDescription = null)
  }

  /**
   * Stands in for screen content: it fills whatever area the shell's modifier gives it with the
   * background colour.
   */
  internal var compactShellTeacherBody: @Composable (Modifier) -> Unit = { modifier ->
    Box(modifier.background(MaterialTheme.colorScheme.background))
  }

  internal var sidebarShellBody: @Composable (Modifier) -> Unit = { modifier ->
    Box(modifier.background(MaterialTheme.colorScheme.background))
  }

  internal var railShellBody: @Composable (Modifier) -> Unit = { modifier ->
    Box(modifier.background(MaterialTheme.colorScheme.background))
  }

  internal var compactShellClassBody: @Composable (Modifier) -> Unit = { modifier ->
    Box(modifier.background(MaterialTheme.colorScheme.background))
  }

  /**
   * moreOnly is true only when no compact item for the teacher has route "more". compactItems is
   * called again for that check, so it must return the same list for the same role. The two
   * unnamed nulls bind by position, so reordering CompactShell's parameters would shift them.
   */
  internal var compactShellTeacherPreview: @Composable () -> Unit = {
    CompactShell(
      active = "dashboard",
      westernNumerals = true,
      role = previewTeacher,
      items = compactItems(previewTeacher),
      moreOnly = compactItems(previewTeacher).none { it.route == "more" },
      orgName = "Maple Grove Academy",
      null,
      branchName = "Main Campus",
      classLabel = null,
      null,
      onNotifications = {},
      onSearch = {},
      onHelp = {},
      content = compactShellTeacherBody,
    )
  }

  internal var compactShellAccountantBody: @Composable (Modifier) -> Unit = { modifier ->
    Box(modifier.background(MaterialTheme.colorScheme.background))
  }

  /**
   * Same call shape as the teacher preview, but with the accountant role and "fees" as the active
   * route.
   */
  internal var compactShellAccountantPreview: @Composable () -> Unit = {
    CompactShell(
      active = "fees",
      westernNumerals = true,
      role = previewAccountant,
      items = compactItems(previewAccountant),
      moreOnly = compactItems(previewAccountant).none { it.route == "more" },
      orgName = "Hillcrest Institute",
      null,
      branchName = "Main Campus",
      classLabel = null,
      null,
      onNotifications = {},
      onSearch = {},
      onHelp = {},
      content = compactShellAccountantBody,
    )
  }

  /**
   * Unlike the other compact previews, this one sets a class label.
   */
  internal var compactShellClassPreview: @Composable () -> Unit = {
    CompactShell(
      active = "students",
      westernNumerals = true,
      role = previewUser,
      items = compactItems(previewUser),
      moreOnly = compactItems(previewUser).none { it.route == "more" },
      orgName = "Maple Grove Academy",
      null,
      branchName = "Main Campus",
      classLabel = "Main Campus",
      null,
      onNotifications = {},
      onSearch = {},
      onHelp = {},
      content = compactShellClassBody,
    )
  }

  /**
   * RailShell takes expanded, onMenu and onSettings instead of an item list and moreOnly.
   */
  internal var railShellPreview: @Composable () -> Unit = {
    RailShell(
      active = "students",
      westernNumerals = true,
      expanded = true,
      role = previewUser,
      orgName = "Renlenex Public School",
      null,
      branchName = "Main Campus",
      onMenu = {},
      onSearch = {},
      onNotifications = {},
      onHelp = {},
      onSettings = {},
      content = railShellBody,
    )
  }

  /**
   * Gets the same arguments as the rail preview; only the shell and its content lambda differ.
   */
  internal var sidebarShellPreview: @Composable () -> Unit = {
    SidebarShell(
      active = "students",
      westernNumerals = true,
      expanded = true,
      role = previewUser,
      orgName = "Renlenex Public School",
      null,
      branchName = "Main Campus",
      onMenu = {},
      onSearch = {},
      onNotifications = {},
      onHelp = {},
      onSettings = {},
      content = sidebarShellBody,
    )
  }
}
