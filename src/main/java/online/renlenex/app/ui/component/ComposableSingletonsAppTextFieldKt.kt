/*
 * Holds one composable lambda that shows five AppTextField setups in a padded, full-width column
 * on the theme background, each with a different mix of value, label, icon and flags. Every
 * onValueChange is a no-op, so the shown values never change after composition.
 */
package online.renlenex.app.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.outlined.Person as OutlinedPerson
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

@Suppress("ktlint")
internal object ComposableSingletonsAppTextFieldKt {
    /**
     * As a property of an object, the lambda is built once and reused on each call. The background
     * comes before padding in the modifier chain, so the 24dp padding area is painted too.
     */
    val fieldStatesPreview: @Composable () -> Unit = {
        Column(
            modifier = Modifier
                .background(MaterialTheme.colorScheme.background)
                .padding(24.dp)
                .fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(20.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // This is the only field with an empty value, a hint and KeyboardType.Email.
            AppTextField(
                value = "",
                onValueChange = { },
                label = "Email or Phone",
                hint = "Enter your credentials",
                leadingIcon = Icons.Default.Person,
                keyboardType = KeyboardType.Email,
            )
            AppTextField(
                value = "name@institution.edu",
                onValueChange = { },
                label = "Email",
                leadingIcon = Icons.Default.Person,
                supportingText = "We'll never share your email.",
            )
            // Only this field sets isError and errorMessage, and it uses the outlined person icon
            // instead of the filled one.
            AppTextField(
                value = "not-an-email",
                onValueChange = { },
                label = "Email or Phone",
                leadingIcon = Icons.Outlined.OutlinedPerson,
                errorMessage = "Invalid email or phone number",
                isError = true,
            )
            // isPassword is the only change from a plain field here, so how the text is shown
            // depends on AppTextField.
            AppTextField(
                value = "password",
                onValueChange = { },
                label = "Password",
                leadingIcon = Icons.Default.Lock,
                isPassword = true,
            )
            // This is the only field with enabled set to false.
            AppTextField(
                value = "Read only value",
                onValueChange = { },
                label = "Disabled",
                leadingIcon = Icons.Default.Lock,
                enabled = false,
            )
        }
    }
}
