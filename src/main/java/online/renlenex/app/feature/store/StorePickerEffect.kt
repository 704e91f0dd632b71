/*
 * Marks effects of the store picker; it extends UiEffect and adds no members.
 */
package online.renlenex.app.feature.store

import online.renlenex.app.core.mvi.UiEffect

interface StorePickerEffect : UiEffect
