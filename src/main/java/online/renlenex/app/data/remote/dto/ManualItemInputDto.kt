/*
 * Serializable record holding an item's name, kind and amount, all as strings.
 */
package online.renlenex.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class ManualItemInputDto(val name: String, val kind: String, val amount: String)
