/*
 * Marker type that ties homework-today effects to the shared UiEffect contract.
 */
package online.renlenex.app.feature.homework

import online.renlenex.app.core.mvi.UiEffect

interface HomeworkTodayEffect : UiEffect
