/*
 * Names the picker's two tabs, one for items and one for kits.
 */
package online.renlenex.app.feature.store

enum class PickerTab { ITEMS, KITS }
