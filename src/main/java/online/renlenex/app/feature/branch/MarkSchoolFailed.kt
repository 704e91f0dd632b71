/*
 * Sets the given Compose boolean state to true and never resets it.
 */
package online.renlenex.app.feature.branch

import androidx.compose.runtime.MutableState

internal fun markSchoolFailed(failedDelegate: MutableState<Boolean>) {
    failedDelegate.value = true
}
